/*
 * Parses an API response through the subclass's readData, which must return a BaseResp, and routes
 * it by result_code to onSuccess, onFail, onNetworkUnavailable and onFailWithFullData on the UI
 * thread. After the parent's parse, doParse saves cookies from the HTTP response. Callbacks are
 * posted only when the constructor's Context is an Activity; with any other Context the response
 * is parsed but no callback runs.
 */
package com.zentezo.fansclub.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.resp.BaseResp;
import com.zentezo.fansclub.utils.AppUtils;
import com.zentezo.fansclub.utils.LogUtils;

import java.io.InputStream;

import org.apache.http.HttpResponse;

import rainbowbox.uiframe.parser.JsonBaseParser;
import rainbowbox.uiframe.proto.UniformErrorException;

/**
 * 接口使用的Json解析
 */
public abstract class BaseJsonDataParser extends JsonBaseParser {
    private Context context;

    public BaseJsonDataParser(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected boolean parseJsonData(JsonObjectReader reader, String postData, boolean isArrayItem) throws UniformErrorException {
        // Only a result_code of 0 makes this return true; a null response, any other code, or an
        // exception while reading or casting (a readData result that is not a BaseResp) returns
        // false.
        boolean ret = false;

        try {
            final Object data = readData(reader);

            final BaseResp resp = (BaseResp) data;
            if (resp == null)
                return false;
            if (resp.result_code == 0) {
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess(data);
                        }
                    });
                }
                ret = true;
            } else if (resp.result_code == 1015) {//登录签名失败
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.tokenExpire(context);
                            onFail(resp.result_code, resp.result_msg);
                        }
                    });
                }
            } else {
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty message falls back to the fixed network-error text and also
                            // fires onNetworkUnavailable; a non-empty one is logged under the
                            // caller's class name and passed through.
                            if (TextUtils.isEmpty(resp.result_msg)) {
                                onFail(resp.result_code, "网络异常");
                                onNetworkUnavailable();
                            } else {
                                LogUtils.e(context.getClass().getSimpleName(), "onFail" + resp.result_msg);
                                onFail(resp.result_code, resp.result_msg);
                            }
                            // Runs for every code other than 0 and 1015, after onFail.
                            onFailWithFullData(data);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 解析后保存cookie
     */
    @Override
    public void doParse(String postData, HttpResponse response, InputStream is, String encoding) {
        // Cookies are stored only after the parent's parsing returns.
        super.doParse(postData, response, is, encoding);
        AppUtils.setCookie(context, response);
    }

    /**
     * Called when a request fails without a result message.
     */
    protected void onNetworkUnavailable() {
    }

    /**
     * Empty hook; override it to receive the whole parsed object on a failure.
     */
    public void onFailWithFullData(Object datas) {
    }

    protected abstract Object readData(JsonObjectReader reader);

    protected abstract void onSuccess(Object data);

    protected abstract void onFail(int ret, String message);
}
