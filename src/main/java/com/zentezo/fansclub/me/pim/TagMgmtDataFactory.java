/*
 * Loads the tag list into one TagSelectListItemData and lets the user save changes or switch to
 * another batch of tags. getRequestEntity always asks for page 1 with ten tags for the stored
 * mobile number, and readItems parses the reply into the select row held in a field. The save
 * button sends the row's changed tags through setTagData. Its success callback shows the server
 * message, sets result 0 so PersonalInfoMgmtDataFactory reloads its tags, and finishes the
 * activity. The change button asks the row for another batch using the count field.
 */
package com.zentezo.fansclub.me.pim;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.base.BaseJsonDataParser;
import com.zentezo.fansclub.base.BaseJsonListDataFactory;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.data.TagInfo;
import com.zentezo.fansclub.resp.QueryTagListResp;
import com.zentezo.fansclub.resp.SetUserTagResp;
import com.zentezo.fansclub.utils.DataLoaderUtils;
import com.zentezo.fansclub.utils.DefaultHttpHeaderMaker;
import com.zentezo.fansclub.utils.LogUtils;
import com.zentezo.fansclub.views.RoundTextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rainbowbox.loader.dataloader.IHttpHeaderMaker;
import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.proto.UniformErrorException;

/**
 * 个人信息管理-标签管理
 *
 */
public class TagMgmtDataFactory extends BaseJsonListDataFactory {

    /**
     * Null until readItems receives a non-empty tag list; both buttons do nothing while it is
     * null.
     */
    TagSelectListItemData tagSelectListItemData = null;
    /**
     * Starts at 1, the same as the page number in getRequestEntity. Each change click
     * pre-increments it, so the first click passes 2 and the next passes 3, each with 10.
     */
    int count = 1;

    public TagMgmtDataFactory(Activity caller_activity) {
        super(caller_activity);
    }

    public TagMgmtDataFactory(Activity caller_activity, Collection exArray) {
        super(caller_activity, exArray);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        mCallerActivity.setTitle(mCallerActivity.getString(R.string.tag_mgmt));
        Button btn_modify = (Button) mCallerActivity.findViewById(R.id.tag_mgmt_save_btn);
        btn_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogUtils.d("setTag", "标签设置");
                if (tagSelectListItemData != null) {
                    List<TagInfo> taglist = tagSelectListItemData.getPostData();
                    // A null list from getPostData sends no request and shows a toast saying
                    // nothing has been modified yet.
                    if (taglist != null) {
                        setTagData(FcSharedPreference.getMobile(mCallerActivity), taglist);
                    } else {
                        showLongToast("还没有进行修改");
                    }
                }
            }
        });
        final RoundTextView mytag_btn_next = (RoundTextView) mCallerActivity.findViewById(R.id.tag_mamt_change_btn);
        mytag_btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the save button, it does nothing while no tag has loaded.
                if (tagSelectListItemData != null)
                    tagSelectListItemData.changeTagData(++count,10);
            }
        });
    }

    /**
     * 设置用户标签
     *
     * @param mobile
     * @param taglist
     */
    public void setTagData(String mobile, List<TagInfo> taglist) {
        // Builds one JSON entry per tag, holding its id and an action code derived from its
        // status, and puts all entries under tag_ids next to the mobile number.
        StringEntity entity = null;
        try {
            JSONObject object = new JSONObject();
            JSONArray tags = new JSONArray();
            for (int i = 0; i < taglist.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("tag_id", taglist.get(i).id);
                // Status 1 maps to action 2 and any other status maps to action 1; for example, a
                // tag with status 0 is sent with action 1.
                item.put("action",taglist.get(i).status == 1 ? 2 : 1);
                tags.put(i, item);
            }
            object.put("mobile", mobile);
            object.put("tag_ids", tags);
            entity = new StringEntity(object.toString());
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        DataLoaderUtils.loadUrl(mCallerActivity, "setUserTag", entity,
                new BaseJsonDataParser(mCallerActivity) {
                    @Override
                    protected Object readData(JsonObjectReader reader) {
                        SetUserTagResp resp = new SetUserTagResp();

                        try {
                            reader.readObject(resp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return resp;
                    }

                    @Override
                    protected void onSuccess(Object object) {
                        final SetUserTagResp resp = (SetUserTagResp) object;
                        mCallerActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The toast and finish are posted to the UI thread together, while
                                // the result code is set directly from this callback.
                                showLongToast(resp.result_msg);
                                mCallerActivity.finish();
                            }
                        });
                        // Result 0 is the code PersonalInfoMgmtDataFactory.onActivityResult checks
                        // before reloading the tag list.
                        mCallerActivity.setResult(0);
                    }

                    @Override
                    protected void onFail(int errcode, String errmsg) {
                        // On failure the activity stays open and shows the error toast.
                        showLongToast(errmsg);
                    }
                });
    }



    @Override
    public HttpEntity getRequestEntity(String reqKey, int loadingDirection) {

        // Fixed values, so this request never goes past page 1 of 10 tags.
        int pageNo = 1, pageSize = 10;
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", FcSharedPreference.getMobile(mCallerActivity));
            obj.put("page_no", pageNo);
            obj.put("per_page", pageSize);
            return new StringEntity(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Null is returned only when building the body throws.
        return null;
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws UniformErrorException, IOException, Exception {
        super.readItems(reader);
        List<AbstractListItemData> data = new ArrayList<AbstractListItemData>();

        final QueryTagListResp resp = new QueryTagListResp();
        reader.readObject(resp);
        // Zero means success. A success with a null or empty list adds no rows and leaves any
        // earlier select row in the field.
        if (resp.result_code == 0) {
            if (resp.tag_list != null && resp.tag_list.length > 0) {
                tagSelectListItemData = new TagSelectListItemData(mCallerActivity, resp.tag_list);
                data.add(tagSelectListItemData);
            }
        } else {
            // On failure the server message is posted to the UI thread and an empty list is
            // returned.
            mCallerActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showLongToast(resp.result_msg);
                }
            });
        }
        return data;
    }

    @Override
    public IHttpHeaderMaker getHttpHeaderMaker(String reqKey, int loadingDirection) {
        // The query name goes into the header rather than the body.
        return new DefaultHttpHeaderMaker(mCallerActivity, "queryTagList");
    }
}
