/*
 * Callback through which a remote download reports its result as text.
 */
package com.evrerel.ots.plugin.traceroute.utils;

public interface ServiceGetRemoteurlInterface {
	/*
	 * 下载结果
	 */
	void remoteUrlDownResult(String DownResult);
}
