/*
 * A join-check reply that adds the is_join integer to the result fields.
 */
package com.zentezo.fansclub.resp;

public class MobileJoinTestCheckResp extends BaseResp {
	public int is_join;
}
