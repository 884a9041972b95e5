/*
 * Small arithmetic helpers for transfer speed and running averages.
 */
package com.chinamobile.ots.eventlogger.utils;

public class MathUtils {

	/** Speed in Mbit/s of sizeMB megabytes moved in ms milliseconds; 0 when no time passed. */
	public static double getMbps(double sizeMB, long ms) {
		if (ms <= 0) {
			return 0;
		}
		// Megabytes times 8 gives megabits; e.g. 2 MB in 4000 ms gives 16 / 4 = 4.0 Mbps.
		return sizeMB * 8 / (ms / 1000.0);
	}

	/** Running mean: avg of the first count-1 values updated with value as the count-th. */
	public static double getAvg(double avg, int count, double value) {
		// count must be at least 1; e.g. avg 10, count 3 and value 16 give 10 + 6 / 3 = 12.
		return avg + (value - avg) / count;
	}
}
