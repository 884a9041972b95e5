/*
 * HttpUtils.getZcTestCondition saves scene and place to preferences and passes them to the OTS
 * SDK.
 */
package com.zentezo.fansclub.resp;

/** The conditions of a crowd test: the scene and place its runs are reported under. */
public class ZcTestConditionResp extends BaseResp {
	public String scene;
	public String place;
}
