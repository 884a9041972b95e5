/*
 * Callbacks a running live video test uses to close its screen and to update the title and
 * buffering text.
 */
package com.chinamobile.ots_live_video.interfaces;

/**
 * The screen that shows a live video test.
 */
public interface LiveVideoTestDataInterface {
	void testFinish(boolean finish);

	void setVideoBufferInfo(String info);

	void setVideoTitle(String title);
}
