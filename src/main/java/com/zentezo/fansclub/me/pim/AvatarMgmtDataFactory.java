/*
 * Lets the user pick an avatar from a list sent by the server and save the choice. The list loads
 * through the base JSON factory: getRequestEntity sends an empty body, getHttpHeaderMaker names
 * the query, and readItems parses the reply into one AvatarSelectListItemData kept in a field. The
 * save button wired in onActivityCreate reads that row's selection and calls setAvatarData. Its
 * success callback stores the chosen head portrait in FcSharedPreference and finishes the
 * activity, and PersonalInfoMgmtDataFactory's resume check then picks up the change.
 */
package com.zentezo.fansclub.me.pim;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.base.BaseJsonDataParser;
import com.zentezo.fansclub.base.BaseJsonListDataFactory;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.data.HeadPortraitInfo;
import com.zentezo.fansclub.resp.QueryUserHeadPortraitListResp;
import com.zentezo.fansclub.resp.SetUserHeadPortraitResp;
import com.zentezo.fansclub.utils.DataLoaderUtils;
import com.zentezo.fansclub.utils.DefaultHttpHeaderMaker;
import com.zentezo.fansclub.views.FcToast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import rainbowbox.loader.dataloader.IHttpHeaderMaker;
import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.loader.ViewDrawableLoader;
import rainbowbox.uiframe.proto.UniformErrorException;

/**
 * 个人信息管理--头像管理
 */
public class AvatarMgmtDataFactory extends BaseJsonListDataFactory {
    /**
     * readItems appends the server's avatars here and hands the list to the select row.
     */
    private List<HeadPortraitInfo> avatarlist = new ArrayList<>();
    private Activity mActivity;
    private ViewDrawableLoader mBitmapLoader;
    /**
     * Set by readItems only when the reply holds at least one avatar. While it is null the save
     * button does nothing, and setAvatarData's success callback reads the head portrait from it.
     */
    AvatarSelectListItemData avatarSelectListItemData = null;

    public AvatarMgmtDataFactory(Activity caller_activity) {
        super(caller_activity);
    }

    /**
     * Only this constructor sets mActivity and mBitmapLoader; the other two leave both null.
     */
    public AvatarMgmtDataFactory(Activity caller_activity, Activity activity) {
        super(caller_activity);
        mActivity = activity;
        mBitmapLoader = new ViewDrawableLoader(mCallerActivity);
    }

    public AvatarMgmtDataFactory(Activity caller_activity, Collection exArray) {
        super(caller_activity, exArray);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        mCallerActivity.setTitle("头像管理");
        Button btn = (Button) mCallerActivity.findViewById(R.id.avatar_mgmt_save_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (avatarSelectListItemData != null) {
                    int selectedId = avatarSelectListItemData.getSelectedId();
                    // The select row reports -1 when nothing is chosen, so the request goes out
                    // only for a real selection.
                    if (selectedId != -1) {
                        setAvatarData(FcSharedPreference.getMobile(mCallerActivity), selectedId);
                    } else {
                        showShortToast("请选择头像");
                    }
                }
            }
        });
    }

    /**
     * Posts the mobile number and the selected avatar id as a JSON body under the
     * setUserHeadPortrait request key.
     */
    public void setAvatarData(String mobile, int head_portrait) {
        StringEntity entity = null;
        try {
            JSONObject object = new JSONObject();
            object.put("mobile", mobile);
            object.put("head_portrait", head_portrait);
            entity = new StringEntity(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 请求数据
        DataLoaderUtils.loadUrl(mCallerActivity, "setUserHeadPortrait", entity,
                new BaseJsonDataParser(mCallerActivity) {

                    @Override
                    protected Object readData(JsonObjectReader reader) {
                        SetUserHeadPortraitResp resp = new SetUserHeadPortraitResp();
                        try {
                            reader.readObject(resp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return resp;
                    }

                    @Override
                    protected void onSuccess(Object object) {
                        SetUserHeadPortraitResp resp = (SetUserHeadPortraitResp) object;
                        // The server's result message is toasted on every success callback. The
                        // local head portrait is then taken from the select row, not from the
                        // reply.
                        FcToast.showShortToast(mCallerActivity, resp.result_msg);
                        String head_portrait = avatarSelectListItemData.getHeadPortrait();
                        // An empty head portrait string leaves the stored value as it was, so the
                        // personal info screen keeps its old avatar.
                        if (!TextUtils.isEmpty(head_portrait)) {
                            FcSharedPreference.setHeadPortrait(mCallerActivity,
                                    head_portrait);
                        }
                        // Finishing returns to the previous screen, whose onActivityResume
                        // compares the stored head portrait with its cached URL.
                        mCallerActivity.finish();
                    }

                    @Override
                    protected void onFail(int errcode, String errmsg) {
                        FcToast.showLongToast(mCallerActivity, errmsg);
                    }
                });
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader)
            throws UniformErrorException, IOException, Exception {
        super.readItems(reader);
        List<AbstractListItemData> data = new ArrayList<>();
        final QueryUserHeadPortraitListResp resp = new QueryUserHeadPortraitListResp();
        reader.readObject(resp);
        // Result code 0 is the success case. Any other code toasts the server message and returns
        // an empty list.
        if (resp.result_code == 0) {
            // A null array skips this block, which leaves an empty result and no select row.
            if (resp.head_portrait != null) {
                Collections.addAll(avatarlist, resp.head_portrait);
                if (avatarlist != null && avatarlist.size() > 0) {
                    avatarSelectListItemData = new AvatarSelectListItemData(mCallerActivity, avatarlist);
                    data.add(avatarSelectListItemData);
                }
            }
        } else {
            // The toast is posted through runOnUiThread rather than shown directly from this parse
            // method.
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
    public HttpEntity getRequestEntity(String reqKey, int loadingDirection) {
        StringEntity entity = null;
        try {
            // The avatar list query carries an empty body; the header built below identifies the
            // request.
            entity = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }

    @Override
    public IHttpHeaderMaker getHttpHeaderMaker(String reqKey, int loadingDirection) {
        // The operation name goes into the request headers through DefaultHttpHeaderMaker rather
        // than into the body.
        return new DefaultHttpHeaderMaker(mCallerActivity,
                "queryUserHeadPhotoList");
    }
}
