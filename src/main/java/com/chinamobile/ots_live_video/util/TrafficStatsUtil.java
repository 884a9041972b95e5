/*
 * Reads Android TrafficStats byte counters for the whole device, for mobile data and per app UID,
 * and treats everything not counted as mobile as Wi-Fi. Most methods return raw byte counts. The
 * two methods that take a Context format the sum as a human-readable size and show non-positive
 * sums as zero. The per-UID methods fall back to the /proc/uid_stat files when TrafficStats gives
 * no positive value.
 */
package com.chinamobile.ots_live_video.util;

import android.content.Context;
import android.net.TrafficStats;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class TrafficStatsUtil {

	/**
	 * 获得移动网络流量
	 */
	public static String getMobileTotalFlux(Context context) {

		String traffic = "";
		// A null context returns the empty string rather than a formatted size.
		if (context != null) {

			long total = TrafficStats.getMobileRxBytes()
					+ TrafficStats.getMobileTxBytes(); // 单位为B

			// Each TrafficStats counter returns UNSUPPORTED (-1) when unavailable, so the sum can
			// be -2; this branch formats any such non-positive total as zero.
			if (total > 0) {
				traffic = Formatter.formatFileSize(context, total);
			} else {
				traffic = Formatter.formatFileSize(context, 0);
			}
		}

		return traffic;
	}

	public static long getMobileFlux() {

		// Unclamped: unsupported counters can make this sum negative.
		long total = TrafficStats.getMobileRxBytes()
				+ TrafficStats.getMobileTxBytes(); // 单位为B

		return total;
	}

	public static String getWifiTotalFlux(Context context) {

		String traffic = "";
		if (context != null) {
			// Example: total received plus sent of 1500 B minus mobile received plus sent of 500 B
			// gives 1000 B counted as Wi-Fi.
			long wifi = TrafficStats.getTotalRxBytes()
					+ TrafficStats.getTotalTxBytes() // 总的数据包
					- TrafficStats.getMobileRxBytes()
					- TrafficStats.getMobileTxBytes(); // wifi数据包

			if (wifi > 0) {
				traffic = Formatter.formatFileSize(context, wifi);
			} else {
				traffic = Formatter.formatFileSize(context, 0);
			}
		}

		return traffic;
	}

	public static long getWifiFlux() {

		long total = getTotleFlux();

		long gprs = getMobileFlux();

		// Same difference as getWifiTotalFlux but returned as bytes, without formatting or
		// clamping.
		return total - gprs;
	}

	public static long getTotleFlux() {
		long total = TrafficStats.getTotalRxBytes()
				+ TrafficStats.getTotalTxBytes(); // 单位为B

		return total;
	}

	public static long getMobileDownFlux() {
		return TrafficStats.getMobileRxBytes();
	}

	public static long getMobileUpFlux() {
		return TrafficStats.getMobileTxBytes();
	}

	// /////////////////////WIFI的上下流量获取//////////////////////////////
	public static long getWifiDownFlux() {
		long wifi = TrafficStats.getTotalRxBytes() // 总的数据包
				- TrafficStats.getMobileRxBytes(); // wifi数据包

		return wifi;
	}

	public static long getWifiUpFlux() {
		long wifi = TrafficStats.getTotalTxBytes() // 总的数据包
				- TrafficStats.getMobileTxBytes(); // wifi数据包

		return wifi;
	}

	public static long getTotalDownFlux() {
		return TrafficStats.getTotalRxBytes();
	}

	public static long getTotalUpFlux() {
		return TrafficStats.getTotalTxBytes();
	}

	/**
	 * 按照进程UID去获取，取不到时从文件读取
	 */

	public static long getDownlFluxByUid(int uid) {

		long Rx = TrafficStats.getUidRxBytes(uid);
		long result = Rx;

		// Zero or negative, including UNSUPPORTED, counts as unavailable, so the proc file is
		// tried; that path also yields 0 when the file is absent.
		if (Rx <= 0) {
			result = getRxBytesFromFile(uid);
		}
		return result;
	}

	public static long getUpFluxByUid(int uid) {

		long Tx = TrafficStats.getUidTxBytes(uid);
		long result = Tx;

		if (Tx <= 0) {
			result = getTxBytesFromFile(uid);
		}

		return result;
	}

	/**
	 * 通过uid从文件中获取发送的数据量
	 */

	public static long getTxBytesFromFile(int uid) {

		long result = 0;
		// Per-UID kernel accounting directory; when it is not a directory the method returns 0
		// without opening anything.
		final File uid_stat = new File("/proc/uid_stat/" + uid);
		if (!uid_stat.isDirectory()) {
			return result;
		} else {

			BufferedReader br = null;
			try {
				File txFile = new File(uid_stat, "tcp_snd");

				br = new BufferedReader(new FileReader(txFile));

				StringBuilder sb = new StringBuilder(); // 读取文件内容
				String line;
				// All lines are concatenated before parsing, so the file must hold just a decimal
				// number; any other text makes parseLong fail and 0 is returned.
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				// 转化为数字
				try {
					result = Long.parseLong(sb.toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return result;
				}

			} catch (IOException e) {
				// A read failure leaves result at 0 and falls through to the return below.
				e.printStackTrace();

			} finally { // 关闭操作
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Clamps a negative parsed value so this path only hands out non-negative counts.
			if (result < 0)
				result = 0;

			return result;
		}
	}

	/**
	 * 通过uid从文件中获取数据
	 */
	public static long getRxBytesFromFile(int uid) {
		long result = 0;
		final File uid_stat = new File("/proc/uid_stat/" + uid);
		if (!uid_stat.isDirectory()) {
			return result;
		} else {

			BufferedReader br = null;
			try {
				// Same procedure as getTxBytesFromFile, applied to the tcp_rcv file.
				File txFile = new File(uid_stat, "tcp_rcv");

				br = new BufferedReader(new FileReader(txFile));

				StringBuilder sb = new StringBuilder(); // 读取文件内容
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				// 转化为数字
				try {
					result = Long.parseLong(sb.toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return result;
				}

			} catch (IOException e) {
				e.printStackTrace();

			} finally { // 关闭操作
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (result < 0)
				result = 0;

			return result;
		}
	}

}
