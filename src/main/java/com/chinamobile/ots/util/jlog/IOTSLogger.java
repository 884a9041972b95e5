/*
 * Receives each OTSLog call as a level letter, a tag and a message.
 */
package com.chinamobile.ots.util.jlog;

/**
 * A log sink that OTSLog fans every message out to.
 */
public interface IOTSLogger {

	void log(String level, String tag, String msg);
}
