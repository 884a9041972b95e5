/*
 * Runs traceroute against a list of targets and turns each hop line into localized status
 * messages, detail and summary report rows and KPI strings for the plugin host. setup4test builds
 * a RouteConfiguration from the Bundle, either a manual IP list or JSON task parameters.
 * executeTest walks every target on a background thread through the native startT/runT/stopT
 * calls. The host then polls checkStatus2, isTestFinish and the obtain* methods. The worker thread
 * and these callers share the instance fields and the static Constance report lists, so setup4test
 * must run before executeTest and teardown4test after it.
 */
package com.evrerel.ots.plugin.traceroute;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.chinamobile.ots.nativemethod.OTSCapacityNativeMethod;
import com.chinamobile.ots.plugin.IPlugin;
import com.evrerel.ots.plugin.domain.RouteConfiguration;
import com.evrerel.ots.plugin.traceroute.report.CreateReportInfo;
import com.evrerel.ots.plugin.traceroute.report.ReportInfo;
import com.chinamobile.ots.weakcover.util.FileUtil;
import com.chinamobile.ots.weakcover.util.UtilsMethod;
import com.evrerel.ots.plugin.traceroute.utils.LanguageManager;
import com.evrerel.ots.plugin.traceroute.utils.ServiceGetRemoteurlInterface;
import com.evrerel.ots.plugin.traceroute.utils.ServiceGetRemoteurlThread;
import com.evrerel.ots.plugin.traceroute.utils.TRouteURLInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OTSTraceRoutePlug implements IPlugin {
	private OTSCapacityNativeMethod nativeMethod = null;
	/**
	 * Localized progress lines appended by setup and the worker thread; checkStatus2 returns this
	 * same list object.
	 */
	private List<String> status = null;
	/**
	 * Value reported by isTestFinish; set by the worker when it ends or when it sees a stop
	 * request, and set at once when setup fails.
	 */
	private boolean isFinish = false;
	
	private long startTestTime;
	private long endTestTime;


	/**
	 * Keeps the per-target read loop going; cleared on stop, on a null or final line and on native
	 * errors, then set back to true after each target.
	 */
	private boolean flag = true;
	/**
	 * Number of lines read from runT for the current target, reset before each target.
	 */
	private int successCount;
	private String result_successRate;
	/**
	 * Stop request from stopTask, checked between targets, inside the read loop and while waiting
	 * for a remote URL.
	 */
	private boolean isTestFinish = false;
	private String target_ip = "";
	private RouteConfiguration routeConfiguration;
	private String remoteDownloadUrl = "";
	
	private String OTSLanguageCode;
	
	/**
	 * Static status codes copied into each summary ReportInfo; they keep their last value across
	 * targets and instances.
	 */
	public static String businessProcess = "";
	public static String testProcess = "";

	// report
	private List<String> tempDetailReport;
	private List<String> tempSummaryReport;
	
	private String sectionKpiStr;
	private String finalKpiStr;
	private String progressKpiStr;

	@Override
	public String setup4test(Context context, Bundle bundle) {
		nativeMethod = new OTSCapacityNativeMethod();
		status = new ArrayList<String>();
		Constance.detailReport = new CopyOnWriteArrayList<String>();
		Constance.summaryReport = new CopyOnWriteArrayList<String>();
		tempDetailReport = new ArrayList<String>();
		tempSummaryReport = new ArrayList<String>();

		routeConfiguration = initData(bundle);
		
		String testResult = "";
		if (routeConfiguration != null) {
			isFinish = false;
			flag = true;
			successCount = 0;
			status.add(getPPString("config_read_success"));
			testResult = "success";
		} else {
			businessProcess = "200";
			testProcess = "2302";
			isFinish = true;
			flag = false;
			testResult = "fail";
		}
		

		return testResult;
	}

	/**
	 * Initializes LanguageManager with the host's language code first, because every getPPString
	 * call depends on it.
	 */
	private RouteConfiguration initData(Bundle bundle) {
		RouteConfiguration routeConfiguration;
		OTSLanguageCode = bundle.getString("OTSLanguageCode");
		LanguageManager.getInstance().init(OTSTraceRoutePlug.class, OTSLanguageCode);
		if (bundle.getBoolean("isManual")) {
			routeConfiguration = resolveManualBundle(bundle);
		} else {
			routeConfiguration = resolveAutoBundle(bundle);
		}
		return routeConfiguration;
	}

	/**
	 * Manual mode: uses the bundle's IP list, or the default host if it is empty, with maxHop 30,
	 * a 1 ms interval and timeout/repeat defaulting to 1.
	 */
	private RouteConfiguration resolveManualBundle(Bundle bundle) {
		String timeout;
		String maxHop = "30";
		int taskinterval = 1;
		ArrayList<String> ipLists = bundle.getStringArrayList("ip");
		if (ipLists.isEmpty()) {
			ipLists.add(Constance.defaultHost);
		}
		timeout = "" + bundle.getInt("timeout", 1);
		int repeat = bundle.getInt("repeat", 1);
		return createRouteConfig(timeout, ipLists, repeat, maxHop, taskinterval);
	}

	/**
	 * Auto mode: reads the JSON from the file at taskItemParamPath, or else from the inline
	 * taskItemParam string; any key missing from taskitempara keeps its default (timeout "1",
	 * metric "30", interval 0, internal mode).
	 */
	private RouteConfiguration resolveAutoBundle(Bundle bundle) {
		String timeout = "1";
		String maxHop = "30";
		int taskinterval = 0;
		String ipFileName = null;
		JSONObject obj = null;
		JSONObject paraObj = null;
		boolean isExtTraceRoute = false;

		String caseRoot = null;
		String caseParamPath = null;
		String caseParam;
		caseParamPath = bundle.getString("taskItemParamPath");
		if (TextUtils.isEmpty(caseParamPath)) {
			caseParam = bundle.getString("taskItemParam");
		} else {
			caseParam = FileUtil.ReadFile(new File(caseParamPath));
		}

		
		try {
			obj =  new JSONObject(caseParam);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// If the JSON cannot be parsed, obj stays null and every default is kept.
		if (obj != null) {
			try {
				paraObj = obj.getJSONObject("taskitempara");
			} catch (JSONException e) {
				paraObj = new JSONObject();
				
			}
			
			try {
				ipFileName = paraObj.getString("filename");
			} catch (JSONException e) {
				
			}
			try {
				timeout = paraObj.getString("timeout");
			} catch (JSONException e) {
				
			}
			try {
				maxHop = paraObj.getString("metric");
			} catch (JSONException e) {
				
			}
			// 判断是外网模式还是内网模式：true 是外网模式，false 是内网模式
			try {
				isExtTraceRoute = paraObj.getBoolean("isExtTraceRoute");
			} catch (JSONException e) {
				
			}

			try {
				taskinterval  = paraObj.getInt("taskinterval");
			} catch (JSONException e) {
				
			}
		}

		ArrayList<String> ipLists = new ArrayList<String>();
		ArrayList<String> url0tempList = new ArrayList<String>();
		JSONArray urlJSON;
		if (isExtTraceRoute) {
			try {
				urlJSON = paraObj.getJSONArray("addr");
				ArrayList<TRouteURLInfo> urlList = parseJsonTR(urlJSON);
				for (int j = 0; urlList != null && j < urlList.size(); j++) {
					TRouteURLInfo info = urlList.get(j);
					url0tempList.add(info.getUrl0());
					for (int i = 0; i < info.getUrlList().size(); i++) {
						String urlStr = info.getUrlList().get(i);
						ipLists.add(urlStr + "$" + j);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if (!(ipFileName == null || ipFileName.equals(""))) {

				// The IP file is resolved next to the parameter file, e.g.
				// "/sdcard/case/param.json" gives "/sdcard/case/" + filename; with no path the
				// filename is used as is.
				caseRoot = TextUtils.isEmpty(caseParamPath) ? "" : caseParamPath.substring(0, caseParamPath.lastIndexOf("/") + 1);
				ipLists = readIPList(caseRoot, ipFileName);

			}
		}
	

		
		// Falls back to the default host; in external mode it also gets its own url0s slot so that
		// its "$index" suffix points at it.
		if (ipLists.isEmpty()) {
			url0tempList.add(Constance.defaultHost);
			ipLists.add(isExtTraceRoute ? Constance.defaultHost + "$" + (url0tempList.size() - 1) : Constance.defaultHost);
		}

		return isExtTraceRoute ? createRouteConfigExt(timeout, ipLists, 1, maxHop, taskinterval, isExtTraceRoute,
				url0tempList) : createRouteConfig(timeout, ipLists, 1, maxHop, taskinterval);
	}

	/**
	 * Returns null for a missing or empty array. Within one object the values of every key are
	 * collected into a single list, and url0 is the last key the iterator visits.
	 */
	private ArrayList<TRouteURLInfo> parseJsonTR(JSONArray array) {
		ArrayList<TRouteURLInfo> urlInfoList = null;
		if (array == null || array.length() == 0) {
			return null;
		}

		urlInfoList = new ArrayList<TRouteURLInfo>();
		try {
			for (int i = 0; i < array.length(); i++) {
				TRouteURLInfo urlInfo = new TRouteURLInfo();
				ArrayList<String> l = new ArrayList<String>();
				JSONObject temp = (JSONObject) array.get(i);
				Iterator<?> iteratorout = temp.keys();
				while (iteratorout.hasNext()) {
					String keyout = (String) iteratorout.next();
					JSONArray j = temp.getJSONArray(keyout);
					for (int k = 0; k < j.length(); k++) {
						l.add(j.get(k).toString());
					}
					urlInfo.setUrl0(keyout);
					urlInfo.setUrlList(l);
				}
				urlInfoList.add(urlInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return urlInfoList;

	}

	private RouteConfiguration createRouteConfig(String timeout, ArrayList<String> ipLists, int repeat, String maxHop,
			int taskinterval) {
		RouteConfiguration routeConfig = new RouteConfiguration();
		routeConfig.setTimeOut(timeout);
		routeConfig.setUrl(ipLists);
		routeConfig.setRepeat(repeat);
		routeConfig.setMaxHop(maxHop);
		routeConfig.setTaskinterval(taskinterval);
		return routeConfig;
	}

	private RouteConfiguration createRouteConfigExt(String timeout, ArrayList<String> ipLists, int repeat,
			String maxHop, int taskinterval, boolean isExtTraceRoute, ArrayList<String> url0tempList) {
		RouteConfiguration routeConfig = new RouteConfiguration();
		routeConfig.setTimeOut(timeout);
		routeConfig.setUrl(ipLists);
		routeConfig.setRepeat(repeat);
		routeConfig.setMaxHop(maxHop);
		routeConfig.setTaskinterval(taskinterval);
		routeConfig.setExtTraceRoute(isExtTraceRoute);
		routeConfig.setUrl0s(url0tempList);
		return routeConfig;
	}

	/**
	 * Each line of the file becomes one entry, blank lines included; on an I/O error the lines
	 * read so far are returned.
	 */
	private ArrayList<String> readIPList(String caseRoot, String ipFileName) {
		ArrayList<String> ips = new ArrayList<String>();
		FileReader reader = null;
		BufferedReader br = null;
		String pathString = null;
		try {
			reader = new FileReader(caseRoot + ipFileName);
			br = new BufferedReader(reader);
			while ((pathString = br.readLine()) != null) {
				ips.add(pathString);
			}
			br.close();
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ips;
	}

	@Override
	public void executeTest() {
		new Execute2Thread().start();
	}

	@Override
	public void stopTask() {
		isTestFinish = true;
		flag = false;
	}

	@Override
	public List<String> checkStatus2() {
		return status;
	}

	@Override
	public boolean isTestFinish() {
		return isFinish;
	}

	@Override
	public void teardown4test() {
		nativeMethod = null;
		status = null;
		CreateReportInfo.reset();
	}
	

	/**
	 * Returns null in auto mode; in manual mode reads "ip" from the nested taskItemParam bundle.
	 */
	private TraceRouteParam parseParamBundle(Bundle bundle) {
		boolean isAutoTest = bundle.getBoolean("taskItemAutoTest");
		return !isAutoTest ? parseParamForManual(bundle) : null;
	}

	private TraceRouteParam parseParamForManual(Bundle bundle) {
		Bundle params = bundle.getBundle("taskItemParam");
		TraceRouteParam param = new TraceRouteParam();
		String ipAddress = params.getString("ip");
		param.setIp(ipAddress);

		return param;
	}

	/**
	 * Passes traceroute, -w, the timeout, the host and the max hop count to the native layer; the
	 * caller treats a return of -1 as a failed start.
	 */
	private int startTraceRoute(RouteConfiguration param, String ip) {
		return nativeMethod.startT("traceroute", "-w", param.getTimeOut() + "", ip, param.getMaxHop());
	}
	
	/**
	 * Starts the remote-URL lookup; the callback stores the result in remoteDownloadUrl, which the
	 * worker polls every 100 ms, and "failed" sends the worker to the default host.
	 */
	class CustomThread implements ServiceGetRemoteurlInterface {
		private void getRemoteUrl(String addre){
			ServiceGetRemoteurlThread RemoteurlThread=new ServiceGetRemoteurlThread(addre,this);
			RemoteurlThread.start();
		}
		@Override
		public void remoteUrlDownResult(String remoteurl) {
			remoteDownloadUrl = remoteurl;
		}
		
	}
	
	
	
	/**
	 * Worker that handles targets in order: it resolves the host, starts native traceroute, reads
	 * hop lines until a final line, and writes reports and KPIs for each target.
	 */
	private class Execute2Thread extends Thread {
	private String Ipurl;
	private ArrayList<String> TRChildList = new ArrayList<String>();
		@Override
		public void run() {
			super.run();
			String resIP = "";
			int Dnscount = 0;
			// Set once for the whole run, so every duration and KPI time is counted from the start
			// of the first target.
			startTestTime = System.currentTimeMillis();
			CreateReportInfo.createReportHeader();

			// A single ReportInfo is reused for all targets, and its fields are overwritten before
			// each addSummaryReport.
			ReportInfo reportInfo = new ReportInfo();
			
			for (int i = 0; i < routeConfiguration.getUrl().size(); i++) {

				if (isTestFinish) {
					isFinish = true;
					break;
				}
				try {
					Thread.sleep(routeConfiguration.getTaskinterval());
				} catch (Exception e) {
				}
				 int timeout = 0;
				 successCount = 0;
				 TRChildList.clear();
                 
				// 1、外网模式
				if (routeConfiguration.isExtTraceRoute()) {
					// In external mode the "$group" suffix is cut off to get the address to probe.
					target_ip = routeConfiguration.getUrl().get(i).substring(0,routeConfiguration.getUrl().get(i).indexOf("$")).trim();
				} else {
					target_ip = routeConfiguration.getUrl().get(i);
				}
				if (target_ip.toLowerCase().contains("getctphttpurl")) {
					CustomThread cust = new CustomThread();
					remoteDownloadUrl = "";
					cust.getRemoteUrl(target_ip);
					while (remoteDownloadUrl == null && !isTestFinish || remoteDownloadUrl.equals("") && !isTestFinish) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if ("failed".equals(remoteDownloadUrl)) {
						status.add(getPPString("yi_wjxzljhqsb"));
						target_ip = Constance.defaultHost;
					} else {
						target_ip = remoteDownloadUrl;
						status.add(getPPString("yi_log_8", remoteDownloadUrl));
					}
				}

				// -------对外网模式下的 Ipurl重新赋值-------
				try {
					if (routeConfiguration.isExtTraceRoute()) {

						// Dnscount follows the group index by stepping up one when the suffix
						// changes, e.g. suffixes 0,0,1 give url0s[0], url0s[0], url0s[1].
						int count1 = Integer.parseInt(routeConfiguration.getUrl().get(i)
								.substring(routeConfiguration.getUrl().get(i).indexOf("$") + 1));
					
						if (Dnscount == count1) {
							Ipurl = routeConfiguration.getUrl0s().get(Dnscount);
						} else {
							Dnscount++;
							Ipurl = routeConfiguration.getUrl0s().get(Dnscount);
						}

					} else {
						Ipurl =  target_ip;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				

				// Placeholder targets get a failure summary row and are skipped without running
				// traceroute.
				if (target_ip.contains("--") || target_ip.contains("N/A")) {
					Constance.summaryReport.add(UtilsMethod.sdFormat.format(new Date()) + "," + target_ip + "," + "--"
							+ "," + "--" + "," + "--" + "," + "--" + "," + "--" + "," + "失败" + "," + "-330" + "," + "200"+ "|summaryContent");
					continue;
				} else {
					try {
						// 从 URL 中取出主机名
						if (target_ip.toLowerCase().contains("http://") || target_ip.toLowerCase().contains("https://")) {
							target_ip = target_ip.split("/")[2];
						} else {
							if (target_ip.contains("/")) {
								target_ip = target_ip.split("/")[0];
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}

					int startRoutRe = -1;
					try {
						startRoutRe = startTraceRoute(routeConfiguration, target_ip.trim());
					} catch (Exception e) {
						businessProcess = "1110";
						testProcess = "200";
						startRoutRe = -1;
						e.printStackTrace();
					}


					if (startRoutRe != -1) {
						status.add(getPPString("execute_dns_traceroute", i + 1));

						while (flag && !isTestFinish) {
							String res = null;
							try {
								res = nativeMethod.runT();
							} catch (Exception e) {
								e.printStackTrace();
								businessProcess = "1120";
								testProcess = "200";
								flag = false;
								break;
							}
							successCount++;
							routeConfiguration.setRepeat(successCount);
							status.add(getPPString("traceroute_back", successCount, res));
							
							if (CreateReportInfo.pasreTraceRouteIp(res) != null) {
								if (routeConfiguration.getUrl() != null) {
									progressKpiStr = routeConfiguration.getUrl().get(i) + "$" + CreateReportInfo.pasreTraceRouteIp(res).getTraceRouteIp() + "$"
											+ successCount + "$" + (System.currentTimeMillis() - startTestTime) + "(ms)";	    
								}
							}
	
							if (res != null && !res.contains("*")) {
								String[] TraceRouteIps = res.split("\\s");
								List<String> TraceRouteInfoList = new ArrayList<String>();
								for (String s : TraceRouteIps) {
									s = s.trim();
									if (!"".equals(s)) {
										TraceRouteInfoList.add(s);
									}
								}
								if (TraceRouteInfoList.size() >= 2) {
									resIP = TraceRouteInfoList.get(1).replace(":", "").trim();
								}
							} else {
								// Lines containing "*" or null count as timed-out hops; a null
								// line also marks the target as failed and ends the read loop.
								if (res == null) {
									businessProcess = "1120";
									testProcess = "200";
									reportInfo.setSuccess(false);
									reportInfo.setTarget_ip(obtainTargetIP(target_ip));
								}
								resIP = "* * * *";
								timeout++;
							}

							if (resIP != null && !"".equals(resIP)) {
								TRChildList.add(resIP);
							}

							if (res == null) {
								flag = false;
								break;
							}

							// A line containing "ok" ends the target: the last space-separated
							// token longer than five characters and free of "/" becomes the
							// reported target IP.
							if (res != null && res.contains("ok")) {
								res = res.split("\n")[0];
								//detail
								CreateReportInfo.addDetailReport(UtilsMethod.sdFormat.format(new Date()), routeConfiguration.getUrl().get(i), res);
								String[] split = res.split(" ");
								for (int k = 0; k < split.length; k++) {
									if (split[k].length() > 5) {
										if (!split[k].contains("/")) {
											target_ip = split[k];
										}
									}
								}
								reportInfo.setTarget_ip(target_ip);
								reportInfo.setSuccess(true);
								businessProcess = "200";
								testProcess = "200";
								if (nativeMethod != null) {
									flag = false;
									break;
								}
								continue;
							}

							CreateReportInfo.addDetailReport(UtilsMethod.sdFormat.format(new Date()), target_ip,
									res);

						}

						try {
							// Repeat was set to successCount in the loop, so this is 100% when any
							// line was read; with zero lines the division throws and "0%" is used.
							result_successRate = ((successCount / routeConfiguration.getRepeat()) * 100) + "%";
						} catch (Exception e) {
							result_successRate = "0%";
						}
						try {
							nativeMethod.stopT();
						} catch (Exception e) {
							e.printStackTrace();
						}
						flag = true;
						endTestTime = System.currentTimeMillis();
						status.add(getPPString("result_of_route", routeConfiguration.getRepeat(), result_successRate, Ipurl,
								(endTestTime - startTestTime), routeConfiguration.getTimeOut())+"|result");
						
						sectionKpiStr = routeConfiguration.getUrl().get(i) + "$" + Ipurl + "$"
								+ successCount + "$" + (endTestTime - startTestTime) + "(ms)";

						//----report-------
						reportInfo.setTime(UtilsMethod.sdFormat.format(new Date()));
						reportInfo.setAddress(Ipurl);
						reportInfo.setJumpTimes(successCount);
						reportInfo.setDuration(endTestTime - startTestTime);
						reportInfo.setTarget_ips(TRChildList);
						// Reported timeout is the number of timed-out hops multiplied by four.
						reportInfo.setTimeOut(4*timeout);
						reportInfo.setBusinessProcess(businessProcess);
						reportInfo.setTestProcess(testProcess);
						//----report-------

						// 提取单个url 的kpi
						finalKpiStr = routeConfiguration.getUrl().get(i) + "$" + Ipurl + "$"
								+ successCount + "$" + (endTestTime - startTestTime) + "(ms)";
						
						CreateReportInfo.addSummaryReport(reportInfo);
						
					} else {
						// Native start failed: a failure summary row is written using the
						// ping-resolved IP, and N/A is recorded as the only hop.
						status.add(getPPString("traceRoute_error", i + 1));
						Constance.summaryReport.add(UtilsMethod.sdFormat.format(new Date()) + "," + Ipurl + ","
								+ obtainTargetIP(target_ip) + "," + "--" + "," + "--" + "," + "--" + "," + "--" + ","
								+ "失败" + "," + "1110" + "," + "200"+ "|summaryContent");
						
						TRChildList.add("N/A");
						nativeMethod.stopT();
					}

				}
			}
			isFinish = true;
		}

		// 通过 ping 的第一行输出解析目标 IP
		private String obtainTargetIP(String ipurl2) {
			// Returns "" for an empty host or one starting with "-", so that it is never passed to
			// ping as if it were an option.
			String host = ipurl2 == null ? "" : ipurl2.trim();
			String line="";
			if (host.length() == 0 || host.startsWith("-")) {
				return line;
			}
			String[] cmd = new String[] { "ping", "-c", "1", host };
			try {
				Process process = Runtime.getRuntime().exec(cmd);
				BufferedReader read = new BufferedReader(new InputStreamReader(
						process.getInputStream()));
				line = read.readLine();
				line = line.substring(line.indexOf("(")+1, line.indexOf(")")).trim();
				if (process != null) {
					process.destroy();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return line;
			}
			return line;
		}

		
	}
	
	@Override
	public List<String> obtainDetailReportInfo() {
		List<String> content = (List<String>) Constance.detailReport.clone();
        for(int i = content.size()-1; i >= 0; i--) {
        	if(tempDetailReport.contains(content.get(i))) {
        		Constance.detailReport.remove(i);
        		content.remove(i);
        	}
        }
        tempDetailReport.clear();
        tempDetailReport.addAll(content);
		return content;
	}

	@Override
	public List<String> obtainSummaryReportInfo() {
		List<String> content = (List<String>) Constance.summaryReport.clone();
        for(int i = content.size()-1; i >= 0; i--) {
        	if(tempSummaryReport.contains(content.get(i))) {
        		Constance.summaryReport.remove(i);
        		content.remove(i);
        	}
        }
        tempSummaryReport.clear();
        tempSummaryReport.addAll(content);
		return content;
	}
	
	@Override
	public String obtainSectionKPI() {
		return sectionKpiStr;
	}

	@Override
	public String obtainFinalKPI() {
		return finalKpiStr;
	}

	@Override
	public String obtainProgressKPI() {
		return progressKpiStr;
	}
	
    /**
     * Looks up a localized string by key and formats it with the given arguments.
     */
    private String getPPString(String key, Object ...formatArgs) {
    		return LanguageManager.getInstance().getString(key, formatArgs);
    }
    private String getPPString(String key) {
		return LanguageManager.getInstance().getString(key);
    }
	
	
}
