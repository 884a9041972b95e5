/*
 * Sets up a three-tab main screen in which each tab launches a list activity driven by a different
 * data factory and shows an inflated icon-and-label indicator. Once the tabs exist, the factory
 * listens for tab changes and retitles the activity for the selected tab, mapping raw TabHost
 * indexes back to tab positions when a leading dummy tab is present. On resume it acts on the
 * static tabToSwitch request. On create it fetches the user's profile by stored mobile number and
 * saves it to shared preferences.
 */
package com.zentezo.fansclub.zhongce.factory;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.base.BaseJsonDataParser;
import com.zentezo.fansclub.base.BasePrimaryTabCreateFactory;
import com.zentezo.fansclub.base.BaseStringEntity;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.config.GlobalAPIURLs;
import com.zentezo.fansclub.data.UserInfo;
import com.zentezo.fansclub.me.pim.DefaultItemCreator;
import com.zentezo.fansclub.resp.QueryUserInfoResp;
import com.zentezo.fansclub.survey.SurveyDataFactory;
import com.zentezo.fansclub.utils.DataLoaderUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import rainbowbox.uiframe.activity.ListBrowserActivity;
import rainbowbox.uiframe.activity.TabBrowserActivity;
import rainbowbox.uiframe.datafactory.TabCreateSpec;
import rainbowbox.uiframe.util.IntentUtil;

public class ZhongCeMainTabFactory extends BasePrimaryTabCreateFactory implements TabHost.OnTabChangeListener{

    /**
     * Tab positions follow the order of the specs from createTabCreateSpec and the index given to
     * createIndicatorView, and they do not count a dummy tab.
     */
    public static final int HOME_TAB = 0;

    public static final int SURVEY_TAB = 1;
    public static final int INFO_TAB = 2;

    /**
     * 需要切换到的标签页，-1表示不切换
     */
    public static int tabToSwitch = -1;

    protected ZhongCeMainTabFactory(TabBrowserActivity caller) {
        super(caller);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        this.mCallerActivity.setTitle(mCallerActivity.getString(R.string.zhongce_tab_zhongce));
        // The profile query starts on each activity creation, and its result only updates stored
        // preferences, never the tabs.
        queryUserInfo();
    }

    @Override
    protected TabCreateSpec[] createTabCreateSpec() {
        // All three launch intents use an empty title, and only the survey tab gets an explicit
        // layout; the me tab uses the Ext variant, which also names an item creator.
        Intent intent3 = ListBrowserActivity.getLaunchMeIntent(this.mCallerActivity, "",
                GlobalAPIURLs.path, TestFirstDataFactory.class.getName(), null);
        Intent intent1 = ListBrowserActivity.getLaunchMeIntent(this.mCallerActivity, "",
                GlobalAPIURLs.path, SurveyDataFactory.class.getName(), null);
        IntentUtil.setLayoutID(intent1, R.layout.survey_main);
        Intent intent2 = ListBrowserActivity.getLaunchMeIntentExt(this.mCallerActivity, null,"",
                MeSimpleDataFactory.class.getName(),DefaultItemCreator.class.getName());

        // Array order fixes the positions as 0 home, 1 survey and 2 me, matching the constants;
        // each spec passes -1 as its second argument, and the icons are set in createIndicatorView
        // instead.
        return new TabCreateSpec[]{
                new TabCreateSpec(this.mCallerActivity.getString(R.string.zhongce_tab_zhongce), -1, intent3),
                new TabCreateSpec(this.mCallerActivity.getString(R.string.zhongce_tab_survey), -1, intent1),
                new TabCreateSpec(this.mCallerActivity.getString(R.string.zhongce_tab_me), -1, intent2)
        };
    }

    @Override
    protected View createIndicatorView(TabCreateSpec tabCreateSpec, int index) {
        LayoutInflater inflater = this.mCallerActivity.getLayoutInflater();
        // Inflated with no parent, so the root's XML layout attributes are not applied as layout
        // params.
        View Yview = inflater.inflate(R.layout.main_tab_barview, null);
        ImageView imgIcon = (ImageView) Yview.findViewById(R.id.tab_img);
        TextView tvName = (TextView) Yview.findViewById(R.id.tab_tv);
        tvName.setText(tabCreateSpec.mTabName);
        // Selectors are picked by index, so an index outside 0..2 sets only the label and leaves
        // the icon as the layout defines it.
        switch (index) {
            case HOME_TAB:  // 首页
                imgIcon.setBackgroundResource(R.drawable.selector_zc_tab_zc);
                break;
            case SURVEY_TAB:
                imgIcon.setBackgroundResource(R.drawable.selector_zc_tab_survey);
                break;
            case INFO_TAB: // 我
                imgIcon.setBackgroundResource(R.drawable.selector_zc_tab_me);
                break;
            default:
                break;
        }
        return Yview;
    }

    @Override
    public void onFinishCreateTab() {
        super.onFinishCreateTab();
        // Registered only after the tabs are built, so tab creation does not trigger retitling,
        // and it replaces any listener set on the TabHost before.
        mCallerActivity.getTabHost().setOnTabChangedListener(this);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Uses the adjusted position rather than tabId, so the cases match the constants whether
        // or not a dummy tab leads.
        int currentTab = getCurrentTabPosition();

        switch (currentTab) {
            case HOME_TAB:  // 首页
                this.mCallerActivity.setTitle(mCallerActivity.getString(R.string.zhongce_tab_zhongce));
                break;
            case SURVEY_TAB:
                this.mCallerActivity.setTitle(mCallerActivity.getString(R.string.zhongce_tab_survey));
                break;
            case INFO_TAB: // 我
                this.mCallerActivity.setTitle(mCallerActivity.getString(R.string.zhongce_tab_me));
                break;
            default:
                break;
        }
    }

    /**
     * Converts a raw TabHost index to a tab position: with a dummy tab, raw index 2 becomes 2 - 1
     * = 1 (SURVEY_TAB), while raw 0 stays 0 because of the > 0 guard, so the dummy itself maps to
     * HOME_TAB.
     */
    private int getCurrentTabPosition(){
        TabBrowserActivity caller = mCallerActivity;

        TabHost tabHost = caller.getTabHost();
        int currentTab = tabHost.getCurrentTab();
        boolean hasDummyTab = caller.hasDummyTab();
        if(hasDummyTab && currentTab > 0){
            return currentTab - 1;
        }else{
            return currentTab;
        }
    }

    @Override
    public void onActivityResume() {
         super.onActivityResume();
        // 切换到指定标签页
        if (tabToSwitch >= 0 && tabToSwitch < 3) {
                // Adds one to step past the leading dummy tab, so tabToSwitch = 1 selects raw
                // index 2, the survey tab; the guard above accepts only 0 to 2, so -1 and any
                // other value leave the current tab as it is.
                mCallerActivity.getTabHost().setCurrentTab(tabToSwitch + 1);  //排除第一个dummy tab
                // Cleared after use so the requested switch happens on one resume only.
                tabToSwitch = -1;
           }
    }

    /**
     * 查询用户信息
     */
    private void queryUserInfo() {
        // If building the body throws, entity stays null and the load below is still issued with
        // that null entity.
        BaseStringEntity entity = null;
        try {
            JSONObject object =  new JSONObject();
            object.put("mobile", FcSharedPreference.getMobile(mCallerActivity));
            entity = new BaseStringEntity(object.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is named queryUserInfo; readData parses the response into a
        // QueryUserInfoResp, which onSuccess then casts back.
        DataLoaderUtils.loadUrl(mCallerActivity, "queryUserInfo", entity, new BaseJsonDataParser(mCallerActivity) {
            @Override
            protected void onFail(int code, String message) {

            }

            @Override
            protected Object readData(JsonObjectReader reader) {
                QueryUserInfoResp data = new QueryUserInfoResp();
                try {
                    // Parse failures are only printed, and the possibly unfilled response object
                    // is still returned.
                    reader.readObject(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onSuccess(Object obj) {
                QueryUserInfoResp bean = (QueryUserInfoResp) obj;
                UserInfo uInfo = bean.user_info;
                // Saves only when the response holds a user with a non-empty mobile, so an empty
                // or failed response leaves the stored profile unchanged.
                if (uInfo!=null && !TextUtils.isEmpty(uInfo.mobile)){
                    FcSharedPreference.saveUserInfo(ZhongCeMainTabFactory.this.mCallerActivity,uInfo.id,uInfo.mobile,
                            uInfo.nick_name,uInfo.open_id,uInfo.wx_bindtime,uInfo.head_portrait,
                            uInfo.level_name,uInfo.exp,uInfo.province,uInfo.province_id,
                            uInfo.recruit_time,uInfo.status,uInfo.reg_srctype,uInfo.hfb,
                            uInfo.lock_time,uInfo.regist_time,true,uInfo.sex,uInfo.birthday,
                            uInfo.user_prov_id,uInfo.user_city_id,uInfo.qq,uInfo.email,uInfo.full_info_flag,
                            uInfo.level_rank,uInfo.is_black,uInfo.is_unified_alert);
                }
            }
        });
    }
}
