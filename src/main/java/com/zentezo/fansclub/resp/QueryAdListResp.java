/*
 * An ad list reply holding an AdvInfo array in ad_list.
 */
package com.zentezo.fansclub.resp;

import com.zentezo.fansclub.data.AdvInfo;

public class QueryAdListResp extends BaseResp {
	public AdvInfo[] ad_list;
}
