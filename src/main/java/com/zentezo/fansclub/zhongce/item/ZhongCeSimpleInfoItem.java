/*
 * A row for a trial project showing the applicant count and the award description, with two
 * clickable targets. The projectId field decides which set of FcSharedPreference values is read.
 * Value 4 reads the WIFI values, and any other value reads the ZhongCe ones. The apply button
 * opens a ZCJudgeDialog after a half-second double-tap guard. The award explanation link opens a
 * list page backed by AwardExplainDataFactory.
 */
package com.zentezo.fansclub.zhongce.item;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.views.ZCJudgeDialog;
import com.zentezo.fansclub.data.SurveyInfo;
import com.zentezo.fansclub.zhongce.factory.AwardExplainDataFactory;

import java.util.ArrayList;

import rainbowbox.uiframe.activity.ListBrowserActivity;
import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.loader.ViewDrawableLoader;

public class ZhongCeSimpleInfoItem extends AbstractListItemData implements View.OnClickListener
{
	protected Activity mActivity;
	/**
	 * Time of the last accepted apply click. It starts at 0, so the first click always passes the
	 * guard.
	 */
	private long lastClickTime;
	/**
	 * The one-argument constructor keeps this default of 2, so such rows read the ZhongCe
	 * preferences.
	 */
	private int projectId = 2;

	public ZhongCeSimpleInfoItem(Activity mActivity)
	{
		this.mActivity = mActivity;
	}

	/** The row of a project's page (2 4G, 4 home broadband): its counts come from that project's prefs. */
	public ZhongCeSimpleInfoItem(Activity mActivity, int projectId, SurveyInfo info, ViewDrawableLoader loader)
	{
		this.mActivity = mActivity;
		this.projectId = projectId;
	}

	@Override
	public View getView(int position, ViewGroup parent)
	{
		View v = LayoutInflater.from(mActivity).inflate(R.layout.zhongce_detail_item, parent, false);
		updateView(v, position, parent);
		return v;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent)
	{
		TextView award_count = (TextView) view.findViewById(R.id.award_count);
		int count = projectId == 4 ? FcSharedPreference.getWIFIApplyCount(mActivity) : FcSharedPreference.getZhongCeApplyCount(mActivity);
		// A negative stored count shows a placeholder instead of a number. For example, -1 gives
		// "————" and 12 gives "12人".
		if (count < 0)
		{
			award_count.setText(String.format(mActivity.getString(R.string.zhongce_count), "————"));
		} else
		{
			award_count.setText(String.format(mActivity.getString(R.string.zhongce_count), count + "人"));
		}

		TextView award_tv = (TextView) view.findViewById(R.id.award_tv);
		String awardDesc = projectId == 4 ? FcSharedPreference.getWIFIAwardDesc(mActivity) : FcSharedPreference.getZhongCeAwardDesc(mActivity);
		// A null or empty description also falls back to the "————" placeholder.
		String award = !TextUtils.isEmpty(awardDesc) ? awardDesc : "————";
		award_tv.setText(String.format(mActivity.getString(R.string.zhongce_award), award));

		View award_explain_btn = view.findViewById(R.id.award_explain_tv);
		// Both the explanation link and the apply button share this listener; onClick tells them
		// apart by view id.
		award_explain_btn.setOnClickListener(this);

		Button btn_get_check = (Button) view.findViewById(R.id.apply_test_btn);
		btn_get_check.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.apply_test_btn)
		{
			long curTime = System.currentTimeMillis();
			// This ignores a second tap within 500 ms of the last accepted one. With taps at 1000,
			// 1300 and 1600 ms, the 1300 tap is dropped (300 < 500). The 1600 tap passes (600 ≥
			// 500), because lastClickTime changes only on accepted taps.
			if (curTime - lastClickTime < 500)
			{
				return;
			}
			lastClickTime = System.currentTimeMillis();
			showAuthDialog();
		} else if (v.getId() == R.id.award_explain_tv)
		{
			openAwardExplain();
		}
	}

	private void openAwardExplain()
	{
		// The page is described only by the factory class name and an empty item list, with no
		// URL.
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mActivity, null, "", AwardExplainDataFactory.class.getName(),
				new ArrayList());

		mActivity.startActivity(intent);
	}

	/***
	 * 验证用户信息是否匹配
	 */
	public void showAuthDialog()
	{
		new ZCJudgeDialog(mActivity).show();
	}

}
