/*
 * Single callback that lets browse test code close its hosting screen.
 */
package com.evrerel.browse.popui;

/**
 * The screen that hosts a browse test; closed when the test ends.
 */
public interface BrowseViewInterface {
	void finishContainer();
}
