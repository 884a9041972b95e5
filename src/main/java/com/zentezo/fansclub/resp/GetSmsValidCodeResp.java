/*
 * An SMS code reply that carries valid_code alongside the shared result fields.
 */
package com.zentezo.fansclub.resp;

public class GetSmsValidCodeResp extends BaseResp {
	public String valid_code;
}
