/*
 * Collects ping results for one test run and turns them into comma-separated report rows and
 * "$"-separated progress and KPI strings. Rows go into the shared lists TestSettings.detailReport
 * and TestSettings.summaryReport, each tagged after a "|" as a title or content entry. The
 * expected order is: create the title rows first, then call fillDetailRecord for each reply and
 * fillSummary per address, then addDetailReportDetail and the addAbstractReportDetail overloads.
 * The instance lists accumulate until reset empties them.
 */
package com.evrerel.ping.handler;

import android.content.Context;
import android.os.Environment;

import com.chinamobile.ots.weakcover.util.UtilsMethod;
import com.evrerel.ping.PingActivity;
import com.evrerel.ping.model.StatisticsModel;
import com.evrerel.ping.thread.PingTest;
import com.evrerel.ping.util.FileUtilInApk;
import com.evrerel.ping.util.LanguageManager;
import com.evrerel.ping.util.TestSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PingDetailReportInfo extends DetailReportManipulate {

	private PingTest.TestConfigObj testSettingss = null;

	// 概要汇总
	public class summaryTitle {
		public String network = "";
		public String address = "";
		public String delay = "";
	}

	// 详细数据
	public class detailRecord {
		public String time;
		public String address;
		public String size;
		public String ttl;
		public String delay;
	}

	// 摘要信息
	public class abstractRecord {
		public String time;
		public String network;// 网络表述
		public String address;
		public String successRate; // 成功率
		public String packetLossRate;// 丢包率
		public String max; // 最大值
		public String min; // 最小值
		public String avg; // 平均值

		/**
		 * Returns false as soon as any summary field except network is still null; network is not
		 * checked.
		 */
		public boolean isfill() {
			if (time == null || address == null || successRate == null
					|| max == null || min == null || avg == null
					|| packetLossRate == null) {
				return false;
			}

			return true;
		}

		/**
		 * Only the first six fields carry values; the trailing labels are printed with nothing
		 * after them.
		 */
		public String toString() {

			return "time-->" + time + "--address-->" + address
					+ "--successRate-->" + successRate + "--max-->" + max
					+ "--min-->" + min + "--avg-->" + avg + "--gpsCoordinate-->"
					+ "--tacAndPci-->" + "--lacAndCid-->"
					+ "--signalStrength-->" + "--networkStandard-->" + "--sinr-->";
		}

	}

	/**
	 * Grows by one entry per fillSummary call and is emptied only by reset.
	 */
	public List<summaryTitle> msumTitle = new ArrayList<summaryTitle>();

	/**
	 * Holds every reply added since the last reset; addDetailReportDetail emits the whole list, so
	 * records from earlier addresses are emitted again unless reset runs between them.
	 */
	public List<detailRecord> mrecPing = new ArrayList<detailRecord>();

	public PingDetailReportInfo(Context contenta) {
		super(contenta);
	}

	public void reset() {
		msumTitle.clear();
		mrecPing.clear();
	}

	public void flush() {
	}

	/**
	 * Builds a line for each record, but only the copy without line breaks is published, as one
	 * detailContent entry for the whole batch.
	 */
	void flushDetailRecord(List<detailRecord> realRec, FileOutputStream writer) {

		StringBuilder cell = new StringBuilder();

		StringBuilder cellWithoutNet = new StringBuilder();

		for (int i = 0; i < realRec.size(); i++) {
			detailRecord rec = realRec.get(i);
			cell.append(rec.time + "," + rec.address + "," + rec.size + ","
					+ rec.ttl + "," + rec.delay + "," + "\r\n");
			// No separator is added between records, so a batch of several records ends up as one
			// continuous string.
			cellWithoutNet.append(rec.time + "," + rec.address + "," + rec.size
					+ "," + rec.ttl + "," + rec.delay);
		}

		TestSettings.detailReport.add(cellWithoutNet.toString() + "|"
				+ "detailContent");

	}

	public void readDetailFile(long time) {

	}

	public void fillSummary(String address, double minvaluef) {

		summaryTitle sum = new summaryTitle();

		// Keeps the "WIFI" label when the device is on Wi-Fi; any other result is replaced by the
		// mobile network description.
		String property = UtilsMethod
				.getCurrentNetworkUseMethoddispatchNetWorkTypes(mcontext);
		if (!property.equals("WIFI")) {
			property = UtilsMethod.getcurrentNetworkNoWifi(mcontext);
		}
		sum.network = property;
		sum.address = address;
		// The cast truncates, so 23.8 becomes "23ms".
		sum.delay = ((int) minvaluef) + "ms";

		msumTitle.add(sum);
	}

	/** 把当前ping包请求结果的数据添加到报表中 */
	public void fillDetailRecord(String time, String addr, int size, double min,
			double reallatency) {
		// Elapsed time since PingTest.startTime. The division is on a long, so whole seconds are
		// shown: 2500 ms gives 2.
		long progresstime = System.currentTimeMillis() - PingTest.startTime;

		// Progress string fields are: address, current ping count, elapsed seconds, truncated
		// delay and overall ratio, joined by "$".
		PingActivity.obtainProgressKPI = PingTest.pingaddr + "$"
				+ StatisticsModel.pingCurrent + "$"
				+ UtilsMethod.decFormat.format(progresstime / 1000) + "(s)"
				+ "$" + (int) min + "(ms)" + "$" + TestSettings.allRatio
				+ "(%)";

		detailRecord rec = new detailRecord();
		rec.time = time;
		rec.address = addr;
		rec.size = size + "";
		// Both values are truncated to int before storage, so 12.9 is stored as "12".
		rec.delay = ((int) min) + "";
		rec.ttl = (int) reallatency + "";
		mrecPing.add(rec);

	}

	/**
	 * 把当前地址的ping包测试数据添加到详细报表中
	 *
	 * @param filepath
	 *            报表文件路径
	 */
	public void addDetailReportDetail(String filepath) {
		FileOutputStream writer = null;
		try {
			// Append mode creates the file if it is missing and never truncates an existing
			// report.
			writer = new FileOutputStream(filepath, true);

			// An empty batch adds no entry at all, rather than an empty detailContent entry.
			if (mrecPing.size() > 0) {
				flushDetailRecord(mrecPing, writer);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.flush();
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void addAbstractReportDetail(abstractRecord ar, String filepath) {

		// The section KPI puts avg first and omits min and time. Its order differs from the CSV
		// row built in flushAbstractRecord.
		PingActivity.obtainSectionKPI = ar.avg + "$" + ar.address + "$"
				+ ar.successRate + "$" + ar.packetLossRate + "$" + ar.max;
		FileOutputStream writer = null;
		try {
			writer = new FileOutputStream(filepath, true);
			flushAbstractRecord(ar, writer);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.flush();
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	void flushAbstractRecord(abstractRecord ar, FileOutputStream writer) {

		StringBuilder cell = new StringBuilder();

		String adds = "";
		// When the test target is the gateway, the literal "gateway" replaces the resolved address
		// in the row.
		if (PingTest.gateWayAddr.equals("gateway")) {
			adds = "gateway";
		} else {
			adds = ar.address;
		}

		// Column order: time, network, address, success rate, max, min, avg, loss rate, then the
		// two process fields from PingActivity.
		cell.append(ar.time + "," + ar.network + "," + adds + ","
				+ ar.successRate + "," + ar.max + "," + ar.min + "," + ar.avg
				+ "," + ar.packetLossRate + ","
				+ PingActivity.businessProcess + ","
				+ PingActivity.testProcess);

		TestSettings.summaryReport.add(cell.toString() + "|" + "summaryContent");
	}

	/**
	 * 把测试配置参数追加到概要报表中
	 *
	 * @param testConfigObj1
	 * @param filepath
	 */
	public void addAbstractReportDetail(PingTest.TestConfigObj testConfigObj1, String filepath) {

		FileOutputStream writer = null;
		try {
			writer = new FileOutputStream(filepath, true);
			String repeatTimes = LanguageManager.getInstance().getString(
					"repeatTimes");
			String interval = LanguageManager.getInstance().getString(
					"interval");
			String size = LanguageManager.getInstance().getString(
					"packageSize");
			String ttl = LanguageManager.getInstance().getString("ttlSize");
			String timeout = LanguageManager.getInstance().getString("timeout");

			// Each setting becomes a two-column "label,value" line using the localized label text.
			repeatTimes += "," + testConfigObj1.pingCount + "\r\n";
			interval += "," + testConfigObj1.pingInterval + "\r\n";

			size += "," + testConfigObj1.packageSize + "\r\n";

			ttl += "," + testConfigObj1.ttlSize + "\r\n";

			timeout += "," + testConfigObj1.timeout + "\r\n";

			final StringBuilder sb = new StringBuilder("");
			sb.append("\r\n--- Test Scenario ---\r\n");
			sb.append(repeatTimes + interval +size+ ttl + timeout);

			// Added without a "|" tag, unlike the title and content entries.
			TestSettings.summaryReport.add(sb.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {

					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Example: a total of 250.0 over 3 addresses formats to "83.33". With zero addresses,
	 * finalAvrtimes stays null and the string shows "null(ms)".
	 */
	public void setobtainFinalKPI(Double finalAvrtime, int pingaddrsum) {
		String finalAvrtimes = null;
		DecimalFormat df = new DecimalFormat("0.00");
		if (pingaddrsum != 0) {
			finalAvrtimes = df.format(finalAvrtime / pingaddrsum);
		}

		String ps;
		// The zero check avoids dividing by a zero ping count; in that case "0(%)" is reported.
		if (StatisticsModel.pingCurrent != 0) {
			ps = ((StatisticsModel.pingSuccessCount / StatisticsModel.pingCurrent) * 100)
					+ "(%)";
		} else {
			ps = 0 + "(%)";
		}

		PingActivity.obtainFinalKPI = pingaddrsum + "$"
				+ StatisticsModel.pingCurrent + "$" + ps + "$"
				+ finalAvrtimes + "(ms)";

	}

	/**
	 * 创建概要文档的标题
	 *
	 * @return 概要文档的路径
	 */
	public String createAbstractReportTitle() {
		String outputpath = TestSettings.abstractReportFilePath;
		String path = mcontext.getFilesDir().getAbsolutePath() + "/";
		// Fallback target is a hidden file in the app's private files directory, used whenever the
		// configured path cannot be prepared.
		String filename = path + ".ping.summary.csv";

		File fileTemp = new File(outputpath);
		String path_temp = "";
		// The storage root and the file name are stripped to get a relative directory. For
		// example, "/storage/emulated/0/ping/a.csv" under root "/storage/emulated/0" yields
		// "/ping/".
		if (fileTemp.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().toString())) {
			path_temp = outputpath.replace(Environment.getExternalStorageDirectory().toString(), "");
			path_temp = path_temp.replace(fileTemp.getName(), "");
		}

		// The configured path is used only when the helper reports that the directory exists or
		// was created.
		boolean br = FileUtilInApk.createDirIfNotExists(path_temp);
		if (br) {
			filename = outputpath;
		}

		FileOutputStream writer = null;
		try {
			writer = new FileOutputStream(filename, true);

			StringBuilder cell = new StringBuilder();
			String abstractReportTitle = LanguageManager.getInstance()
					.getString("abstractReportTitle");
			String abstractReportTitleWithoutNet = LanguageManager.getInstance().getString("abstractReportTitleWithoutNet");
			// Only the localized title without network columns is published, tagged summaryTitle.
			// The returned path lets callers pass it to the add methods.
			TestSettings.summaryReport.add(abstractReportTitleWithoutNet + "|" + "summaryTitle");
			cell.append(abstractReportTitle + "\r\n");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.flush();
				} catch (IOException e) {
				}

				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
		return filename;
	}

	/**
	 * 创建详细数据文档的标题
	 *
	 * @return 详细数据文档的路径
	 */
	public String createDetailReportTitle() {
		String outputpath = TestSettings.detailReportFilePath;
		String path = mcontext.getFilesDir().getAbsolutePath() + "/";
		String filename = path + ".ping.detail.csv";

		File fileTemp = new File(outputpath);
		String path_temp = "";
		// Uses the same path resolution as createAbstractReportTitle, but with the configured
		// detail path and a hidden detail fallback file.
		if (fileTemp.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().toString())) {
			path_temp = outputpath.replace(Environment.getExternalStorageDirectory().toString(), "");
			path_temp = path_temp.replace(fileTemp.getName(), "");
		}
		boolean br = FileUtilInApk.createDirIfNotExists(path_temp);
		if (br) {
			filename = outputpath;
		}
		FileOutputStream writer = null;
		try {
			writer = new FileOutputStream(filename, true);

			StringBuilder cell = new StringBuilder();
			String detailReportTitle = LanguageManager.getInstance().getString(
					"detailReportTitle");
			detailReportTitle = detailReportTitle + "\r\n";
			String detailReportTitleWithoutNet = LanguageManager.getInstance().getString("detailReportTitleWithoutNet");
			// Tagged detailTitle so consumers of the shared list can tell the header from
			// detailContent rows.
			TestSettings.detailReport.add(detailReportTitleWithoutNet + "|" + "detailTitle");
			cell.append(detailReportTitle);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.flush();
				} catch (IOException e) {
				}

				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
		return filename;
	}
}
