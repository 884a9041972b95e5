/*
 * A pop-up reply with two content texts and one image address.
 */
package com.zentezo.fansclub.resp;

public class PopUpInformationResp extends BaseResp {
	public String first_content;
	public String second_content;
	public String img_url;
}
