/*
 * Shows an editable nickname row that saves when it loses focus. updateView fills the EditText
 * from FcSharedPreference. When the field loses focus with text in it, modifyNickname posts the
 * new name, and the reply turns the tip TextView blue, turns it red with the server message, or
 * leaves it as it is. The tip view is a field that updateView assigns, so request callbacks write
 * to whichever view was bound most recently.
 */
package com.zentezo.fansclub.me.pim;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.base.BaseJsonDataParser;
import com.zentezo.fansclub.base.BaseStringEntity;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.resp.ModifyUserNickNameResp;
import com.zentezo.fansclub.utils.DataLoaderUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import rainbowbox.uiframe.item.AbstractListItemData;

public class NicknameListItemData extends AbstractListItemData {
    /**
     * Reassigned on every updateView call, so pending request callbacks update the most recently
     * bound row.
     */
    private TextView checkTipView;
    private Activity activity;

    public NicknameListItemData(Activity activity) {
        this.activity = activity;

    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View viewroot = LayoutInflater.from(activity).inflate(R.layout.me_pim_nickname, parent, false);
        updateView(viewroot, position, parent);
        return viewroot;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        final EditText nicknameEdt = (EditText) view.findViewById(R.id.me_pim_nickname_edt);
        // The field starts from the locally stored nickname, which modifyNickname's success path
        // overwrites.
        nicknameEdt.setText(FcSharedPreference.getNickName(activity));
        checkTipView = (TextView) view.findViewById(R.id.me_pim_nickname_check_tv);
        nicknameEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing focus triggers a check; gaining focus does nothing.
                if (!hasFocus) {
                    if (!nicknameEdt.getText().toString().equals("")) {
                        modifyNickname(FcSharedPreference.getMobile(activity), nicknameEdt.getText().toString());
                    } else {
                        checkTipView.setTextColor(Color.GRAY);
                        checkTipView.setText("(有效昵称)");
                    }
                }
            }
        });
    }

    /**
     * Sends nick_name and mobile as JSON under the modifyUserNickName key. The callbacks capture
     * nickname, so the saved value is the text the field held when it lost focus.
     */
    public void modifyNickname(String mobile, String nickname) {
        JSONObject jsonObject = new JSONObject();
        StringEntity entity = null;
        try {
            jsonObject.put("nick_name", nickname);
            jsonObject.put("mobile", mobile);
            entity = new BaseStringEntity(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        DataLoaderUtils.loadUrl(activity, "modifyUserNickName", entity, new BaseJsonDataParser(activity) {
            @Override
            protected Object readData(JsonObjectReader reader) {
                ModifyUserNickNameResp resp = new ModifyUserNickNameResp();
                try {
                    reader.readObject(resp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return resp;
            }

            @Override
            protected void onSuccess(Object object) {
                ModifyUserNickNameResp resp = (ModifyUserNickNameResp) object;
                if (resp.result_code == 0) {
                    // Stored locally once the server has taken it.
                    FcSharedPreference.setNickName(activity, nickname);
                    // The blue success text replaces the tip only when the tip already shows
                    // something, such as the gray hint or an earlier error; a blank tip stays
                    // blank.
                    if (!checkTipView.getText().toString().equals("")) {
                        checkTipView.setTextColor(Color.BLUE);
                        checkTipView.setText("有效昵称");
                    }
                }
            }

            @Override
            protected void onFail(int errcode, String errmsg) {
                // A failure replaces the tip with the server's error message in red.
                checkTipView.setTextColor(Color.RED);
                checkTipView.setText(errmsg);
            }
        });
    }
}
