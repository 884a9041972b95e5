/*
 * An experience list reply holding an ExpInfo array in exp_list.
 */
package com.zentezo.fansclub.resp;

import com.zentezo.fansclub.data.ExpInfo;

public class QueryExpListResp extends BaseResp {
	public ExpInfo[] exp_list;
}
