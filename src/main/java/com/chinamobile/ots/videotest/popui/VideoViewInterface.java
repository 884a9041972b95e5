/*
 * Implemented by the container screen so that the test can close it.
 */
package com.chinamobile.ots.videotest.popui;

/**
 * The screen that hosts a video test; closed when the test ends.
 */
public interface VideoViewInterface {
	void finishContainer();
}
