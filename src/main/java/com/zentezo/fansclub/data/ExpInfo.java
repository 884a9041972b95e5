/*
 * A bean holding one reward record's id with its exp and hfb amounts.
 */
package com.zentezo.fansclub.data;

public class ExpInfo {
	public int id;
	public int award_exp;
	public int award_hfb;
}
