/*
 * A bean for an update reply: download URL, version text, notes and the int is_force flag.
 */
package com.zentezo.fansclub.data;

public class VersionInfo {
	public String download_url;
	public String version_num;
	public String version_content;
	public int is_force;
}
