/*
 * A singleton holding requests that several screens share. getZcTestCondition posts the mobile
 * number and project_id and parses a ZcTestConditionResp. On success, it stores scene and place in
 * FcSharedPreference and then passes them to the OTS SDK instance.
 */
package com.zentezo.fansclub.utils;

import android.app.Activity;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.base.BaseJsonDataParser;
import com.zentezo.fansclub.base.BaseStringEntity;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.otssdk.OTSSdkFuns;
import com.zentezo.fansclub.resp.ZcTestConditionResp;

import org.json.JSONObject;

/** Gateway requests shared by several screens. */
public class HttpUtils {
	private static final HttpUtils INSTANCE = new HttpUtils();

	public static HttpUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * Asks for the conditions of the project's crowd test (op getZcTestCondition) and keeps its scene and place,
	 * which the 4G test reports with each case.
	 */
	public void getZcTestCondition(final Activity activity, int projectId) {
		// If building the JSON fails, entity stays null and the request is still sent.
		BaseStringEntity entity = null;
		try {
			JSONObject js = new JSONObject();
			js.put("mobile", FcSharedPreference.getMobile(activity));
			js.put("project_id", projectId);
			entity = new BaseStringEntity(js.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataLoaderUtils.loadUrl(activity, "getZcTestCondition", entity, new BaseJsonDataParser(activity) {
			@Override
			protected Object readData(JsonObjectReader reader) {
				ZcTestConditionResp resp = new ZcTestConditionResp();
				try {
					// A read error is printed and the partly filled resp is still returned, so
					// scene or place may reach onSuccess as null.
					reader.readObject(resp);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return resp;
			}

			@Override
			protected void onSuccess(Object data) {
				ZcTestConditionResp resp = (ZcTestConditionResp) data;
				FcSharedPreference.set4gTestScene(activity, resp.scene);
				FcSharedPreference.set4gTestPlace(activity, resp.place);
				// The preferences are written first, so later readers see the values even if this
				// SDK call throws.
				OTSSdkFuns.getInstance().create(activity).setTestScenario(activity, resp.scene, resp.place);
			}

			@Override
			protected void onFail(int ret, String message) {
				LogUtils.e("HttpUtils", "getZcTestCondition " + message);
			}
		});
	}
}
