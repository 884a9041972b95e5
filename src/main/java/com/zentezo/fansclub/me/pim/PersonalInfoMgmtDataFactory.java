/*
 * Assembles the personal info screen from an avatar row, a nickname row and a tag row, each
 * followed by a one-dp divider. onActivityCreate must run before readItems, because it builds the
 * avatar row from the stored head portrait URL and computes the divider height. On resume, the
 * stored URL is compared with the cached one to decide whether the avatar needs refreshing. A
 * result from the tag screen triggers quertMyTagList, which rewrites the stored tag string and
 * asks the activity to redraw the tag row.
 */
package com.zentezo.fansclub.me.pim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.base.BaseJsonDataParser;
import com.zentezo.fansclub.base.BaseMemListDataFactory;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.data.TagInfo;
import com.zentezo.fansclub.resp.QueryMyTagListResp;
import com.zentezo.fansclub.uiunit.HorizontalDividerItem;
import com.zentezo.fansclub.utils.DataLoaderUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import rainbowbox.uiframe.activity.ListBrowserActivity;
import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.loader.ViewImageLoader;
import rainbowbox.uiframe.proto.PageInfo;

public class PersonalInfoMgmtDataFactory extends BaseMemListDataFactory {
    /**
     * Field initializers run after super(...) returns, so this sees the mCallerActivity value the
     * base constructor left.
     */
    private ViewImageLoader imageLoader = new ViewImageLoader(mCallerActivity);
    /**
     * Created once in onActivityCreate and reused by every readItems call.
     */
    private AvatarListItemData avatarListItemData;
    /**
     * The head portrait URL read at creation; onActivityResume compares the stored value against
     * it.
     */
    private String avatarurl;
    private TagListItemData tagListItemData;
    private int mDividerHeight;

    public PersonalInfoMgmtDataFactory(Activity caller_activity, Collection<?> exArray) {
        super(caller_activity, exArray);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        avatarurl = FcSharedPreference.getHeadPortrait(mCallerActivity);
        avatarListItemData = new AvatarListItemData(mCallerActivity, avatarurl, imageLoader);
        mCallerActivity.setTitle(mCallerActivity.getString(R.string.my_info_manage));
        // Converts one dp to pixels, rounded to the nearest whole number: density 1.5 gives 1.5 +
        // 0.5 = 2, and density 2.75 gives 3.25, which the cast cuts to 3.
        mDividerHeight = (int) (mCallerActivity.getResources().getDisplayMetrics().density * 1f + 0.5f);
    }

    @Override
    public List<AbstractListItemData> readItems() {
        // Each read builds a new tag row, and quertMyTagList notifies whichever instance was built
        // last.
        tagListItemData = new TagListItemData(mCallerActivity);
        List<AbstractListItemData> dataView = new ArrayList<>();
        dataView.add(avatarListItemData);
        dataView.add(new HorizontalDividerItem(mCallerActivity, mDividerHeight, null));
        dataView.add(new NicknameListItemData(mCallerActivity));
        dataView.add(new HorizontalDividerItem(mCallerActivity, mDividerHeight, null));
        dataView.add(tagListItemData);
        dataView.add(new HorizontalDividerItem(mCallerActivity, mDividerHeight, null));
        return dataView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 0 with result code 0 reloads the tags; TagMgmtDataFactory calls
            // setResult(0) after a successful save.
            case 0:
                if (resultCode == 0)
                    quertMyTagList();
                break;
            default:break;
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        String mAvatarUrl = FcSharedPreference.getHeadPortrait(mCallerActivity);
        // A changed URL, such as one saved by AvatarMgmtDataFactory, updates the avatar row and
        // redraws only that item.
        if (!mAvatarUrl.equals(avatarurl)) {
            avatarListItemData.updataUrl(mAvatarUrl);
            ((ListBrowserActivity)mCallerActivity).notifyDataChanged(avatarListItemData);
        }
    }

    @Override
    public PageInfo getPageInfo() {
        return null;
    }

    /**
     * Posts the mobile number to queryMyTagList and caches the returned tag names in
     * FcSharedPreference as one string.
     */
    private void quertMyTagList() {
        StringEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", FcSharedPreference.getMobile(mCallerActivity));
            entity = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        DataLoaderUtils.loadUrl(mCallerActivity, "queryMyTagList",
                entity, new BaseJsonDataParser(mCallerActivity) {

                    @Override
                    protected Object readData(JsonObjectReader reader) {
                        QueryMyTagListResp resp = new QueryMyTagListResp();
                        try {
                            reader.readObject(resp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return resp;
                    }

                    @Override
                    protected void onSuccess(Object object) {
                        QueryMyTagListResp resp = (QueryMyTagListResp) object;
                        // A nonzero result code changes nothing: neither the stored tags nor the
                        // row.
                        if (resp.result_code == 0) {
                            TagInfo[] taglists = resp.tag_list;
                            String strTagList = "";
                            // A null tag list stores an empty string instead.
                            if (taglists != null) {
                                // Sorting uses TagInfo's natural ordering, so the stored string
                                // comes out in a stable order.
                                Arrays.sort(taglists);
                                for (int i = 0; i < taglists.length; i++) {
                                    // Every name gets a trailing comma, so tags named a and b
                                    // become "a,b,".
                                    strTagList += taglists[i].getName() + ",";
                                }
                                FcSharedPreference.setTag(mCallerActivity, strTagList);
                            } else FcSharedPreference.setTag(mCallerActivity, "");
                            ((ListBrowserActivity) mCallerActivity).notifyDataChanged(tagListItemData);
                        }
                    }

                    // Failures are ignored, which leaves the stored tags and the row unchanged.
                    @Override
                    protected void onFail(int statusCode, String errmsg) {
                    }
                });
    }
}
