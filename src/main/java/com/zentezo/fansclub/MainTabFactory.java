/*
 * Supplies the five primary tabs to the rainbowbox TabBrowserActivity. createTabCreateSpec builds
 * one ListBrowserActivity intent per tab, each using the same base URL but a different data
 * factory. createIndicatorView inflates each tab's bar item with its name and a position-specific
 * icon selector. Once the tabs exist, onFinishCreateTab registers this object as the tab change
 * listener, so onTabChanged retitles the activity. The order of the spec array must match the
 * position switches in both createIndicatorView and onTabChanged.
 */
package com.zentezo.fansclub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zentezo.fansclub.acts.ActsDataFactory;
import com.zentezo.fansclub.base.BasePrimaryTabCreateFactory;
import com.zentezo.fansclub.config.GlobalAPIURLs;
import com.zentezo.fansclub.exchange.ExchangeDataFactory;
import com.zentezo.fansclub.home.HomeDataFactory;
import com.zentezo.fansclub.me.MeDataFactory;
import com.zentezo.fansclub.survey.SurveyDataFactory;

import rainbowbox.uiframe.activity.ListBrowserActivity;
import rainbowbox.uiframe.activity.TabBrowserActivity;
import rainbowbox.uiframe.datafactory.TabCreateSpec;
import rainbowbox.uiframe.util.IntentUtil;

/*
 * 主页所有的tab(首页，活动，调研，兑换，我的)的生产线
 */
public class MainTabFactory extends BasePrimaryTabCreateFactory implements TabHost.OnTabChangeListener {

    protected MainTabFactory(TabBrowserActivity tabBrowserActivity) {
        super(tabBrowserActivity);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // Sets the initial title to match tab 0, the same title onTabChanged uses for position 0.
        mCallerActivity.setTitle(mCallerActivity.getString(R.string.main_title));
    }

    @Override
    protected TabCreateSpec[] createTabCreateSpec() {
        // Every tab shares this base URL; the data factory class name decides what each list
        // loads.
        String baseUrl = GlobalAPIURLs.path;

        Intent home_intent = ListBrowserActivity.getLaunchMeIntent(mCallerActivity, "", baseUrl, HomeDataFactory.class.getName(), null);
        Intent activity_intent = ListBrowserActivity.getLaunchMeIntent(mCallerActivity, "", baseUrl, ActsDataFactory.class.getName(), null);
        // The activity and survey tabs both use the survey_main layout, while the other three keep
        // the list browser's default.
        IntentUtil.setLayoutID(activity_intent, R.layout.survey_main);
        Intent survey_intent = ListBrowserActivity.getLaunchMeIntent(mCallerActivity, "", baseUrl, SurveyDataFactory.class.getName(), null);
        IntentUtil.setLayoutID(survey_intent, R.layout.survey_main);
        Intent exchange_intent = ListBrowserActivity.getLaunchMeIntent(mCallerActivity, "", baseUrl, ExchangeDataFactory.class.getName(), null);
        Intent me_intent = ListBrowserActivity.getLaunchMeIntent(mCallerActivity, "", baseUrl, MeDataFactory.class.getName(), null);

        // The order of this array fixes the positions 0 to 4 used by the switches below, for
        // example the survey tab is position 2.
        return new TabCreateSpec[] {
                new TabCreateSpec(mCallerActivity.getString(R.string.tab_title_first), -1, home_intent),
                new TabCreateSpec(mCallerActivity.getString(R.string.tab_title_activity), -1, activity_intent),
                new TabCreateSpec(mCallerActivity.getString(R.string.tab_title_survey), -1, survey_intent),
                new TabCreateSpec(mCallerActivity.getString(R.string.tab_title_exchange), -1, exchange_intent),
                new TabCreateSpec(mCallerActivity.getString(R.string.tab_title_me), -1, me_intent) };
    }

    @Override
    protected View createIndicatorView(TabCreateSpec tabcreateSpec, int position) {
        // Inflated without a parent; the tab widget attaches and sizes the view.
        View indicator = mCallerActivity.getLayoutInflater().inflate(R.layout.main_tab_barview, null);
        ImageView icon = (ImageView) indicator.findViewById(R.id.tab_img);
        TextView text = (TextView) indicator.findViewById(R.id.tab_tv);
        text.setText(tabcreateSpec.mTabName);

        // Any position outside 0 to 4 leaves the icon without a background.
        switch (position) {
            case 0:
                icon.setBackgroundResource(R.drawable.selector_main_tab_img);
                break;
            case 1:
                icon.setBackgroundResource(R.drawable.selector_activity_tab_img);
                break;
            case 2:
                icon.setBackgroundResource(R.drawable.selector_survey_tab_img);
                break;
            case 3:
                icon.setBackgroundResource(R.drawable.selector_exchange_tab_img);
                break;
            case 4:
                icon.setBackgroundResource(R.drawable.selector_me_tab_img);
                break;
        }
        return indicator;
    }

    @Override
    public void onFinishCreateTab() {
        super.onFinishCreateTab();
        // TabHost keeps a single change listener, so this call replaces whatever was registered
        // before it.
        mCallerActivity.getTabHost().setOnTabChangedListener(this);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Uses the spec position, not the raw TabHost index, so a dummy tab does not shift the
        // titles.
        int position = getCurrentTabPosition();
        switch (position) {
            case 0:
                mCallerActivity.setTitle(mCallerActivity.getString(R.string.main_title));
                break;
            case 1:
                mCallerActivity.setTitle(mCallerActivity.getString(R.string.tab_title_activity));
                break;
            case 2:
                // The survey tab is titled with survey_evaluate rather than its tab name.
                mCallerActivity.setTitle(mCallerActivity.getString(R.string.survey_evaluate));
                break;
            case 3:
                mCallerActivity.setTitle(mCallerActivity.getString(R.string.tab_title_exchange));
                break;
            case 4:
                mCallerActivity.setTitle(mCallerActivity.getString(R.string.tab_title_me));
                break;
        }
    }

    /**
     * Converts the TabHost's current index to a position in the spec array. With a dummy tab
     * present, host index 3 gives 3 - 1 = 2, the survey tab. Index 0 stays 0 because of the pos >
     * 0 guard, so it never goes negative.
     */
    private int getCurrentTabPosition() {
        TabBrowserActivity activity = mCallerActivity;
        int pos = activity.getTabHost().getCurrentTab();
        if (activity.hasDummyTab() && pos > 0) {
            pos--;
        }
        return pos;
    }
}
