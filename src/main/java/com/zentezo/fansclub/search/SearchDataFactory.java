/*
 * Loads the survey list through the list framework and keeps, on the client, only the surveys that
 * match the search text. onActivityCreate must run first, because it sets the text that readItems
 * and contains compare against. getRequestEntity and getHttpHeaderMaker shape the single
 * querySurveyList request. readItems parses the reply into SurveyListItemZC rows and reports an
 * error or an empty result as a toast.
 */
package com.zentezo.fansclub.search;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.base.BaseJsonListDataFactory;
import com.zentezo.fansclub.base.BaseStringEntity;
import com.zentezo.fansclub.data.SurveyInfo;
import com.zentezo.fansclub.resp.QuerySurveyListResp;
import com.zentezo.fansclub.survey.item.SurveyListItemZC;
import com.zentezo.fansclub.utils.DefaultHttpHeaderMaker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

import rainbowbox.loader.dataloader.IHttpHeaderMaker;
import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.loader.ViewDrawableLoader;

/**
 * The survey search screen (layout search_main): the surveys of the survey list whose name or objective holds the
 * "content" extra.
 */
public class SearchDataFactory extends BaseJsonListDataFactory {
    private String content;

    public SearchDataFactory(Activity act) {
        super(act);
    }

    @Override
    public void onActivityCreate(Bundle bundle) {
        super.onActivityCreate(bundle);
        content = mCallerActivity.getIntent().getStringExtra("content");
        // A missing extra is replaced here, so contains() never receives a null search text.
        if (content == null) {
            content = "";
        }
        mCallerActivity.setTitle(mCallerActivity.getString(R.string.search));
        ((TextView) mCallerActivity.findViewById(R.id.search_key)).setText(mCallerActivity.getString(R.string.search_result, content));
    }

    @Override
    public HttpEntity getRequestEntity(String url, int apiID) {
        try {
            // The body always asks for project 1; filtering by the search text happens later in
            // readItems, not on the server. If building the JSON fails, the error is printed and
            // the entity is null.
            return new BaseStringEntity(new JSONObject().put("project_id", 1).toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public IHttpHeaderMaker getHttpHeaderMaker(String url, int apiID) {
        return new DefaultHttpHeaderMaker(mCallerActivity, "querySurveyList");
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws Exception {
        final QuerySurveyListResp resp = new QuerySurveyListResp();
        reader.readObject(resp);
        List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
        ViewDrawableLoader loader = new ViewDrawableLoader(mCallerActivity);
        // The null check sits in the loop condition, so a reply without survey_list gives an empty
        // list instead of an exception.
        for (int i = 0; resp.survey_list != null && i < resp.survey_list.length; i++) {
            SurveyInfo info = resp.survey_list[i];
            // Matching is a case-sensitive substring test. For the text "run", a survey named "Fun
            // run" matches, but one named "Running" does not.
            if (contains(info.name) || contains(info.objective)) {
                items.add(new SurveyListItemZC(mCallerActivity, info, loader));
            }
        }
        // Chooses the toast. A nonzero result_code shows the server's result_msg, a success with
        // no matches shows the fixed no-data text, and otherwise there is no toast. The items are
        // returned in every case.
        final String msg = resp.result_code != 0 ? resp.result_msg : items.isEmpty() ? "暂无数据" : null;
        if (!TextUtils.isEmpty(msg)) {
            // runOnUiThread lets the toast show whichever thread readItems is called on.
            mCallerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShortToast(msg);
                }
            });
        }
        return items;
    }

    private boolean contains(String text) {
        return text != null && text.contains(content);
    }
}
