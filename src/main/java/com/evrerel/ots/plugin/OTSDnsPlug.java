/*
 * Runs a DNS resolution test behind the ICommunication interface. setup4test builds a
 * DNSConfiguration from the Bundle, from either manual parameters or a batch task's JSON or file,
 * and executeTest then starts ExecuteThread, which resolves each target address a set number of
 * times through the native runD call. While the thread runs, the host polls checkStatus2,
 * isTestFinish and the obtain methods. Results pass through DnsReport into static report lists and
 * KPI strings on DNSConfiguration. Calls are expected in the order setup4test, executeTest,
 * polling, then teardown4test, which clears those shared lists.
 */
package com.evrerel.ots.plugin;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.chinamobile.ots.nativemethod.OTSCapacityNativeMethod;
import com.chinamobile.ots.nativemethod.struct.DNSResult;
import com.evrerel.ots.plugin.dns.report.DNSProgressSchaduleInfo;
import com.evrerel.ots.plugin.dns.report.DnsReport;
import com.evrerel.ots.plugin.dns.report.SummaryInfo;
import com.evrerel.ots.plugin.dns.utils.DNSURLInfo;
import com.evrerel.ots.plugin.dns.utils.JsonUtils;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.weakcover.util.UtilsMethod;
import com.evrerel.ots.plugin.traceroute.utils.ServiceGetRemoteurlInterface;
import com.evrerel.ots.plugin.traceroute.utils.ServiceGetRemoteurlThread;
import com.evrerel.ping.util.LanguageManager;
import com.evrerel.ots.plugin.doman.DNSConfiguration;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class OTSDnsPlug implements ICommunication {
	private DNSConfiguration dnsConfiguration;
	private OTSCapacityNativeMethod nativeMethod = null;
	/**
	 * Progress messages appended by the test thread and handed out as the same live list by
	 * checkStatus2.
	 */
	private List<String> status = null;
	private boolean isFinish = false;
	private boolean isTestPause = false;
	/**
	 * Written by the CustomThread callback and watched by the wait loop in run; reset to "" before
	 * each remote lookup.
	 */
	private String remoteDownloadUrl = "";
	private Context mContext;
	/**
	 * Address currently being resolved; run also reuses it as the summary address for remote-URL
	 * entries.
	 */
	private String addr = "";
	private boolean isStopTest = false;
	/**
	 * Detail entries returned by the previous obtainDetailReportInfo call, used to drop them from
	 * the next poll.
	 */
	private List<String> tempDetailReport;
	private List<String> tempSummaryReport;
	/**
	 * IPs (or "N/A") for the current attempt, cleared before each resolution and after each
	 * address's summary.
	 */
	ArrayList<String> dnsChildList=new ArrayList<String>();
	private ArrayList<String> urlLists=new ArrayList<String>();
	private String OTSLanguageCode;
	// DNS测试开始时间
		private long startTestTime;
		// DNS测试结束时间
		private long endTestTime;	
		/**
		 * Count of successful repeats for the current address, reset at the start of each address
		 * so the success rate is per address.
		 */
		private int successCount;
		/**
		 * Sum of successful delays over all addresses, divided by repeat times address count for
		 * the final KPI.
		 */
		private long alldelay;
	/**
	 * Returns "success" when a configuration could be built, resetting the run flags and counters
	 * and creating fresh static report lists. Otherwise it sets the DnsReport process codes,
	 * returns "fail" and marks the test finished and stopped, so polling sees it as already done.
	 */
	@Override
	public String setup4test(Context context, Bundle bundle) {
		String respoCode;
		mContext=context;
		nativeMethod = new OTSCapacityNativeMethod();
		status = new ArrayList<String>();
		// Replaced before initData because both bundle resolvers append to this list, so addresses
		// from an earlier setup don't carry over.
		urlLists = new ArrayList<String>();
		dnsConfiguration = initData(bundle);
		if (null != dnsConfiguration) {
			isFinish = false;
			isStopTest=false;
			successCount=0;
			alldelay=0;
			 respoCode = "success";
			status.add(getPPString("config_read_success"));// 配置项读取成功
			// These static lists are shared with DnsReport and the obtain methods, so each setup
			// starts them empty.
			DNSConfiguration.summaryReport = new CopyOnWriteArrayList<String>();
			DNSConfiguration.detailReport = new CopyOnWriteArrayList<String>();
			 tempDetailReport = new ArrayList<String>();
			 tempSummaryReport = new ArrayList<String>();
		} else {	
			
			DnsReport.businessProcess="200";
			DnsReport.testProcess="2302";
			respoCode = "fail";
			isFinish=true;
			isStopTest=true;
		}
		
		return respoCode;
	}
	/**
	 * 从bundle中获取配置项信息
	 * @param bundle
	 * @return
	 */
	private DNSConfiguration initData(Bundle bundle) {
		// The language is set up first so that every later getPPString message uses this code.
		OTSLanguageCode = bundle.getString("OTSLanguageCode");
		LanguageManager.getInstance()
	    .init(OTSDnsPlug.class, OTSLanguageCode);
		OTSLog.e("test", bundle.getBoolean("isManual")+"");
		DNSConfiguration dnsConfiguration=null;
		if (bundle.getBoolean("isManual")) {
			 dnsConfiguration = resolveManualBundle(bundle);
		} else {
			 dnsConfiguration = resolveAutoBundle(bundle);
		}
		return dnsConfiguration;
	}
	
	/**
	 * 开始批量测试时自动配置解析
	 * 
	 * @param bundle
	 * @return
	 */
	private DNSConfiguration resolveAutoBundle(Bundle bundle) {
		DNSConfiguration dnsConfiguration=null;
		String filePath = bundle.getString("taskItemParamPath");
		String taskItemParam = bundle.getString("taskItemParam");
		// Inline JSON wins: the file at taskItemParamPath is read only when taskItemParam is
		// empty.
		if(!TextUtils.isEmpty(filePath)&&TextUtils.isEmpty(taskItemParam)){
			taskItemParam = JsonUtils
					.parseFile2Cfg(filePath);
		}
		dnsConfiguration = JsonUtils.parseJson2Cfg(taskItemParam);
		try {
			if(dnsConfiguration.getAddrtype()==0){
				List<String> tempList = new ArrayList<String>();
				ArrayList<String> url0tempList=new ArrayList<String>();
				if(dnsConfiguration.getDnsUrlInfoList()!=null&&dnsConfiguration.getDnsUrlInfoList().size()>0){
					for (int j = 0; j < dnsConfiguration.getDnsUrlInfoList().size(); j++) {
						DNSURLInfo info=dnsConfiguration.getDnsUrlInfoList().get(j);
						url0tempList.add(info.getUrl0());
						for (int i = 0; i < info.getUrl1List().size(); i++) {
							String s=info.getUrl1List().get(i);
							String url = s.split("/")[2];
							tempList.add(url+"$"+j);
						}
					}
				}else {
					try {
						String[] temp=dnsConfiguration.getUrl().split(",");
						tempList=Arrays.asList(temp);
					} catch (Exception e) {
					}
				}
				urlLists.addAll(tempList);
				dnsConfiguration.setUrl0DnsLists(url0tempList);
				dnsConfiguration.setUrlLists(urlLists);
			}else if(dnsConfiguration.getAddrtype()==1){
				JSONObject obj=new JSONObject(taskItemParam);
				String paraObj =obj.getString("taskitemfile");
				if(paraObj!=null&&!paraObj.equals("")){
					String home=TextUtils.isEmpty(filePath)?"":filePath.substring(0, filePath.lastIndexOf("/")+1);
					urlLists=readIPList(home, paraObj);
					if(urlLists.isEmpty()){
						urlLists.add(Constance.defaultDomain);
					}
					dnsConfiguration.setUrlLists(urlLists);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dnsConfiguration=dnsConfiguration==null?null:completeDnsConfig(dnsConfiguration, bundle);
		return dnsConfiguration;
	}
	 /**
	  * Reads caseRoot+ipFileName line by line, keeping blank lines too. A missing file yields an
	  * empty list, and a read error returns the lines read so far.
	  */
	 private ArrayList<String> readIPList(String caseRoot,String ipFileName) {
		  
			ArrayList<String> ips = new ArrayList<String>();
			FileReader reader;
			try {
				reader = new FileReader(caseRoot+ipFileName);
				BufferedReader br = new BufferedReader(reader);
				
				String pathString;
				while((pathString = br.readLine()) != null){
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
	
	
	/**
	 * Copies the bundle values shared by both modes onto an already parsed configuration. The
	 * report directories fall back to the Constance defaults, and dataBaseTime is 0 when absent.
	 */
	private DNSConfiguration completeDnsConfig(
			DNSConfiguration dnsConfiguration, Bundle bundle) {
		long dataBaseTime = bundle.getLong("dataBaseTime");
		String abstractReportDir = bundle.getString("taskItemOutputPath", Constance.defaultAbstractReportDir);
		String detailReportPath = bundle.getString("taskItemOutputDetailReportPath", Constance.defaultDetailReportDir);
		String taskItemLogPath = bundle
				.getString("taskItemLogPath");
		String OTSLanguageCode = bundle.getString("OTSLanguageCode");
		String otsCloudServerIP = bundle.getString("OTSCloudServerIP");
		String otsCloudServerPort = bundle
				.getString("OTSCloudServerPort");
		String otsPackageName = bundle.getString("OTSPackageName");
		String otsVersionName = bundle.getString("OTSVersionName");
		dnsConfiguration.setDataBaseTime(dataBaseTime);
		dnsConfiguration.setReportAbstractFilePath(abstractReportDir);
		dnsConfiguration.setReportDetailFilePath(detailReportPath);
		dnsConfiguration.setTaskItemLogPath(taskItemLogPath);
		dnsConfiguration.setOTSLanguageCode(OTSLanguageCode);
		dnsConfiguration.setOTSLanguageCode(OTSLanguageCode);
		dnsConfiguration.setOTSCloudServerIP(otsCloudServerIP);
		dnsConfiguration.setOtsCloudServerPort(otsCloudServerPort);
		dnsConfiguration.setOtsPackageName(otsPackageName);
		dnsConfiguration.setOtsVersionName(otsVersionName);
		return dnsConfiguration;
	}
	
	/**
	 * 手工测试解析
	 * 
	 * @param bundle
	 * @return
	 */
	private DNSConfiguration resolveManualBundle(Bundle bundle) {
		// Manual mode takes everything from the bundle, with defaults of port 80, timeout 2,
		// repeat 1, interval 1 and the default domain for both ip and domainname.
		long dataBaseTime = bundle.getLong("dataBaseTime");
		String abstractReportDir = bundle.getString("taskItemOutputPath", Constance.defaultAbstractReportDir);
		String detailReportPath = bundle.getString("taskItemOutputDetailReportPath", Constance.defaultDetailReportDir);
		String taskItemLogPath = bundle
				.getString("taskItemLogPath");
		String OTSLanguageCode = bundle.getString("OTSLanguageCode");
		String otsCloudServerIP = bundle.getString("OTSCloudServerIP");
		String otsCloudServerPort = bundle
				.getString("OTSCloudServerPort");
		String otsPackageName = bundle.getString("OTSPackageName");
		String otsVersionName = bundle.getString("OTSVersionName");
		String testDescription=bundle.getString("TestDescription");
		if (testDescription==null||"".equals(testDescription)){
			testDescription="N/A";
		}
		int port = bundle.getInt("port", 80);
		int timeout = bundle.getInt("timeout", 2);
		String ip = bundle.getString("ip", Constance.defaultDomain);
		int repeat = bundle.getInt("repeat", 1); // 重复次数
		int interval = bundle.getInt("interval", 1); // 时间间隔
		String domainname = bundle.getString("domainname", Constance.defaultDomain);
		
		DNSConfiguration dnsConfiguration = new DNSConfiguration();
		dnsConfiguration.setReportAbstractFilePath(abstractReportDir);
		dnsConfiguration.setReportDetailFilePath(detailReportPath);
		dnsConfiguration.setTaskItemLogPath(taskItemLogPath);
		dnsConfiguration.setDataBaseTime(dataBaseTime);
		dnsConfiguration.setPort(port);
		dnsConfiguration.setTimeOut(timeout);
		dnsConfiguration.setUrl(ip);
		// The ip value becomes the single target address that run iterates over.
		urlLists.add(ip);
		dnsConfiguration.setUrlLists(urlLists);
		dnsConfiguration.setRepeat(repeat);
		dnsConfiguration.setInterval(interval);
		dnsConfiguration.setDomainname(domainname);
		dnsConfiguration.setOTSLanguageCode(OTSLanguageCode);
		dnsConfiguration.setOTSCloudServerIP(otsCloudServerIP);
		dnsConfiguration.setOtsCloudServerPort(otsCloudServerPort);
		dnsConfiguration.setOtsPackageName(otsPackageName);
		dnsConfiguration.setOtsVersionName(otsVersionName);
		dnsConfiguration.setTestDescription(testDescription);
		return dnsConfiguration;
	}

	// 实际执行测试的线程
	private class ExecuteThread extends Thread {
		/**
		 * Kept across addresses, so a skipped address's summary shows the rate left by the
		 * previous address.
		 */
		private String result_successRate="0%";
		private List<String> Dnsaddr;

		@Override
		public void run() {
			// Index into the url0 list; it advances when the "$n" tag of the tested address
			// changes.
			int Dnscount = 0;
			DNSProgressSchaduleInfo dnsProgressSchaduleInfo=new DNSProgressSchaduleInfo();
			startTestTime = System.currentTimeMillis();
			ArrayList<ArrayList<String>> dnsRepeatList=new  ArrayList<ArrayList<String>>();		
			DnsReport.createReportTitle();
			dnsProgressSchaduleInfo.setTotalRepeatTime(dnsConfiguration.getRepeat());
			int size=0;
			ArrayList<String> urlLists = dnsConfiguration.getUrlLists();
			if (urlLists == null) {
				size = 0;
			} else {
				size = urlLists.size();
			}
			// The outer loop walks the addresses and the inner loop repeats each one getRepeat()
			// times.
			for(int j=0;j<size;j++){
				successCount=0;
				int urlCount=j;
				for (int i = 1; i <= dnsConfiguration.getRepeat(); i++) {
					dnsProgressSchaduleInfo.setSingTestFinish(false);
					// Stop is only checked before each repeat, so a resolution in progress
					// finishes first; stopTask has already set isFinish, so returning here is
					// enough.
					if(isStopTest){
						return;
					}
					dnsProgressSchaduleInfo.setNowRunTime(i);
					// Extended-DNS entries carry a "$index" tag that must be stripped before
					// resolving.
					if(dnsConfiguration.isExtDns()){
					addr = dnsConfiguration.getUrlLists().get(j).substring(0, dnsConfiguration.getUrlLists().get(j).indexOf("$")).trim();
					}else{
					addr = dnsConfiguration.getUrlLists().get(j).trim();
					// An address containing "getctphttpurl" is swapped for a URL fetched by
					// CustomThread. The wait loop sleeps in 100 ms steps until the callback
					// delivers a non-empty value or the test is finished.
					if(addr.toLowerCase().contains("getctphttpurl")){
						CustomThread customThread = new CustomThread();
						remoteDownloadUrl = "";
						// 调用业务模块的获取远程URL地址方法
						customThread.getRemoteUrl(addr);
						// 等待远程URL获取结果：结果为null或""（为空）时继续等待，直到取得结果或测试结束
						while ((remoteDownloadUrl == null && !isFinish) || (remoteDownloadUrl.equals("") && !isFinish)) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// On "failed" the original address is kept and resolution still goes
						// ahead.
						if ("failed".equals(remoteDownloadUrl)) {
							status.add(getPPString("yi_wjxzljhqsb"));
						}
						else {
							status.add(getPPString("yi_log_8",remoteDownloadUrl));
							addr = remoteDownloadUrl;
						}
					}
					}
					// Such an address gets a summary with delay 0 and no lookup; continue moves on
					// to the next repeat, so one such summary is written per repeat.
					if (addr.contains("--") || addr.contains("N/A")) {
						SummaryInfo summaryInfofalse = new SummaryInfo(UtilsMethod.sdFormat.format(new Date()),
								UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(mContext),addr,0, Dnsaddr,
								dnsChildList,result_successRate);
						DnsReport.addSummaryReport(summaryInfofalse);
						continue;
					}
					dnsChildList.clear();
					status.add("");
					// Run number shown to the user, counted over all addresses; for example j=2, i=3
					// with 3 repeats gives 9.
					status.add(getPPString("execute_dns_count",j*dnsConfiguration.getRepeat()+i));
					try {
						if (addr.toLowerCase().contains("http://")
								|| addr.toLowerCase().contains("https://")) {
							addr = addr.split("/")[2];
						} else if (addr.contains("/")) {
							addr = addr.split("/")[0];
						}
					} catch (Exception e) {
						continue;
					}
					status.add("测试地址为 :" + addr);

					/*测试结果*/
					DNSResult Result = null;
					long result_timeDelay = 0;
					long delayTestTime=0;
					// A native exception leaves Result null, so this repeat takes the failure
					// branch after the DnsReport codes are set.
					try {
						delayTestTime = System.currentTimeMillis();
						Result = nativeMethod
								.runD("", 53, 1, addr);
					} catch (Exception e1) {
						DnsReport.businessProcess="1110";
						DnsReport.testProcess="200";
						e1.printStackTrace();
					}
					// 获取本机DNS服务器地址
					Dnsaddr = getDnsAddr();
					dnsProgressSchaduleInfo.setTargetAddress(dnsConfiguration.getUrlLists().get(j).trim());
					// 解析得到的IP地址
					if (Result != null && !Result.result.contains("-1")) {
						String resultIP = Result.result;
						try{
							result_timeDelay = Long.parseLong(Result.delay);
						}catch(Exception e){
							e.printStackTrace();
							result_timeDelay = System.currentTimeMillis() - delayTestTime;
						}
						if (result_timeDelay == 0)
							result_timeDelay = 1;
						String[] result = resultIP.split(",");
						for (int K = 0; K < result.length; K++) {
							dnsChildList.add(result[K]);
						}
						dnsProgressSchaduleInfo.setDelay(result_timeDelay);


						status.add("时延为  : " + result_timeDelay);
						status.add(getPPString("back_from_dns", resultIP));

						// 实时进度KPI
						DNSConfiguration.obtainProgressKPI=dnsConfiguration.getUrlLists().get(j).trim()+DnsReport.doll+resultIP+DnsReport.doll+dnsProgressSchaduleInfo.getDelay()+"(ms)";
						String progressStr =dnsProgressSchaduleInfo.toString();
						status.add(progressStr);
						DnsReport.addDetailReport(UtilsMethod.sdFormat.format(new Date()), addr, dnsChildList);
						// Any returned entry containing "na", in any case, marks the repeat failed
						// and leaves successCount unchanged.
						if (dnsChildList.toString().toLowerCase().contains("na")) {
							DnsReport.businessProcess="1110";
							DnsReport.testProcess="200";
						} else {
							DnsReport.businessProcess="200";
							DnsReport.testProcess="200";
							successCount+=1;
						}
						
						alldelay+=result_timeDelay;
					} else {
						status.add(getPPString("checkNW"));
						status.add(getPPString("dns_connect_count", i));// 第 n 次DNS响应，无返回结果
						dnsChildList.add("N/A");


						DnsReport.addDetailReport(UtilsMethod.sdFormat.format(new Date()), dnsConfiguration.getUrlLists().get(j).trim(), dnsChildList);
					}
				}
				//size：指测试的地址个数，但是DNS服务器返回的IP地址个数不完全和size一样，可能有DNS服务器返回多个IP地址的情况。
				try{
					// Integer percentage; 2 successes out of 3 repeats gives 200/3 = 66, shown as
					// "66%". A repeat of 0 throws ArithmeticException and gives "0%".
					result_successRate =successCount*100/dnsConfiguration.getRepeat()+"%";
				}catch(Exception e){
					result_successRate ="0%";				
				}
				dnsConfiguration.setIpList(dnsRepeatList);
				String address = "";
				// For extended DNS, the summary names the url0 entry matching the "$n" tag. For
				// example, with a$0, b$0 and c$1, the first two use url0[0] and c moves Dnscount
				// to 1. Otherwise the listed address is used, or the resolved address for
				// remote-URL entries.
				if(dnsConfiguration.isExtDns()){
					int count1=Integer.parseInt(dnsConfiguration.getUrlLists().get(urlCount).substring(dnsConfiguration.getUrlLists().get(urlCount).indexOf("$")+1));
					if(Dnscount==count1){
					address = dnsConfiguration.getUrl0DnsLists().get(Dnscount);
					}else{
					Dnscount++;
					address = dnsConfiguration.getUrl0DnsLists().get(Dnscount);
					}
				}else{
					address = dnsConfiguration.getUrlLists().get(urlCount).trim();
					if(address.toLowerCase().contains("getctphttpurl")){
					address = addr; 
					}
				}
				SummaryInfo summaryInfo = new SummaryInfo(UtilsMethod.sdFormat.format(new Date()),
						UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(mContext), address,dnsProgressSchaduleInfo.getDelay(), Dnsaddr,
						dnsChildList,result_successRate);
						
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 分段KPI
				if(Dnsaddr!=null&& dnsChildList!=null &&dnsConfiguration!=null&& dnsConfiguration.getUrlLists()!=null){
					// Section KPI: delay, address, device DNS servers and IPs, with List.toString
					// brackets stripped, plus the rate, all joined with DnsReport.doll.
					DNSConfiguration.obtainSectionKPI=dnsProgressSchaduleInfo.getDelay()+DnsReport.doll+dnsConfiguration.getUrlLists().get(urlCount).trim()+DnsReport.doll+Dnsaddr.toString().replace("[", "").replace("]", "").trim()+DnsReport.doll+dnsChildList.toString().replace("[", "").replace("]", "").trim()+DnsReport.doll+result_successRate;
				}
				DnsReport.addSummaryReport(summaryInfo);
				dnsProgressSchaduleInfo.setSingTestFinish(true);
				status.add(dnsProgressSchaduleInfo.toString());
				// Updated after each address, so the elapsed time in the result line always counts
				// from the start of the whole test.
				endTestTime = System.currentTimeMillis(); 
				String resultStr = getPPString("result_of_dns",
						dnsConfiguration.getRepeat(),result_successRate ,address,
						dnsConfiguration.getPort(), endTestTime	- startTestTime, dnsConfiguration.getTimeOut())
						+ "|result";
				status.add(resultStr);
				dnsChildList.clear();
			}
			DnsReport.addSummaryallReport(dnsConfiguration);
			try{
			//总量KPI
			DNSConfiguration.obtainFinalKPI=size+DnsReport.doll+(endTestTime-startTestTime)+"(ms)"
											+DnsReport.doll+result_successRate.replace("%", "(%)")+DnsReport.doll+alldelay/(dnsConfiguration.getRepeat()*size)+"(ms)";
			}catch(Exception e){e.printStackTrace();}
			isFinish = true;
		}
	}
	
	/**
	 * Each call starts a new thread that reads dnsConfiguration, so setup4test must have succeeded
	 * first.
	 */
	@Override
	public void executeTest() {
		ExecuteThread thread = new ExecuteThread();
		thread.start();
	}

	/**
	 * Setting isFinish as well as isStopTest also ends the remote-URL wait loop inside run.
	 */
	@Override
	public void stopTask() {
		isStopTest = true;
		isFinish = true;
	}

	@Override
	public List<String> checkStatus2() {
		return status;
	}

	@Override
	public boolean isTestFinish() {
		return isFinish;
	}

	/**
	 * The obtain report methods use the lists cleared here, so they work only between setup4test
	 * and this call.
	 */
	@Override
	public void teardown4test() {
		nativeMethod = null;
		status = null;
		if (null != DNSConfiguration.detailReport) {
		DNSConfiguration.detailReport.clear();
		DNSConfiguration.detailReport = null;
		}
		if (DNSConfiguration.summaryReport != null) {
			DNSConfiguration.summaryReport.clear();
			DNSConfiguration.summaryReport = null;
		}
		if (tempDetailReport!= null) {
			tempDetailReport.clear();
			tempDetailReport = null;
		}
		if (tempSummaryReport != null) {
			tempSummaryReport.clear();
			tempSummaryReport = null;
		}
	}

	/**
	 * Looks up a localized, parameterized string from the LanguageManager set up in initData.
	 */
	private String getPPString(String key, Object... params) {

		return LanguageManager.getInstance().getString(key, params);
	}
	
	private String getPPString(String key) {

		return LanguageManager.getInstance().getString(key);
	}
	/**
	 * Runs "getprop net.dns1" and "net.dns2" and collects every non-empty output line; after an
	 * IOException it returns what was gathered.
	 */
	public List<String> getDnsAddr() {
		List<String> Dnslist = new ArrayList<String>();
		Process process = null;
		BufferedReader read = null;
		try {
			for (int i = 1;i < 3;i++) {
				process = Runtime.getRuntime().exec("getprop net.dns" + i);
				read = new BufferedReader(new InputStreamReader(
						process.getInputStream()));
				String line = "";
				while ((line = read.readLine()) != null) {
					if (!"".equals(line)) {
						Dnslist.add(line);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			
			if (read != null) {
					try {
						read.close();
						if (process != null) {
							process.destroy();
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}
				
			}
		}
		return Dnslist;
	}

	/**
	 * 负责处理测试暂停等待的方法
	 */
	private void testPauseWait() {
		// 判断是否处于暂停标识
		while (isTestPause) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 调用业务模块获取远程URL地址，结果通过回调返回
	 */
	class CustomThread implements
			ServiceGetRemoteurlInterface {
		// 通过业务模块获取远程文件的URL地址
		private void getRemoteUrl(String addre) {
			// The started thread reports back through remoteUrlDownResult on this object.
			ServiceGetRemoteurlThread RemoteurlThread = new ServiceGetRemoteurlThread(
					addre, this);
			RemoteurlThread.start();
		}
		
		@Override
		public void remoteUrlDownResult(String url) {
					// Sets the outer field that the wait loop in run is polling.
					remoteDownloadUrl = url;
		}
	}

	/**
	 * An RSSI strictly between -130 and -10 is shown as, for example, "-65dBm"; any other value
	 * gives "N/A".
	 */
	public String getwifiSingal() {
		
		WifiManager mWifiManager = (WifiManager) mContext
		.getSystemService(Context.WIFI_SERVICE);
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		int wifisignel = mWifiInfo.getRssi();
		String singal=(wifisignel < -10 && wifisignel > -130) ? wifisignel
				+ "dBm" : "N/A";
		return singal;
	}

	/**
	 * Returns the detail entries added since the last poll and deletes the previously returned
	 * ones from the shared list. For example, after a poll returned [A,B], a shared list of
	 * [A,B,C] is cut to [C] and [C] is returned. Indices stay aligned with the clone because new
	 * entries are only appended.
	 */
	@Override
	public List<String> obtainDetailReportInfo() {
		List<String> obtainDetailReport=DNSConfiguration.detailReport;
		obtainDetailReport=(List<String>)((CopyOnWriteArrayList<String>) obtainDetailReport).clone();
		for(int i=obtainDetailReport.size()-1;i>=0;i--){
			if(tempDetailReport.contains(obtainDetailReport.get(i))){
				DNSConfiguration.detailReport.remove(i);
				obtainDetailReport.remove(i);
			}
		}
		tempDetailReport.clear();
		tempDetailReport.addAll(obtainDetailReport);
		return obtainDetailReport;
	}

	
	/**
	 * Same incremental hand-off as obtainDetailReportInfo, applied to the summary list.
	 */
	@Override
	public List<String> obtainSummaryReportInfo() {
		List<String> obtainSummaryReport=DNSConfiguration.summaryReport;
		obtainSummaryReport=(List<String>)((CopyOnWriteArrayList<String>) obtainSummaryReport).clone();
		for(int i=obtainSummaryReport.size()-1;i>=0;i--){
			if(tempSummaryReport.contains(obtainSummaryReport.get(i))){
				DNSConfiguration.summaryReport.remove(i);
				obtainSummaryReport.remove(i);
			}
		}
		tempSummaryReport.clear();
		tempSummaryReport.addAll(obtainSummaryReport);
		return obtainSummaryReport;
	}

	/**
	 * Returns the section KPI written after the latest completed address; reading it does not
	 * clear it.
	 */
	@Override
	public String obtainSectionKPI() {
		return DNSConfiguration.obtainSectionKPI;
	}

	@Override
	public String obtainFinalKPI() {
		return DNSConfiguration.obtainFinalKPI;
	}
	
	@Override
	public String obtainProgressKPI() {
		return DNSConfiguration.obtainProgressKPI;
	}
}
