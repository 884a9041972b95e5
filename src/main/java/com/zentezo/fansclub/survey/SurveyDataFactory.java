/*
 * Loads the survey list for project 1 and shows each survey as a SurveyListItemZC sharing one
 * image loader. On creation it wires the search button to open a search list screen with the typed
 * text, hides the rl_survey layout, and applies an optional title from the intent. readItems
 * parses each response, turns its survey_list into items, and moves a page counter up after a
 * non-empty page and down after an empty one, copying it into mPageInfo. Messages go through
 * showToast, which posts to the UI thread.
 */
package com.zentezo.fansclub.survey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.base.BaseJsonListDataFactory;
import com.zentezo.fansclub.config.GlobalAPIURLs;
import com.zentezo.fansclub.resp.QuerySurveyListResp;
import com.zentezo.fansclub.search.SearchDataFactory;
import com.zentezo.fansclub.survey.item.SurveyListItemZC;
import com.zentezo.fansclub.utils.DefaultHttpHeaderMaker;
import com.zentezo.fansclub.views.FcToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import rainbowbox.imageloader.IViewDrawableLoader;
import rainbowbox.loader.dataloader.IHttpHeaderMaker;
import rainbowbox.uiframe.activity.ListBrowserActivity;
import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.loader.ViewDrawableLoader;
import rainbowbox.uiframe.proto.PageInfo;
import rainbowbox.uiframe.util.IntentUtil;

public class SurveyDataFactory extends BaseJsonListDataFactory {

    /**
     * Page counter starting at 1; readItems raises it after a non-empty page and lowers it after
     * an empty one.
     */
    private int mCurPage = 1;
    private int mTotalCount;
    private QuerySurveyListResp resp;
    private PageInfo mPageInfo;
    /**
     * One loader shared by every list item for their images.
     */
    private IViewDrawableLoader mImgLoader = new ViewDrawableLoader(mCallerActivity);
    private View searchView;
    private EditText searchContent;

    public SurveyDataFactory(Activity act) {
        super(act);
    }

    public SurveyDataFactory(Activity act, Collection list) {
        super(act, list);
    }

    @Override
    public void onActivityCreate(Bundle bundle) {
        super.onActivityCreate(bundle);

        // View lookups and listener setup run on the UI thread.
        Runnable runnable = new Runnable() {
            
            @Override
            public void run() {
                searchView = mCallerActivity.findViewById(R.id.search_btn);
                searchContent = (EditText) mCallerActivity.findViewById(R.id.search_content);
                RelativeLayout layout =(RelativeLayout) mCallerActivity.findViewById(R.id.rl_survey);
                // Hiding this layout depends on rl_survey existing; a missing view would throw
                // here.
                layout.setVisibility(View.GONE);
                searchView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        String text = searchContent.getText().toString();
                        // Opens a new list screen driven by SearchDataFactory with the search_main
                        // layout, passing the typed text as "content".
                        Intent i = ListBrowserActivity.getLaunchMeIntent(mCallerActivity, null, GlobalAPIURLs.path, SearchDataFactory.class.getName(), null);
                        IntentUtil.setLayoutID(i, R.layout.search_main);
                        i.putExtra("content", text);
                        mCallerActivity.startActivity(i);
                    }
                });
            }
        };
        
        mCallerActivity.runOnUiThread(runnable);

        Intent intent = mCallerActivity.getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("title");
            // Only a non-empty title replaces the default one.
            if (!TextUtils.isEmpty(title)) {
                mCallerActivity.setTitle(title);
            }
        }
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws Exception {
        super.readItems(reader);

        resp = new QuerySurveyListResp();
        reader.readObject(resp);

        List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
        // Created on the first parse and reused for later pages.
        if (mPageInfo == null) {
            mPageInfo = new PageInfo();
        }
        // Example: with mCurPage at 1, a page of 10 surveys sets curPage 1, mCurPage 2 and
        // totalPage 2; a following empty page sets curPage 2, then mCurPage and totalPage 1, with
        // the end-of-list toast.
        if (resp.result_code == 0) {
            mPageInfo.curPage = mCurPage;
            if (resp.survey_list != null) {
                if (resp.survey_list.length > 0) {
                    mCurPage++;
                } else {
                    showToast("到底呐！");
                    mCurPage--;
                }
                mPageInfo.totalPage = mCurPage;
                mTotalCount = resp.total_count;
                for (int i = 0; i < resp.survey_list.length; i++) {
                    items.add(new SurveyListItemZC(mCallerActivity, resp.survey_list[i], mImgLoader));
                }
            } else {
                // A null list shows the no-data toast and leaves the counters unchanged.
                showToast("暂无数据");
            }
        } else if (!TextUtils.isEmpty(resp.result_msg)) {
            showLongToast(resp.result_msg);
        }
        return items;
    }

    @Override
    public HttpEntity getRequestEntity(String url, int apiID) {
        StringEntity entity = null;
        try {
            JSONObject obj = new JSONObject();
            // The body holds only a fixed project_id of 1, with no page number; null is returned
            // on a JSON or encoding error.
            obj.put("project_id", 1);
            entity = new StringEntity(obj.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity;
    }

    @Override
    public IHttpHeaderMaker getHttpHeaderMaker(String url, int apiID) {
        return new DefaultHttpHeaderMaker(mCallerActivity, "querySurveyList");
    }

    @Override
    public PageInfo getPageInfo() {
        return null;
    }

    /**
     * Posting to the UI thread lets readItems call this while parsing.
     */
    public void showToast(final String showInfo) {
        mCallerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FcToast.showShortToast(mCallerActivity, showInfo);
            }
        });
    }
}
