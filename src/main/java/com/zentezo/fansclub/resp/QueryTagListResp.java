/*
 * A tag list reply holding a TagInfo array in tag_list.
 */
package com.zentezo.fansclub.resp;

import com.zentezo.fansclub.data.TagInfo;

public class QueryTagListResp extends BaseResp {
	public TagInfo[] tag_list;
}
