/*
 * Status fields that every reply class inherits. When result_code is nonzero, callers show
 * result_msg.
 */
package com.zentezo.fansclub.resp;

/** Every gateway reply: result_code 0 is success. */
public class BaseResp {
	public int result_code;
	public String result_msg;
}
