/*
 * Feeds EnvironmentInfo its context and a CPU load figure that a daemon thread recomputes every
 * five seconds from two successive /proc/stat readings. init should run first so the context-based
 * getters work; start and stop are synchronized, repeat calls do nothing, and a stopped sampler
 * can be started again.
 */
package com.chinamobile.ots.monitor.environment;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Keeps EnvironmentInfo current while the engine runs: gives it the context and samples the
 * device's CPU load (from /proc/stat) every few seconds between start and stop.
 */
public class EnvironmentMonitorManager {

	private static final EnvironmentMonitorManager INSTANCE = new EnvironmentMonitorManager();
	private static final long SAMPLE_INTERVAL = 5000;

	private Thread sampler;

	public static EnvironmentMonitorManager getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		EnvironmentInfo.getInstance().setContext(context.getApplicationContext() == null ? context
				: context.getApplicationContext());
	}

	public synchronized void start() {
		if (sampler != null) {
			return;
		}
		sampler = new Thread() {
			public void run() {
				long[] last = readCpu();
				while (!isInterrupted()) {
					try {
						// Sleeping before the first comparison means the first figure appears
						// about five seconds after start; an interrupt during the sleep ends the
						// thread.
						Thread.sleep(SAMPLE_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
					long[] now = readCpu();
					// Skips the update when either reading failed or no jiffies passed, which also
					// prevents a division by zero, and the old figure stays. Example: total up
					// 1000, idle up 750, so busy is 250 and the load is "25%".
					if (last != null && now != null && now[0] > last[0]) {
						long busy = (now[0] - last[0]) - (now[1] - last[1]);
						EnvironmentInfo.getInstance().setCpuPercent(busy * 100 / (now[0] - last[0]) + "%");
					}
					last = now;
				}
			}
		};
		sampler.setDaemon(true);
		sampler.start();
	}

	public synchronized void stop() {
		if (sampler != null) {
			sampler.interrupt();
			sampler = null;
		}
	}

	/** {total, idle} jiffies of all CPUs, or null when /proc/stat cannot be read. */
	private static long[] readCpu() {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
			String[] parts = reader.readLine().trim().split("\\s+");
			long total = 0;
			for (int i = 1; i < parts.length; i++) {
				total += Long.parseLong(parts[i]);
			}
			// On the first /proc/stat line, "cpu user nice system idle ...", index 0 is the label
			// and index 4 is idle; total sums every numeric field.
			return new long[] { total, Long.parseLong(parts[4]) };
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}
}
