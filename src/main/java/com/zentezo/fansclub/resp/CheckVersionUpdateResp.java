/*
 * A version-check reply that adds is_newest and a VersionInfo to the result fields.
 */
package com.zentezo.fansclub.resp;

import com.zentezo.fansclub.data.VersionInfo;

public class CheckVersionUpdateResp extends BaseResp {
	public int is_newest;
	public VersionInfo version_info;
}
