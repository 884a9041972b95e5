/*
 * A registration reply with only the inherited result fields.
 */
package com.zentezo.fansclub.resp;

public class UserRegistResp extends BaseResp {
}
