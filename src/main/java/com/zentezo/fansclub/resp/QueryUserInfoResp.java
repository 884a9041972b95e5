/*
 * A user info reply that wraps a single UserInfo object.
 */
package com.zentezo.fansclub.resp;

import com.zentezo.fansclub.data.UserInfo;

public class QueryUserInfoResp extends BaseResp {
	public UserInfo user_info;
}
