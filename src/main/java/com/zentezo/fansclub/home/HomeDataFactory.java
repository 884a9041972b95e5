/*
 * Builds the home screen list from the ad-list response parsed in readItems. The ads become a
 * single banner or a paging banner, followed by a divider, a panel of shortcut blocks from a
 * string array, an activity title, a survey section and a notice section. The survey section
 * starts as a title plus two empty SurveyListItemData placeholders. getSurveyData then loads up to
 * two surveys asynchronously, and its callbacks fill or remove those placeholders through the
 * caller activity cast to ListBrowserActivity. The request body comes from getRequestEntity and
 * the headers always name queryAdList.
 */
package com.zentezo.fansclub.home;

import android.app.Activity;
import android.os.Bundle;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.base.BaseJsonListDataFactory;
import com.zentezo.fansclub.data.AdvInfo;
import com.zentezo.fansclub.data.SurveyInfo;
import com.zentezo.fansclub.me.MeHorizontalItemData;
import com.zentezo.fansclub.me.data.HorizontalBlock;
import com.zentezo.fansclub.resp.BaseResp;
import com.zentezo.fansclub.resp.QueryAdListResp;
import com.zentezo.fansclub.resp.QuerySurveyListResp;
import com.zentezo.fansclub.uiunit.HorizontalDividerItem;
import com.zentezo.fansclub.uiunit.ItemTitleData;
import com.zentezo.fansclub.base.BaseJsonDataParser;
import com.zentezo.fansclub.utils.DataLoaderUtils;
import com.zentezo.fansclub.utils.DefaultHttpHeaderMaker;
import com.zentezo.fansclub.utils.AppUtils;
import com.zentezo.fansclub.utils.LogUtils;
import com.zentezo.fansclub.views.TopNoticeMsgView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import rainbowbox.component.uiunit.HorizontalContainerPanelItem;
import rainbowbox.component.uiunit.ViewPagerBaseItem;
import rainbowbox.loader.dataloader.IHttpHeaderMaker;
import rainbowbox.uiframe.activity.ListBrowserActivity;
import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.loader.ViewDrawableLoader;
import rainbowbox.uiframe.proto.UniformErrorException;

public class HomeDataFactory extends BaseJsonListDataFactory {

    /**
     * Shared image loader handed to every ad and survey item; init creates it once from either
     * constructor.
     */
    private ViewDrawableLoader mBitmapLoader;
    /**
     * Holds the first survey from the latest successful load; addSurveyItem resets it to an empty
     * SurveyInfo.
     */
    private SurveyInfo mSurveyInfo;
    /**
     * Placeholders are kept in fields so the async survey callbacks can update or remove the same
     * item objects that were put in the list.
     */
    private SurveyListItemData surveyListItemData;
    private SurveyListItemData surveyListItemData2;

    public HomeDataFactory(Activity caller) {
        super(caller);
        init();
    }

    public HomeDataFactory(Activity caller, Collection<AbstractListItemData> mEmptyItem) {
        super(caller, mEmptyItem);
        init();
    }

    private void init() {
        mBitmapLoader = new ViewDrawableLoader(mCallerActivity, true);
    }

    @Override
    public HttpEntity getRequestEntity(String urlID, int errid) {

        // The body is the JSON {"type":1}; if building it throws, the exception is printed and
        // null is returned.
        JSONObject jObj;
        StringEntity jseEntity = null;
        try {
            jObj = new JSONObject();
            jObj.put("type", 1);
            jseEntity = new StringEntity(jObj.toString());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jseEntity;
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // The newest pushed notice shows over the top of the home list.
        AppUtils.getPushMsg(mCallerActivity, new AppUtils.TopNoticeMsgViewCallback() {
            @Override
            public void callback(TopNoticeMsgView topNoticeMsgView) {
            }
        });
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader)
            throws UniformErrorException, IOException, Exception {
        super.readItems(reader);
        // Items are appended in display order: ad banner, divider, blocks panel, activity title,
        // survey title with two placeholders, then notice title and notice row, so reordering the
        // calls below reorders the screen.
        ArrayList<AbstractListItemData> listItem = new ArrayList<AbstractListItemData>();
        // Only ad_list is taken from this response; every other section is built locally or, for
        // surveys, by a separate request.
        QueryAdListResp respData = new QueryAdListResp();
        reader.readObject(respData);

        AdvInfo[] adList = respData.ad_list;

        // With a missing or empty ad_list no banner is added, and the list starts with the
        // divider.
        if (adList != null && adList.length > 0) {
            addAdvertisementItem(listItem, adList);
        }

        // 条目分割线
        addDividerItem(listItem);

        // 方块区域
        addHorizontalBlockData(listItem);

        // 活动
        addActivity(listItem);

        // 调研
        addSurveyItem(listItem);

        // 公告
        addAnnouncementItem(listItem);

        return listItem;
    }

    @Override
    public List<AbstractListItemData> readItems() {

        // Without a reader only the survey section is built: its title, two placeholders and a
        // fresh survey load.
        ArrayList<AbstractListItemData> listItem = new ArrayList<AbstractListItemData>();

        addSurveyItem(listItem);
        return listItem;
    }

    private void addActivity(List<AbstractListItemData> listItem) {
        // Only a title row is added for the activity section; no entries follow it here.
        listItem.add(new ItemTitleData(mCallerActivity, AppUtils.TITLE_TYPE_ACTIVITY));
    }

    private void addAnnouncementItem(List<AbstractListItemData> listItem) {
        // Notice title followed by a single NoticeItemData row.
        listItem.add(new ItemTitleData(mCallerActivity, AppUtils.TITLE_TYPE_NOTICE));
        listItem.add(new NoticeItemData(mCallerActivity));
    }

    private void addSurveyItem(List<AbstractListItemData> listItem) {
        // 调研条目
        listItem.add(new ItemTitleData(mCallerActivity, AppUtils.TITLE_TYPE_SURVEYTEST));
        // The callbacks read the placeholder fields when they run, so after repeated calls they
        // act on whichever placeholders were added last.
        mSurveyInfo = new SurveyInfo();
        // Both placeholders start with a null SurveyInfo, which makes SurveyListItemData hide its
        // row until data arrives.
        surveyListItemData = new SurveyListItemData(mCallerActivity, mBitmapLoader, null);
        listItem.add(surveyListItemData);
        surveyListItemData2 = new SurveyListItemData(mCallerActivity, mBitmapLoader, null);
        listItem.add(surveyListItemData2);

        // Started only after both placeholders are in the list, because its callbacks update or
        // remove them by reference.
        getSurveyData();
    }

    protected void addDividerItem(List<AbstractListItemData> listItem) {
        listItem.add(new HorizontalDividerItem(mCallerActivity));
    }

    protected List<AbstractListItemData> addAdvertisementItem(List<AbstractListItemData> listItem,
            AdvInfo[] adList) {
        // big_img and link are copied into picurl and url for every ad, and
        // AdvImageItemData.onClick opens url.
        for (int j = 0; j < adList.length; j++) {
            adList[j].picurl = adList[j].big_img;
            adList[j].url = adList[j].link;
        }

        List<AbstractListItemData> dataList = new ArrayList<AbstractListItemData>(adList.length);
        // One ad becomes a plain image item. Two or more go into a paging banner of at most 20
        // pages: 25 ads give 20 pages and the last five are not shown. The caller only passes a
        // non-empty array.
        if (adList.length == 1) {
            // The same constant goes to each item's hwrat argument and to setHeightWidthRation on
            // the pager, so change all of them together.
            listItem.add(new AdvImageItemData(mCallerActivity, adList[0], mBitmapLoader, 0.43103447556495667));
        } else {
            for (int j = 0; j < adList.length && j < 20/* MAXImageCount */; j++) {
                dataList.add(new AdvImageItemData(mCallerActivity, adList[j], mBitmapLoader,
                        0.43103447556495667));
            }
            ViewPagerBaseItem viewpager = new ViewPagerBaseItem(mCallerActivity, dataList, 6000);
            viewpager.setSelectionRes(R.drawable.dot_selected, R.drawable.dot_unselected);
            viewpager.setHeightWidthRation((float) 0.43103447556495667);
            listItem.add(viewpager);
        }

        // Returns the list it was given, with the banner appended.
        return listItem;
    }

    private void addHorizontalBlockData(List<AbstractListItemData> listItem) {
        // iconList and blockIds are indexed by position in the string array. A string array with
        // more than four entries throws ArrayIndexOutOfBoundsException.
        int[] iconList = {R.drawable.icon_main_new, R.drawable.icon_main_zc,
                R.drawable.icon_main_act, R.drawable.icon_main_survey};
        int[] blockIds;
        String[] titleContent;

        titleContent = mCallerActivity.getResources().getStringArray(R.array.home_horizontal_list_item);
        blockIds = new int[] {AppUtils.ITEM_ID_HOME_NEW_INTRO, AppUtils.ITEM_ID_HOME_ZHONGCE,
                AppUtils.ITEM_ID_HOME_ACTIVITY, AppUtils.ITEM_ID_HOME_SURVEY};

        ArrayList<MeHorizontalItemData> itemList = new ArrayList<MeHorizontalItemData>();

        // i pairs each title with the id and icon at the same index, so the third string gets
        // ITEM_ID_HOME_ACTIVITY and icon_main_act. An array with fewer than four strings just
        // leaves the later ids and icons unused.
        int i = 0;
        for (String mtitle : titleContent) {
            HorizontalBlock info = new HorizontalBlock();
            info.setId(blockIds[i]);
            info.setPic(iconList[i]);
            info.setTitle(mtitle);
            itemList.add(new MeHorizontalItemData(mCallerActivity, i, info, true));
            i++;
        }

        // HorizontalContainerPanelItem takes an array, so the list is copied into one sized to the
        // number of titles.
        MeHorizontalItemData[] itemData = new MeHorizontalItemData[itemList.size()];
        itemList.toArray(itemData);
        listItem.add(new HorizontalContainerPanelItem(mCallerActivity, itemData));
    }

    private void getSurveyData() {
        JSONObject jObj;
        StringEntity jseEntity = null;
        try {
            jObj = new JSONObject();
            // per_page 2 matches the two placeholders, and page_no 1 asks for the first page. If
            // building the body throws, jseEntity stays null and is still passed to loadUrl.
            jObj.put("province_id", 0);
            jObj.put("per_page", 2);
            jObj.put("page_no", 1);
            jseEntity = new StringEntity(jObj.toString());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        DataLoaderUtils.loadUrl(mCallerActivity, "querySurveyList", jseEntity,
                new BaseJsonDataParser(mCallerActivity) {

                    @Override
                    protected Object readData(JsonObjectReader reader) {
                        return readSurveyList(reader);
                    }

                    @Override
                    protected void onFail(int errorCode, String message) {
                        // On failure the message is shown as a toast and both placeholders are
                        // removed, so no empty survey rows remain.
                        HomeDataFactory.this.showLongToast(message);
                        ((ListBrowserActivity) HomeDataFactory.this.mCallerActivity).removeListItem(surveyListItemData);
                        ((ListBrowserActivity) HomeDataFactory.this.mCallerActivity)
                                .removeListItem(surveyListItemData2);
                    }

                    // Parse errors are printed and swallowed, so onSuccess can receive a partly
                    // filled response. If its survey_list is null, onSuccess treats that as no
                    // surveys.
                    protected BaseResp readSurveyList(JsonObjectReader r) {
                        QuerySurveyListResp obj = new QuerySurveyListResp();
                        try {
                            r.readObject(obj);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return obj;
                    }

                    @Override
                    protected void onSuccess(Object obj) {
                        LogUtils.kk("getSurveyData onSuccess");
                        try {
                            QuerySurveyListResp respObj = (QuerySurveyListResp) obj;
                            // A missing or empty list removes both rows. One survey fills the
                            // first row and removes the second. Two or more fill both rows and
                            // ignore the rest.
                            if (respObj.survey_list != null && respObj.survey_list.length > 0) {
                                mSurveyInfo = respObj.survey_list[0];
                                // upDateSurveyInfo only stores the data; notifyDataChanged is what
                                // makes the row rebind and show it.
                                surveyListItemData.upDateSurveyInfo(mSurveyInfo);
                                ((ListBrowserActivity) HomeDataFactory.this.mCallerActivity)
                                        .notifyDataChanged(surveyListItemData);

                                // 如果第二个有数据，则现实，不然移除数据
                                if (respObj.survey_list.length > 1) {
                                    SurveyInfo mSurveyInfo1 = respObj.survey_list[1];

                                    surveyListItemData2.upDateSurveyInfo(mSurveyInfo1);
                                    ((ListBrowserActivity) HomeDataFactory.this.mCallerActivity)
                                            .notifyDataChanged(surveyListItemData2);
                                }
                                else {
                                    ((ListBrowserActivity) HomeDataFactory.this.mCallerActivity)
                                            .removeListItem(surveyListItemData2);

                                }
                            }
                            else {
                                ((ListBrowserActivity) HomeDataFactory.this.mCallerActivity)
                                        .removeListItem(surveyListItemData);
                                ((ListBrowserActivity) HomeDataFactory.this.mCallerActivity)
                                        .removeListItem(surveyListItemData2);
                            }
                        } catch (Exception e) {
                            // Any exception here, including a failed cast of the response or the
                            // activity, is printed, and the placeholders stay as they were.
                            e.printStackTrace();
                        }
                    }
                });
    }
    
    @Override
    public IHttpHeaderMaker getHttpHeaderMaker(String id, int errid) {
        // The same header maker is returned for every id and errid, and it always names
        // queryAdList.
        return new DefaultHttpHeaderMaker(mCallerActivity, "queryAdList");
    }
}
