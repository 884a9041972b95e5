/*
 * A status reply holding a StatusInfo array in join_info_list.
 */
package com.zentezo.fansclub.resp;

import com.zentezo.fansclub.data.StatusInfo;

public class QueryUserStatusResp extends BaseResp {
	public StatusInfo[] join_info_list;
}
