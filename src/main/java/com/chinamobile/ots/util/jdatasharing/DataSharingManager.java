/*
 * Lazily created process-wide singleton. release drops the instance so that the next getInstance
 * builds a new one.
 */
package com.chinamobile.ots.util.jdatasharing;

/**
 * The engine's shared-data holder. Nothing in the engine puts data in it; InitController.exit
 * releases it, so the next getInstance starts empty.
 */
public class DataSharingManager {
	private static DataSharingManager instance;

	public static synchronized DataSharingManager getInstance() {
		if (instance == null) {
			instance = new DataSharingManager();
		}
		return instance;
	}

	public synchronized void release() {
		// References already held to the old object stay usable; only the shared slot is cleared.
		instance = null;
	}
}
