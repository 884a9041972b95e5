/*
 * Builds a survey detail list for one of two trial projects chosen by the project_id extra: 2 is
 * the 4G trial, and any other id is handled as WIFI. onActivityCreate checks that a stored test id
 * exists, sets the title and requests the test conditions. getRequestEntity and getHttpHeaderMaker
 * shape the querySurveyInfo request. readItems turns the response into an info item followed by an
 * intro web page item, caching the reward text and join count per project. The static backFromTest
 * flag makes the next resume show the info item's authorization dialog.
 */
package com.zentezo.fansclub.zhongce.factory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.base.BaseJsonListDataFactory;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.config.GlobalAPIURLs;
import com.zentezo.fansclub.resp.QuerySurveyInfoResp;
import com.zentezo.fansclub.utils.DefaultHttpHeaderMaker;
import com.zentezo.fansclub.utils.HttpUtils;
import com.zentezo.fansclub.views.FcToast;
import com.zentezo.fansclub.zhongce.item.ZhongCeSimpleInfoItem;
import com.zentezo.fansclub.zhongce.item.webViewItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import rainbowbox.loader.dataloader.IHttpHeaderMaker;
import rainbowbox.uiframe.activity.ListBrowserActivity;
import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.loader.ViewDrawableLoader;
import rainbowbox.uiframe.proto.UniformErrorException;

public class ZhongCeSimpleDataFactory extends BaseJsonListDataFactory {
	/**
	 * Passed to the info item built in readItems.
	 */
	private final ViewDrawableLoader mImgLoader;
	/**
	 * Kept after readItems so onActivityResume can show its authorization dialog; it stays null
	 * until a usable response has been read.
	 */
	private ZhongCeSimpleInfoItem mZhongCeSimpleInfo;
	/**
	 * Set in onActivityCreate and read by readItems and getRequestEntity, so those two depend on
	 * creation having run first.
	 */
	private int mProjectId;

	public ZhongCeSimpleDataFactory(Activity caller) {
		super(caller);
		this.mImgLoader = new ViewDrawableLoader(mCallerActivity);
	}

	public ZhongCeSimpleDataFactory(Activity caller, Collection levels) {
		super(caller, levels);
		this.mImgLoader = new ViewDrawableLoader(mCallerActivity);
	}

	/**
	 * 切换试玩需要完成授权
	 */
	public static boolean backFromTest = false;

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		// Defaults to 2 when the extra is missing; the screen closes early when that project has
		// no stored test id (-1), and ids other than 2 and 4 skip this check.
		mProjectId = mCallerActivity.getIntent().getIntExtra("project_id",2);
		if((mProjectId==2 && FcSharedPreference.getZhongCeTestID(mCallerActivity)==-1)
				|| (mProjectId == 4 && FcSharedPreference.getWIFITestID(mCallerActivity)==-1)){
			FcToast.showLongToast(mCallerActivity,"暂无数据");
			mCallerActivity.finish();
			return;
		}


		if(mProjectId == 2){
			mCallerActivity.setTitle(mCallerActivity.getString(R.string.test_4g_name));
		}else {
			mCallerActivity.setTitle(mCallerActivity.getString(R.string.test_wifi_name));
		}
		// The cast requires the caller to be a ListBrowserActivity.
		ListView mListView = ((ListBrowserActivity) this.mCallerActivity).getListView();
		mListView.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.white));
		HttpUtils.getInstance().getZcTestCondition(mCallerActivity,mProjectId);
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader) throws UniformErrorException, IOException,
			UniformErrorException {
		List<AbstractListItemData> resultItems = new ArrayList<AbstractListItemData>();

		QuerySurveyInfoResp data = new QuerySurveyInfoResp();
		try {
			reader.readObject(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing survey_info or an empty reward_remark gives an empty list and a toast of the
		// server's result_msg.
		if(data.survey_info==null || TextUtils.isEmpty(data.survey_info.reward_remark)){
			showShortToast(data.result_msg);
			return resultItems;
		}
		// Cached per project, so the 4G and WIFI values are kept under separate preferences.
		if(mProjectId == 2){
			FcSharedPreference.setZhongCeAwardDesc(mCallerActivity,data.survey_info.reward_remark);
			FcSharedPreference.setZhongCeApplyCount(mCallerActivity,data.survey_info.join_count);
		}else {
			FcSharedPreference.setWIFIAwardDesc(mCallerActivity,data.survey_info.reward_remark);
			FcSharedPreference.setWIFIApplyCount(mCallerActivity,data.survey_info.join_count);
		}

		mZhongCeSimpleInfo = new ZhongCeSimpleInfoItem(mCallerActivity,mProjectId,data.survey_info,mImgLoader);

		resultItems.add(mZhongCeSimpleInfo);
		// The intro page follows the info item: the 4G intro for project 2 and the WIFI intro for
		// any other id.
		if(mProjectId == 2){
			webViewItem webViewItem = new webViewItem(mCallerActivity, GlobalAPIURLs.ZC_4G_INTRO_PATH);
			resultItems.add(webViewItem);
		}else {
			webViewItem webViewItem = new webViewItem(mCallerActivity, GlobalAPIURLs.WIFI_INTRO_PATH);
			resultItems.add(webViewItem);
		}

		return resultItems;
	}

	@Override
	public void onActivityResume() {
		// Shows the dialog once and clears the static flag; if no item has been read yet, the flag
		// stays set for a later resume.
		if(backFromTest == true && mZhongCeSimpleInfo!=null){
			mZhongCeSimpleInfo.showAuthDialog();
			backFromTest = false;
		}
		super.onActivityResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with result code 2 closes the screen, and every other result is
		// ignored.
		switch (requestCode){
			case 1:
				switch (resultCode){
					case 2:
						mCallerActivity.finish();
						break;
				}
				break;
		}

	}

	@Override
	public HttpEntity getRequestEntity(String path, int relatedPagePosition) {
		HttpEntity entity = null;
		try {
			JSONObject object = new JSONObject();
			// The body is the stored test id for the project plus the stored mobile, and any
			// exception leaves the entity null.
			if(mProjectId == 2){
				object.put("id",FcSharedPreference.getZhongCeTestID(mCallerActivity));
			}else {
				object.put("id",FcSharedPreference.getWIFITestID(mCallerActivity));
			}

			object.put("mobile",FcSharedPreference.getMobile(mCallerActivity));
			entity = new StringEntity(object.toString());
		}catch (Exception e){
			e.printStackTrace();
		}
		return entity;
	}

	@Override
	public IHttpHeaderMaker getHttpHeaderMaker(String path, int relatedPagePosition) {
		// The header names the querySurveyInfo request, whose response readItems parses as
		// QuerySurveyInfoResp.
		return new DefaultHttpHeaderMaker(mCallerActivity, "querySurveyInfo");
	}
}
