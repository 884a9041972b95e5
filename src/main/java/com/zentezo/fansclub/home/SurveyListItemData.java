/*
 * List row that shows one survey's name, objective, time range, join count and picture, and opens
 * that survey's answers screen when tapped. The survey may be null at construction and supplied
 * later through upDateSurveyInfo; the row hides itself while it has none. Storing the data does
 * not redraw the row, so the owner must ask the list to refresh it, as HomeDataFactory does with
 * notifyDataChanged.
 */
package com.zentezo.fansclub.home;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.config.GlobalAPIURLs;
import com.zentezo.fansclub.data.SurveyInfo;
import com.zentezo.fansclub.survey.SurveyAnswersDataFactory;
import com.zentezo.fansclub.utils.AppUtils;
import com.zentezo.fansclub.utils.LogUtils;

import rainbowbox.imageloader.IViewDrawableLoader;
import rainbowbox.uiframe.activity.ListBrowserActivity;
import rainbowbox.uiframe.item.AbstractListItemData;

public class SurveyListItemData extends AbstractListItemData implements View.OnClickListener {
    private Activity activity;
    private IViewDrawableLoader imageLoader;
    private SurveyInfo surveyInfo;

    public SurveyListItemData(Activity activity, IViewDrawableLoader mBitmapLoader,
            SurveyInfo mSurveyInfo) {
        this.activity = activity;
        imageLoader = mBitmapLoader;
        surveyInfo = mSurveyInfo;
    }

    public void upDateSurveyInfo(SurveyInfo mSurveyInfo) {
        this.surveyInfo = mSurveyInfo;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View convertView = LayoutInflater.from(activity).inflate(R.layout.home_survey_item, parent,
                false);
        updateView(convertView, position, parent);
        return convertView;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        // A null survey collapses the row with GONE, so an unfilled placeholder takes no space. A
        // later bind with data sets it back to VISIBLE.
        if (surveyInfo == null) {
            convertView.setVisibility(View.GONE);
            return;
        } else {
            convertView.setVisibility(View.VISIBLE);
        }

        // 为了点击事件
        convertView.setOnClickListener(this);

        LogUtils.kk("SurveyListItemData updateView " + surveyInfo.name);

        TextView mTitleTv = (TextView) convertView.findViewById(R.id.home_survey_item_title_tv);
        TextView mIntroTv = (TextView) convertView.findViewById(R.id.home_survey_item_intro_tv);
        TextView mTime = (TextView) convertView.findViewById(R.id.home_survey_item_time);
        TextView mCount = (TextView) convertView.findViewById(R.id.home_survey_item_count);
        ImageView mPic = (ImageView) convertView.findViewById(R.id.home_survey_item_pic);

        mTitleTv.setText(surveyInfo.name);
        mIntroTv.setText(surveyInfo.objective);
        // Start and end times are shown as given, joined by the 至 separator, with no reformatting.
        mTime.setText(surveyInfo.start_time + "至" + surveyInfo.end_time);
        mCount.setText(activity.getString(R.string.survey_join_count, surveyInfo.join_count));

        // small_img is preferred, even when empty. big_img is used only when small_img is null,
        // and null is passed when both are missing.
        String bigImage = null;
        if (surveyInfo.small_img == null && surveyInfo.big_img != null) {
            bigImage = surveyInfo.big_img;
        } else {
            bigImage = surveyInfo.small_img;
        }
        //设置图片地址
        AppUtils.displayNetworkImage(mPic, imageLoader, R.drawable.my_award_icon, bigImage);
    }

    @Override
    public void onClick(View v) {
        // Opens ListBrowserActivity driven by SurveyAnswersDataFactory, with this survey's id as
        // the survey_id extra. The click listener is attached only after the null check in
        // updateView.
        Intent intent = ListBrowserActivity.getLaunchMeIntent(activity, "",
                GlobalAPIURLs.path, SurveyAnswersDataFactory.class.getName(), null);
        intent.putExtra("survey_id", surveyInfo.id);
        activity.startActivity(intent);
    }

}
