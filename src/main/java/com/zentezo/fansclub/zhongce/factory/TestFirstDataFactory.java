/*
 * Covers both ends of one request. getRequestEntity posts project ids 2 and 4, getHttpHeaderMaker
 * names the operation, and readItems parses the reply. Each survey of project 2 or 4 writes its
 * id, award text and join count to FcSharedPreference, under the ZhongCe keys for 2 and the WIFI
 * keys for 4, then becomes a row. Surveys of other projects are skipped. The intro row always ends
 * the list, even when the reply has no surveys.
 */
package com.zentezo.fansclub.zhongce.factory;

import android.app.Activity;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.base.BaseJsonListDataFactory;
import com.zentezo.fansclub.base.BaseStringEntity;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.data.SurveyInfo;
import com.zentezo.fansclub.resp.QuerySurveyListResp;
import com.zentezo.fansclub.utils.DefaultHttpHeaderMaker;
import com.zentezo.fansclub.zhongce.item.ZhongCeFirstItemData;
import com.zentezo.fansclub.zhongce.item.ZhongCeIntroduceItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import rainbowbox.loader.dataloader.IHttpHeaderMaker;
import rainbowbox.uiframe.item.AbstractListItemData;

/**
 * The crowd-test tab: one entry per crowd test (querySurveyList of projects 2, 4G, and 4, home
 * broadband), whose ids and awards are kept as AppUtils.requestTestList keeps them, then the intro.
 */
public class TestFirstDataFactory extends BaseJsonListDataFactory {

	public TestFirstDataFactory(Activity callerActivity) {
		super(callerActivity);
	}

	public TestFirstDataFactory(Activity callerActivity, Collection cacheList) {
		super(callerActivity, cacheList);
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader) throws Exception {
		QuerySurveyListResp resp = new QuerySurveyListResp();
		reader.readObject(resp);
		List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
		// A missing survey_list yields a list holding only the intro row.
		if (resp.survey_list != null) {
			for (SurveyInfo info : resp.survey_list) {
				if (info.project_id == 2) {
					// If two surveys share a project, the later one's values stay in the
					// preferences, yet both become rows.
					FcSharedPreference.setZhongCeTestID(mCallerActivity, info.id);
					FcSharedPreference.setZhongCeAwardDesc(mCallerActivity, info.reward_remark);
					FcSharedPreference.setZhongCeApplyCount(mCallerActivity, info.join_count);
				} else if (info.project_id == 4) {
					FcSharedPreference.setWIFITestID(mCallerActivity, info.id);
					FcSharedPreference.setWIFIAwardDesc(mCallerActivity, info.reward_remark);
					FcSharedPreference.setWIFIApplyCount(mCallerActivity, info.join_count);
				} else {
					// Skips both the preference writes and the row.
					continue;
				}
				items.add(new ZhongCeFirstItemData(mCallerActivity, info));
			}
		}
		items.add(new ZhongCeIntroduceItem(mCallerActivity));
		return items;
	}

	@Override
	public HttpEntity getRequestEntity(String url, int apiID) {
		try {
			JSONArray ids = new JSONArray();
			// The body is {"project_ids":[{"project_id":2},{"project_id":4}]}.
			ids.put(new JSONObject().put("project_id", 2));
			ids.put(new JSONObject().put("project_id", 4));
			return new BaseStringEntity(new JSONObject().put("project_ids", ids).toString());
		} catch (Exception e) {
			e.printStackTrace();
			// A JSON error yields a null entity.
			return null;
		}
	}

	@Override
	public IHttpHeaderMaker getHttpHeaderMaker(String url, int apiID) {
		return new DefaultHttpHeaderMaker(mCallerActivity, "querySurveyList");
	}
}
