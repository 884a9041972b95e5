/*
 * EngineReportManager samples CPU and RAM load on each writeReportInfo call and writes capacity
 * report rows through a CapacityReportCreator, which it creates on the first call. Two separate
 * sample windows feed the averages. The history lists are averaged into summary rows, and the
 * sample lists into detail rows. Each window is cleared after its own row is written.
 * addShowListNetMsg rewrites display lines by putting a freshly built network status message in
 * place of a marker, and caches each rendered line by key. Both report paths must be set before
 * the first writeReportInfo, because they are read only then.
 */
package com.chinamobile.ots.engine.report;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.weakcover.util.EngineReportStringUtil;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.CellUtil;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.DevicestandbyManager;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots_live_video.util.TrafficStatsUtil;
import com.chinamobile.ots.util.jcommon.DecimalFormatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EngineReportManager {
	/**
	 * Stays true until the first writeReportInfo call has created the report creator and both
	 * report files; every later call reuses them.
	 */
	private boolean firstReport = true;
	private Context context = null;
	private String language = "zh";

	private CapacityReportCreator capacityReportCreator = null;
	/**
	 * Maps a processed display line to its rendered form. Nothing in this class removes entries,
	 * so a key keeps the network message from the first time it was seen.
	 */
	private HashMap<String, String> messageCache = new HashMap<String, String>();
	private float cpuPercent;
	private float ramPercent;
	private boolean summaryHeaderAdded = false;
	/**
	 * The first Wi-Fi message reports zero traffic. Later ones report the difference from
	 * lastWifiFlux, which is updated only while on Wi-Fi.
	 */
	private boolean firstWifiFlux = true;
	private long lastWifiFlux = 0;
	private String detailReportPath = "";
	private String summaryReportPath = "";
	/**
	 * Matches each line's text without its terminator, so joining all matches removes line breaks,
	 * e.g. "a\nb" becomes "ab".
	 */
	private Pattern lineEndPattern = Pattern.compile("(?m)^.*$");
	/**
	 * cpuHistory and ramHistory feed summary averages, and cpuSamples and ramSamples feed detail
	 * averages. Each pair collects every call's value until its own row type is written.
	 */
	private ArrayList<Float> cpuHistory = new ArrayList<Float>();
	private ArrayList<Float> cpuSamples = new ArrayList<Float>();
	private ArrayList<Float> ramHistory = new ArrayList<Float>();
	private ArrayList<Float> ramSamples = new ArrayList<Float>();

	/**
	 * Engine report manager constructor.
	 */
	public EngineReportManager(Context context, String language) {
		this.context = context;
		this.language = language;
	}

	/**
	 * Set the detail report path.
	 */
	public void setDetailReportPath(String path) {
		this.detailReportPath = path;
	}

	/**
	 * Set the summary report path.
	 */
	public void setSummaryReportPath(String path) {
		this.summaryReportPath = path;
	}

	/**
	 * Write detail, summary report info.
	 */
	public void writeReportInfo(List<String> detailList,
			List<String> summaryList, CaseObject caseInfo) {
		try {
			// A reading such as "12.5%" becomes 12.5. If reading or parsing fails, cpuPercent
			// keeps its previous value (0 before any success), and that value is still added to
			// the lists.
			cpuPercent = Float.parseFloat(EnvironmentInfo.getInstance().getDeviceInfo().getCpuPercent().replace(
					"%", ""));
		} catch (Exception e) {
			// keep the previous value
		}
		cpuHistory.add(cpuPercent);
		cpuSamples.add(cpuPercent);
		// Multiplying before dividing keeps this as a float percentage, e.g. 1500 occupied of 3000
		// total gives 150000 / 3000 = 50.0.
		ramPercent = (float) (DeviceInfoUtil.getOccupyRAMMemory(context) * 100L)
				/ DeviceInfoUtil.getTotalRAMMemory();
		ramHistory.add(ramPercent);
		ramSamples.add(ramPercent);

		/**
		 * Create CapacityReportCreator and the detail and summary reports
		 */
		if (firstReport) {
			// Uses the paths as they are now, so setDetailReportPath or setSummaryReportPath
			// called after this point does not change the files.
			capacityReportCreator = new CapacityReportCreator(context,
					caseInfo.getAppID());
			capacityReportCreator.createDetailReport(detailReportPath);
			capacityReportCreator.createSummaryReport(summaryReportPath);
			// summaryHeaderAdded is assigned only here. If it is false, the check below calls
			// addSummaryHeader again before each summary row.
			summaryHeaderAdded = capacityReportCreator.addSummaryHeader();
			// The MOS detail header is added only when the task item name contains "MOS",
			// case-sensitive.
			if (caseInfo.getCaseItem().getTaskitemname().contains("MOS")) {
				capacityReportCreator.fillDetailMosHeader();
			}
			firstReport = false;
		}

		// Add summary report infos
		if (summaryList != null && summaryList.size() > 0) {
			if (!summaryHeaderAdded) {
				capacityReportCreator.addSummaryHeader();
			}
			// The averages cover every call since the previous summary row, including this one.
			// For example, CPU values 10, 20 and 30 give a mean of 20 before format2 formatting.
			capacityReportCreator.addSummaryReportInfo(summaryList,
					averageOf(cpuHistory), averageOf(ramHistory));
			// Clearing starts a new summary window and leaves the detail window untouched.
			cpuHistory.clear();
			ramHistory.clear();

		}

		// Add detail report infos
		if (detailList != null && detailList.size() > 0) {
			// Because of these samples, the lists passed to averageOf are never empty here, since
			// the current call has already added its values.
			capacityReportCreator.addDetaiReportInfo(detailList,
					caseInfo.getCaseItem().getTaskitemname(),
					averageOf(cpuSamples), averageOf(ramSamples));
			cpuSamples.clear();
			ramSamples.clear();
		}
	}

	/**
	 * Get the messages displayed interface, at the end of the line add the
	 * required string network status information.
	 */
	public List<String> addShowListNetMsg(List<String> showList,
			String taskName, String port) {
		// The input is copied, so showList is not modified. Empty lines are skipped. A new key can
		// add two lines to the result, while a cached key adds one.
		List<String> result = new ArrayList<String>();
		List<String> netInfoList = new ArrayList<String>(showList);

		// The message is built once per call, even if every line turns out to be cached, and
		// building it advances the Wi-Fi traffic baseline.
		String netMsg = buildNetworkMessage(context);
		// add show list net msg
		for (String info : netInfoList) {
			if (TextUtils.isEmpty(info)) {
				continue;
			}
			// Any case of "|detailContent" is renamed to the marker that the network message later
			// replaces.
			info = info.replaceAll("(?i)\\|detailContent",
					"|showNetworkMessageEnd");
			String key = "";
			Matcher lineEndmatcher = lineEndPattern.matcher(info);
			// Lines without "|result" lose their line breaks. Result lines containing
			// "(midnetmsg)" get current cell info there, so a change in cell details yields a new
			// key. Other result lines are used as they are.
			if (!info.contains("|result")) {
				while (lineEndmatcher.find()) {
					key += lineEndmatcher.group();
				}
			} else if (info.contains("(midnetmsg)")) {
				key = info.replace("(midnetmsg)", buildCellInfo());
			} else {
				key = info;
			}
			// A hit returns the rendered line stored earlier, with the old network message rather
			// than netMsg.
			if (messageCache.containsKey(key)) {
				result.add(messageCache.get(key));
			} else {
				// For a new key carrying one of these markers, the unrendered key is added before
				// its rendered value.
				if (key.contains("|result") || key.contains("|kpi")
						|| key.contains("|progress")) {
					result.add(key);
				}
				// quoteReplacement keeps any "$" or "\" in netMsg literal instead of treating them
				// as group references.
				String value = key.replaceAll("(?i)\\|showNetworkMessageEnd", Matcher.quoteReplacement(netMsg));
				messageCache.put(key, value);
				result.add(value);
			}
		}
		return result;
	}

	/**
	 * Building MidNetMsg
	 * 1.current band cell info
	 * 2.current band type
	 * 3.current band signal level
	 * 4.current band sinr info
	 */
	private String buildCellInfo() {
		// Returns "" when environment or network info is missing. Otherwise it returns four lines:
		// cell, type, signal and SINR for the in-use type. LTE shows tac/pci and a SINR, while 2G
		// and 3G show lac/cid and "--" for SINR. Any other type, or missing per-type info, leaves
		// every field "--".
		StringBuilder strInfo = new StringBuilder();
		EnvironmentInfo deviceInfo = EnvironmentInfo.getInstance();
		if(deviceInfo == null){
			return "";
		}
		DevicestandbyManager.NetworkInfo netInfo = deviceInfo.getNetworkInfo();
		if(netInfo == null){
			return "";
		}
		String netWorkType = "--";
		String cell = "--";
		String signal = "--";
		String sinr = "--";
		String current = NetworkUtil.getCurrentInUseNetworkType(context);
		if(current.equals("2G")){
			if(netInfo != null && netInfo.gsmNetworkInfo != null){
				cell = EngineReportStringUtil.na_Unknown2Line(netInfo.gsmNetworkInfo.lac) + "/"
						+ EngineReportStringUtil.na_Unknown2Line(netInfo.gsmNetworkInfo.cid);
				netWorkType = EngineReportStringUtil.na_Unknown2Line(netInfo.gsmNetworkInfo.networkType);
				signal = EngineReportStringUtil.na_Unknown2Line(netInfo.gsmNetworkInfo.signal);
				sinr = "--";
			}
		}else if(current.equals("3G")){
			if(netInfo != null && netInfo.g3NetworkInfo != null){
				cell = EngineReportStringUtil.na_Unknown2Line(netInfo.g3NetworkInfo.lac) + "/"
						+ EngineReportStringUtil.na_Unknown2Line(netInfo.g3NetworkInfo.cid);
				netWorkType = EngineReportStringUtil.na_Unknown2Line(netInfo.g3NetworkInfo.networkType);
				signal = EngineReportStringUtil.na_Unknown2Line(netInfo.g3NetworkInfo.signal);
				sinr = "--";
			}
		}else if(current.equals("LTE")){
			if(netInfo != null && netInfo.letNetworkInfo != null){
				cell = EngineReportStringUtil.na_Unknown2Line(netInfo.letNetworkInfo.tac) + "/"
						+ EngineReportStringUtil.na_Unknown2Line(netInfo.letNetworkInfo.pci);
				netWorkType = EngineReportStringUtil.na_Unknown2Line(netInfo.letNetworkInfo.networkType);
				signal = EngineReportStringUtil.na_Unknown2Line(netInfo.letNetworkInfo.signal);
				sinr = EngineReportStringUtil.na_Unknown2Line(netInfo.letNetworkInfo.sinr);
			}
		}
		// Every language value other than "en" gets the Chinese labels.
		if ("en".equals(language)) {
			strInfo.append("Network Cell:").append(cell).append("\n")
					.append("Network Type:").append(netWorkType).append("\n")
					.append("Network Signal Strength(dBm):").append(signal).append("\n")
					.append("SINR(dB):").append(sinr);
		} else {
			strInfo.append("小区信息:").append(cell).append("\n")
					.append("网络制式:").append(netWorkType).append("\n")
					.append("信号强度(dBm):").append(signal).append("\n")
					.append("SINR(dB):").append(sinr);
		}
		return strInfo.toString();
	}

	/**
	 * Building network status information
	 */
	private String buildNetworkMessage(Context context) {
		// Returns "" if environment or network info is missing. Otherwise it returns a newline
		// followed by one Wi-Fi line, one or two cellular lines, or nothing when the in-use type
		// is none of LTE, 2G or 3G.
		String tmp = "";
		String currentNetwork = NetworkUtil.getCurrentNetwork(context);
		StringBuilder strInfo = new StringBuilder();
		EnvironmentInfo deviceInfo = EnvironmentInfo.getInstance();
		if (deviceInfo == null) {
			return "";
		}
		DevicestandbyManager.NetworkInfo netInfo = deviceInfo.getNetworkInfo();
		if (netInfo == null){
			return "";
		}
		if ("WIFI".equals(currentNetwork)) {
			String wifiName = NetworkUtil.getWifiSSID(context);
			String signal = NetworkUtil.getWifiSingal(context);
			long currentFlux = TrafficStatsUtil.getWifiFlux();
			long flux = 0;
			// For example, the first Wi-Fi call stores a reading of 5000 and reports 0. A next
			// reading of 7048 reports 2048 bytes, formatted by Formatter.formatFileSize.
			if (firstWifiFlux) {
				firstWifiFlux = false;
				flux = 0;
			} else {
				flux = currentFlux - lastWifiFlux;
			}
			lastWifiFlux = currentFlux;
			tmp = "WIFI Network:" + wifiName + "," + "WIFI Signal:"
					+ signal + "dBm" + "," + "WIFI Traffic:"
					+ Formatter.formatFileSize(context, flux);
		} else {
			// cellular network message
			String netWorkType = "";
			String isLetorG = "";
			String isTorR = "";
			netWorkType = NetworkUtil.getNetWorkTypes(context,
					SIMUtil.getOperatorInfo(context));
			// In dual standby the second network is always labelled "2G" and shown with lac/cid.
			String netWorkType1 = "2G";
			// Each CellUtil value goes through splitString first, so a "key=value" reading keeps
			// only its value.
			isLetorG = EngineReportStringUtil.na_Unknown2Line(splitString(CellUtil.getLac(context)))
					+ "/" + EngineReportStringUtil.na_Unknown2Line(splitString(CellUtil.getCid(context)));
			isTorR = EngineReportStringUtil.na_Unknown2Line(splitString(CellUtil.getTac(context))) + "/"
					+ EngineReportStringUtil.na_Unknown2Line(splitString(CellUtil.getPci(context)));

			String network = NetworkUtil.getCurrentInUseNetworkType(context);
			/**
			 * Judgments using what kind of dual standby network
			 */
			String unit = "dBm";
			// Dual standby with LTE in use produces two lines, one for LTE and one for 2G. With 2G
			// or 3G in use it produces the same single line as the non-dual case. Empty signals
			// show "--".
			if (netInfo.isDualStandby()) {
				if ("LTE".equals(network)) {
					tmp = "Network(1):" + netWorkType + "," + "Cell:"
							+ isTorR + "," + "RSRP:"
							+ (TextUtils.isEmpty(netInfo.letNetworkInfo.signal)?("--"):(netInfo.letNetworkInfo.signal))
							+ unit + "," + "SINR:"
							+ netInfo.letNetworkInfo.sinr + "\n"
							+ "Network(2):" + netWorkType1 + "," + "Cell:"
							+ isLetorG + "," + "Rxlev:"
							+ (TextUtils.isEmpty(netInfo.gsmNetworkInfo.signal)?("--"):(netInfo.gsmNetworkInfo.signal)) + unit;
				} else if ("2G".equals(network)) {
					tmp = "Network:" + netWorkType + "," + "Cell:"
							+ isLetorG + "," + "Rxlev:" + (TextUtils.isEmpty(netInfo.gsmNetworkInfo.signal)?("--"):(netInfo.gsmNetworkInfo.signal)) + unit;
				} else if ("3G".equals(network)) {
					tmp = "Network:" + netWorkType + "," + "Cell:" + isLetorG
							+ "," + "RSCP:" + (TextUtils.isEmpty(netInfo.g3NetworkInfo.signal)?("--"):(netInfo.g3NetworkInfo.signal))
							+ unit;
				}
			} else {
				if ("LTE".equals(network)) {
					tmp = "Network:" + netWorkType + "," + "Cell:" + isTorR
							+ "," + "RSRP:" + (TextUtils.isEmpty(netInfo.letNetworkInfo.signal)?("--"):(netInfo.letNetworkInfo.signal))
							+ unit + "," + "SINR:"
							+ netInfo.letNetworkInfo.sinr;
				} else if ("2G".equals(network)) {
					tmp = "Network:" + netWorkType + "," + "Cell:" + isLetorG
							+ "," + "Rxlev:" + (TextUtils.isEmpty(netInfo.gsmNetworkInfo.signal)?("--"):(netInfo.gsmNetworkInfo.signal))
							+ unit;
				} else if ("3G".equals(network)) {
					tmp = "Network:" + netWorkType + "," + "Cell:" + isLetorG
							+ "," + "RSCP:" + (TextUtils.isEmpty(netInfo.g3NetworkInfo.signal)?("--"):(netInfo.g3NetworkInfo.signal))
							+ unit;
				}
			}
		}
		strInfo.append("\n").append(tmp);
		return strInfo.toString();
	}

	/**
	 * Returns the text between the first and second "=", e.g. "lac=1234" gives "1234" and "a=b=c"
	 * gives "b". Input without "=" is returned unchanged.
	 */
	public String splitString(String info) {
		String[] values = info.split("=");
		if (info.contains("=")) {
			return values[1];
		} else {
			return info;
		}
	}

	/**
	 * Returns "" for a null or empty list. Otherwise it returns the arithmetic mean formatted by
	 * DecimalFormatUtil.format2.
	 */
	private String averageOf(List<Float> list) {
		if (list == null || list.isEmpty()) {
			return "";
		}
		float total = 0;
		for (float i : list) {
			total += i;
		}
		return DecimalFormatUtil.format2(total / list.size());
	}
}
