/*
 * An avatar list reply holding a HeadPortraitInfo array in head_portrait.
 */
package com.zentezo.fansclub.resp;

import com.zentezo.fansclub.data.HeadPortraitInfo;

public class QueryUserHeadPortraitListResp extends BaseResp {
	public HeadPortraitInfo[] head_portrait;
}
