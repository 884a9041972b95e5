/*
 * Callback delivering a looked-up test URL, or failed, together with the lookup's HTTP code.
 */
package com.chinamobile.ots.videotest.data;

/**
 * Answer of ServiceGetRemoteurlThread: the test address (or "failed") and the HTTP code of the lookup.
 */
public interface ServiceGetRemoteurlInterface {
	void remoteUrlDownResult(String resultUrl, String httpCode);
}
