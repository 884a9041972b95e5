/*
 * A queryAdList entry: the banner fields from AdvData plus its big image and link.
 */
package com.zentezo.fansclub.data;

import com.zentezo.fansclub.home.AdvData;

/** One ad of queryAdList: its picture and the page a tap opens. */
public class AdvInfo extends AdvData {
	public String big_img;
	public String link;
}
