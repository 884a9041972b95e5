/*
 * A reply that adds one integer, award_count, to the result fields.
 */
package com.zentezo.fansclub.resp;

/** Reply to a crowd-test request (ZhongCeTestHelper): award_count is the awards the user has had. */
public class ZcActivityTestResp extends BaseResp {
	public int award_count;
}
