/*
 * Process-wide static counters and the average time of the ping test, shared by all ping classes.
 */
package com.evrerel.ping.model;

/** Counters of the running ping test; the ping classes reset them. */
public class StatisticsModel {
	public static int pingCurrent, pingSuccessCount, pingCount, pingCount_IP, pingFailedCount_IP, pingSuccessCount_IP;
	public static double pingAveTime;
}
