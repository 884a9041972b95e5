/*
 * A list row for one SurveyInfo. getView inflates home_survey_item, and updateView fills the
 * title, objective, date range, join count and image. As its own OnClickListener, it starts a
 * ListBrowserActivity hosting SurveyAnswersDataFactory and passes the survey's fields as extras.
 */
package com.zentezo.fansclub.survey.item;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.config.GlobalAPIURLs;
import com.zentezo.fansclub.data.SurveyInfo;
import com.zentezo.fansclub.survey.SurveyAnswersDataFactory;
import com.zentezo.fansclub.utils.AppUtils;

import rainbowbox.imageloader.IViewDrawableLoader;
import rainbowbox.uiframe.activity.ListBrowserActivity;
import rainbowbox.uiframe.item.AbstractListItemData;

/** One survey of the survey list; a tap opens its answer page. */
public class SurveyListItemZC extends AbstractListItemData implements View.OnClickListener {
    private Activity activity;
    private SurveyInfo info;
    /**
     * SearchDataFactory passes one loader to every row it builds, so a single loader serves all
     * their images.
     */
    private IViewDrawableLoader imageLoader;

    public SurveyListItemZC(Activity activity, SurveyInfo info, IViewDrawableLoader imageLoader) {
        this.activity = activity;
        this.info = info;
        this.imageLoader = imageLoader;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.home_survey_item, parent, false);
        updateView(view, position, parent);
        return view;
    }

    /**
     * Rewrites every field on each call, so a recycled view shows this survey. The date range is
     * start_time, the "至" separator, then end_time, exactly as received.
     */
    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        ((TextView) view.findViewById(R.id.home_survey_item_title_tv)).setText(info.name);
        ((TextView) view.findViewById(R.id.home_survey_item_intro_tv)).setText(info.objective);
        ((TextView) view.findViewById(R.id.home_survey_item_time)).setText(info.start_time + "至" + info.end_time);
        ((TextView) view.findViewById(R.id.home_survey_item_count)).setText(activity.getString(R.string.survey_join_count, info.join_count));
        // Uses small_img and falls back to big_img when it is null. R.drawable.my_award_icon goes
        // to AppUtils.displayNetworkImage as the default image.
        AppUtils.displayNetworkImage((ImageView) view.findViewById(R.id.home_survey_item_pic), imageLoader,
                R.drawable.my_award_icon, info.small_img != null ? info.small_img : info.big_img);
    }

    @Override
    public void onClick(View v) {
        Intent intent = ListBrowserActivity.getLaunchMeIntent(activity, "", GlobalAPIURLs.path,
                SurveyAnswersDataFactory.class.getName(), null);
        // These extra keys are the contract with the answer page; renaming one here needs the same
        // change where it is read.
        intent.putExtra("survey_id", info.id);
        intent.putExtra("name", info.name);
        intent.putExtra("showname", info.objective);
        intent.putExtra("hfb", info.hfb);
        intent.putExtra("project_id", info.project_id);
        activity.startActivity(intent);
    }
}
