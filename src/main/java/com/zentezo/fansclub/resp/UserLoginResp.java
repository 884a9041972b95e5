/*
 * A login reply with the session token and the user's UserInfo.
 */
package com.zentezo.fansclub.resp;

import com.zentezo.fansclub.data.UserInfo;

public class UserLoginResp extends BaseResp {
	public String token;
	public UserInfo user_info;
}
