/*
 * A bean for one message: its text and end time.
 */
package com.zentezo.fansclub.data;

public class MessageInfo {
	public String content;
	public String end_time;
}
