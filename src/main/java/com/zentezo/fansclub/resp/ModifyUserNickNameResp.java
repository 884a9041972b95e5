/*
 * A nickname-change reply with only the inherited result code and message.
 */
package com.zentezo.fansclub.resp;

public class ModifyUserNickNameResp extends BaseResp {
}
