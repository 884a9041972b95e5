/*
 * A logout reply with only the inherited result fields.
 */
package com.zentezo.fansclub.resp;

public class UserLogoutResp extends BaseResp {
}
