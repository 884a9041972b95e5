/*
 * A bean tying a project_id and zc_id to an integer status.
 */
package com.zentezo.fansclub.data;

public class StatusInfo {
	public int project_id;
	public int zc_id;
	public int status;
}
