/*
 * Takes one request's fields at construction; send then builds the JSON body. The body has the
 * stored mobile number, test id, type and IMEI, plus project_id and sign only when a constructor
 * supplied them. It is handed to DataLoaderUtils under the chosen operation name, with the
 * caller's parser. Each extra constructor sets either the project id or the sign, not both.
 */
package com.zentezo.fansclub.zhongce;

import android.content.Context;

import com.zentezo.fansclub.base.BaseJsonDataParser;
import com.zentezo.fansclub.base.BaseStringEntity;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.utils.AppUtils;
import com.zentezo.fansclub.utils.DataLoaderUtils;

import org.json.JSONObject;

/**
 * Tells the gateway where the user's crowd test stands: started, finished or abandoned
 * ("zcActivityTest"; the 4G test's "zcActivityTestV3": 97 abandoned, 99 done, with its sign).
 * The reply is a ZcActivityTestResp.
 */
public class ZhongCeTestHelper {
	public static final int START_TEST = 1;
	public static final int FINISH_TEST = 2;
	public static final int ABORT_TEST = 3;

	private final Context context;
	private final int testId;
	private final int type;
	/**
	 * -1 means absent; any value of 0 or more is sent.
	 */
	private int projectId = -1;
	/**
	 * When null, the sign field is left out of the body.
	 */
	private String sign;

	public ZhongCeTestHelper(Context context, int testId, int type) {
		this.context = context;
		this.testId = testId;
		this.type = type;
	}

	public ZhongCeTestHelper(Context context, int testId, int type, int projectId) {
		this(context, testId, type);
		this.projectId = projectId;
	}

	public ZhongCeTestHelper(Context context, int testId, int type, String sign) {
		this(context, testId, type);
		this.sign = sign;
	}

	public void sendTestRequest(BaseJsonDataParser parser) {
		send("zcActivityTest", parser);
	}

	public void sendTestRequestFor4g(BaseJsonDataParser parser) {
		send("zcActivityTestV3", parser);
	}

	private void send(String op, BaseJsonDataParser parser) {
		BaseStringEntity entity = null;
		try {
			JSONObject js = new JSONObject();
			js.put("mobile", FcSharedPreference.getMobile(context));
			js.put("zc_id", testId);
			js.put("type", type);
			if (projectId >= 0) {
				js.put("project_id", projectId);
			}
			if (sign != null) {
				js.put("sign", sign);
			}
			js.put("imei", AppUtils.getIMEI(context));
			entity = new BaseStringEntity(js.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataLoaderUtils.loadUrl(context, op, entity, parser);
	}
}
