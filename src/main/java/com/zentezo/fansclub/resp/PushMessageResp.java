/*
 * A push reply holding a MessageInfo array, which is null when the reply omits it.
 */
package com.zentezo.fansclub.resp;

import com.zentezo.fansclub.data.MessageInfo;

public class PushMessageResp extends BaseResp {
	public MessageInfo[] message_list;
}
