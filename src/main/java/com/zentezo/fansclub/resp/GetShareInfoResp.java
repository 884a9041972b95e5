/*
 * A share reply with a title, a description, a share link and an image address.
 */
package com.zentezo.fansclub.resp;

public class GetShareInfoResp extends BaseResp {
	public String title;
	public String description;
	public String share_url;
	public String share_img;
}
