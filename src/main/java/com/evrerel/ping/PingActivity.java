/*
 * Runs one ping test as a pluggable test component. setup4test copies the task Bundle into the
 * static TestSettings, parses the JSON task parameters into TestSettings.PingSetting, starts a
 * helper looper thread and registers a broadcast receiver, and executeTest then starts
 * PingService. While the test runs, update broadcasts rebuild the events list from the shared
 * ShowInfo task events, and a job-done broadcast for Ping calls stopTask. Callers poll
 * checkStatus2, isTestFinish and the obtain methods, which hand out report lines in batches from
 * shared lists. teardown4test releases the service, the receiver, the looper thread and the static
 * state shared through TestSettings, ShowInfo and StatisticsModel, so a later setup starts clean.
 */
package com.evrerel.ping;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evrerel.ping.model.StatisticsModel;
import com.evrerel.ping.model.TaskEvent;
import com.evrerel.ping.service.BaseService;
import com.evrerel.ping.service.PingService;
import com.evrerel.ping.task.GenericData;
import com.evrerel.ping.task.ShowInfo;
import com.evrerel.ping.task.TaskType;
import com.evrerel.ping.thread.PingTest;
import com.evrerel.ping.util.FileUtilInApk;
import com.evrerel.ping.util.LanguageManager;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.weakcover.util.UtilsMethod;
import com.evrerel.ping.util.PingURLInfo;
import com.evrerel.ping.util.TestSettings;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingActivity implements CapacityInterface{
	
	public  static String businessProcess = "--"; 
	public  static String testProcess = "--"; 
	public ArrayList<String> events;
	private Context mContext;
	private BaseService pingservice;
	/**
	 * Selects the parsing mode: when true, keys are matched case-insensitively and missing keys
	 * are skipped; when false, each expected key is read by exact name and a missing one throws
	 * JSONException.
	 */
	public   static boolean keySet = true;  
	/**
	 * Cleared by setup4test and executeTest and set by stopTask; parseParams does nothing while it
	 * is true.
	 */
	private boolean isFinish = true;
	private String OTSLanguageCode = "";
	/**
	 * The three KPI strings are returned unchanged by the matching obtain methods and reset to
	 * null by teardown4test.
	 */
	public static String  obtainSectionKPI;     //段落指标
	public static String  obtainFinalKPI;       //最终指标
	public static String  obtainProgressKPI;    //微观进度指标
	/**
	 * Report lines handed out by the previous obtainDetailReportInfo or obtainSummaryReportInfo
	 * call; the next call deletes them from the shared lists.
	 */
	private List<String> tempDetailReport;
	private List<String> tempSummaryReport;
	
	/**
	 * 接收测试事件更新广播时刷新状态；接收到Ping任务结束广播时停止任务
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any testeventupdate broadcast rebuilds events; a job-done broadcast stops the task
			// only when its extra names Ping, so other task types are ignored.
			if (intent.getAction().equalsIgnoreCase("com.wlantour.testeventupdate")) {
				updateStatus();
			} else if (intent.getAction().equalsIgnoreCase("com.wlantour.notifytestjobdone")) {
				String type = intent.getStringExtra("com.wlantour.createRcuFilePath");
				if (type != null && type.equals("Ping")) {
					stopTask();
				}
			}
		}
	};
	/**
	 * Handler of the looper thread started by initHandlerThread; it is assigned on that thread,
	 * and any message sent to it ends the loop.
	 */
	Handler stopHandler = null;
	private Thread initHandlerThread = null;
	
	private void init(Context serv) {
		// A fresh GenericData for each setup, so task events from an earlier run are not shown.
		ShowInfo.getInstence().data = new GenericData();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.wlantour.testeventupdate");
		filter.addAction("com.wlantour.notifytestjobdone");
		try {
			// A registration failure is only logged, and events then stays empty because
			// updateStatus runs only from this receiver.
			serv.registerReceiver(mIntentReceiver, filter, null,
					null);
		} catch (Exception e) {
			OTSLog.e("", "intit-->" + e.getMessage());
		}
		
		events = new ArrayList<String>();
		
		pingservice = new PingService(serv);
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Each setup replaces the shared report lists, dropping lines not yet collected; the
		// remembered batches start empty, so the first obtain call returns everything.
		TestSettings.detailReport = new CopyOnWriteArrayList<String>();
		TestSettings.summaryReport = new CopyOnWriteArrayList<String>();
		tempDetailReport = new ArrayList<String>();
		tempSummaryReport = new ArrayList<String>();

	}
	
	/**
	 * 启动停止线程，初始化测试前的各项参数
	 */
	@Override
	public String setup4test(Context serv, Bundle data) {
		// Returns an empty string when setup succeeded and the localized checkNW message when no
		// network is available, in which case no parameters are read.
		OTSLanguageCode = data
				.getString("OTSLanguageCode");
		LanguageManager.getInstance().init(PingActivity.class, OTSLanguageCode);
		// Initialize the operating parameters
		isFinish = false;
		mContext = serv;
		//启动停止线程
		initHandlerThread();
		// initHandlerThread has already waited three seconds and init waits one more, so setup
		// blocks the caller for about four seconds.
		init(mContext);
		String result = "";
		// read data from configuration file
		if (!(UtilsMethod.isNetworkAvailable(serv))) {
			result = LanguageManager.getInstance().getString("checkNW");
		} else {
			
			if (data.getString("taskItemOutputPath") != null) {
				String fullReportResultFile = data
						.getString("taskItemOutputPath");
				
				// Example: a.summary.csv gives a.detail.csv beside it; a path without that suffix
				// is used unchanged for both reports.
				String tmpDetailReportFileName = fullReportResultFile
						.replace(".summary.csv", ".detail.csv");
				TestSettings.abstractReportFilePath = fullReportResultFile;
				TestSettings.detailReportFilePath = tmpDetailReportFileName;		

			}
			
			String taskItemParamPath = data
					.getString("taskItemParamPath");
			String taskItemParamJson=data.getString("taskItemParam");
			String taskItemParamJsonContent;
			
			// Inline JSON in taskItemParam takes precedence; the parameter file is read only when
			// that value is null or empty.
			if(!TextUtils.isEmpty(taskItemParamJson)){
				taskItemParamJsonContent=taskItemParamJson;
			}else{
				taskItemParamJsonContent=FileUtilInApk
						.ReadFile(taskItemParamPath);
				}
				
			 String cloudServer = data.getString("OTSCloudServerIP");
             TestSettings.OTSCloudServerIP = cloudServer;
             String otsVersionName = data.getString("OTSVersionName");
             TestSettings.OTSVersionName = otsVersionName;
           		 
			 String TestPhoneNumber = data.getString("TestPhoneNumber");
			 String TestProvince = data.getString("TestProvince");
			 String TestDistrict = data.getString("TestDistrict");
			 String TestDescription = data.getString("TestDescription");
		     String UserRole = data.getString("UserRole");
		     String testLocation = data.getString("testLocation"); 	 
		     DexClassLoader dexClassLoader = (DexClassLoader) data.getSerializable("DexClassLoader"); 
		     TestSettings.dexClassLoader = dexClassLoader;
		     // A null Bundle value leaves the previous TestSettings value in place, except
		     // TestDescription, which falls back to N/A for both null and empty.
		     if (TestPhoneNumber!=null) {
				TestSettings.TestPhoneNumber = TestPhoneNumber;			
			}
			 if (TestProvince!=null) {
				TestSettings.TestProvince = TestProvince;				
			 }
			 if (TestDistrict!=null) {
				TestSettings.TestDistrict = TestDistrict;	
			 }
			 if (TestDescription!=null) {
				if(TestDescription.equals("")){
					TestSettings.TestDescription = "N/A";	
				}else{
					TestSettings.TestDescription = TestDescription;	
				}			
			 }else{
				TestSettings.TestDescription = "N/A";	
			 }
			 if (UserRole!=null) {
				TestSettings.UserRole = UserRole;				
			 }
			 // An empty location becomes N/A, while a missing one keeps the previous value.
			 if(testLocation!=null){
				 if(testLocation.equals("")){
					 TestSettings.testLocation="N/A";
				 }else{
					 TestSettings.testLocation = testLocation;
				 }
			 }
			// With no parameter file path there is no working directory, so currentWorkPath stays
			// null.
			String currentWorkPath = taskItemParamPath != null ? new File(taskItemParamPath).getParent() : null;
			if(!isFinish){
				parseParams(taskItemParamJsonContent, currentWorkPath);
			}		
		}
		return result;
	}
	

	
	/**
	 * 更新任务状态信息，封装成List<String>
	 */
	private List<String> updateStatus() {
		
		// The list is rebuilt in place, so a list that checkStatus2 returned earlier also sees the
		// new content.
		if (events == null) {
			events = new ArrayList<String>();
		}
		events.clear();
		GenericData data = ShowInfo.getInstence().data;
		if (data != null) {
			for (int i = 0; i < data.getTaskEventSize(); i++) {
				TaskEvent te = data.getTaskEvent(i);
				if (te != null) {
					String taskType = te.taskType;
					if (taskType != null) {
						if (taskType.equals(TaskType.Ping)) {
							String taskMsg=te.taskMsg;
							if (taskMsg != null) {
								// Progress messages are skipped; each remaining Ping message gets
								// the end marker appended, e.g. ok becomes
								// ok|showNetworkMessageEnd.
								if (!taskMsg.contains("|progress")) {
									if (events != null) {
										events.add(taskMsg+"|showNetworkMessageEnd");
									}
								}
							}
						}
					}
				}

			}
			return events;
		} else {
			return events;
		}
	}

	/**
	 * 在线程中运行方法，开始工作
	 */
	@Override
	public void executeTest() {
		isFinish = false;
		// Clearing the shared task events and the ping counter keeps results of a previous run out
		// of this one; setup4test must run first, since it creates pingservice and the ShowInfo
		// data.
		ShowInfo.getInstence().data.clearTaskEvent();
		//清空上次测试数据缓存
		StatisticsModel.pingCurrent = 0;
		pingservice.onStart();
		
	}

	/**
	 * 轮询检测该业务部件业务状态
	 */	
	@Override
	public List<String> checkStatus2() {
		// Returns the live list maintained by updateStatus, not a copy; it is null after
		// teardown4test.
		return events;
	}
	

	/**
	 * 释放对象,并退出业务部件
	 */
	@Override
	public void teardown4test() {
		// stopTask may already have unregistered the receiver and nulled the field; the null check
		// prevents unregistering twice.
		try {

			if (mIntentReceiver != null) {
				mContext.unregisterReceiver(mIntentReceiver);
				mIntentReceiver = null;
			}

		} catch (Exception e) {
			OTSLog
					.e("ots_ping", "teardown4test exception-->"
							+ e.getMessage());
		}
		
		
		if (PingTest.startTime != 0) {
			PingTest.startTime = 0;
		}
		if (events != null) {
			events.clear();
			events = null;
		}
		if(obtainSectionKPI != null){
			obtainSectionKPI = null;
		}
		if(obtainFinalKPI != null){
			obtainFinalKPI = null;
		}
		if(obtainProgressKPI != null){
			obtainProgressKPI = null;
		}
		// Releasing and nulling pingservice makes isTestFinish report true from here on.
		if(pingservice != null){
			pingservice.release();
			pingservice = null;
		}
		// Any message ends the looper thread started by initHandlerThread.
		if (stopHandler != null) {
			stopHandler.sendEmptyMessage(0);
			stopHandler = null;
		}
		mContext=null;
		if (ShowInfo.getInstence().data != null) {
			ShowInfo.getInstence().data.clearTaskEvent();
		    ShowInfo.getInstence().data = null;
		}
		LanguageManager.getInstance().release();
		TestSettings.PingSetting.release();
		ShowInfo.getInstence().release();
		if(tempDetailReport != null){
			tempDetailReport.clear();
			tempDetailReport = null;
		}
		if(tempSummaryReport != null){
			tempSummaryReport.clear();
			tempSummaryReport = null;
		}
		
		// These static counters are shared across instances, so they are zeroed for the next run.
		StatisticsModel.pingSuccessCount=0;
		StatisticsModel.pingCurrent = 0;
	}

	@Override
	public void stopTask() {
		OTSLog.d("PingActivity-->", "stopTask");

		// Also called by the receiver on a Ping job-done broadcast; the isFinish flag set here
		// makes later parseParams calls do nothing.
		if (pingservice != null) {
			pingservice.stop();
		}
		isFinish = true;
		try {
			if (mIntentReceiver != null) {
				mContext.unregisterReceiver(mIntentReceiver);
				mIntentReceiver = null;
			}

		} catch (Exception e) {
			OTSLog
					.e("ots_ping", "teardown4test exception-->"
							+ e.getMessage());
		}

	}

	@Override
	public boolean isTestFinish() {
		// With no service, either before setup or after teardown, the test counts as finished.
		if (pingservice!=null) {
			return pingservice.serviceFinish();
		}
		return true;
	}
	
	/**
	 * 对任务参数进行解析,获取任务号,业务参数信息
	 * @param infor 传递进来的业务参数
	 */
	public void parseParams(String infor, String currentWorkPath) {
		// Only task item 04002 reaches parsePingParams; JSON errors are printed and not rethrown,
		// so setup4test still returns success.
		if (!isFinish) {
			JSONObject json;
			JSONObject jsonObj = new JSONObject();
			String taskitemid = "", taskitemfile = "";
			try {
				json = new JSONObject(infor);			
				// In lenient mode a missing taskitempara leaves an empty object and a missing
				// taskitemid leaves an empty id, so nothing is parsed.
				if(keySet){
					Iterator<?> iter = json.keys();
					while(iter.hasNext()) {
						String key=(String)iter.next();
						if(key.equalsIgnoreCase("taskitempara")) {
							jsonObj = json.getJSONObject(key);
						}else if(key.equalsIgnoreCase("taskitemid")) {
							taskitemid = json.getString(key);
						}else if(key.equalsIgnoreCase("taskitemfile")) {
							taskitemfile = json.getString(key);	
						}						
					}
				}else {
					jsonObj = json.getJSONObject("taskitempara");
					taskitemid = json.getString("taskitemid");
					taskitemfile = json.getString("taskitemfile");
				}
				OTSLog.e("parseParams", "--parseParams--");
				if ("04002".equals(taskitemid)) {
					parsePingParams(jsonObj, currentWorkPath, taskitemfile);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void parsePingParams(JSONObject jsonObj, String currentWorkPath, String taskitemfile) throws JSONException {
		String[] ip1 = null;
		// Two passes over the keys are needed because JSON key order is not fixed: addrtype and
		// isExtPing must be known before addr can be interpreted.
		if(keySet){
			Iterator<?> iter = jsonObj.keys();
			int i=0;
			while(iter.hasNext()) {
				String key=(String)iter.next();
				if(key.equalsIgnoreCase("addrtype")) {
					i=jsonObj.getInt(key);
				}else if(key.equalsIgnoreCase("isExtPing")){					
					TestSettings.PingSetting.isExtPing = jsonObj.getBoolean(key);
				}
			}
			iter = jsonObj.keys();
			while(iter.hasNext()) {
				String key=(String)iter.next();
				if(key.equalsIgnoreCase("addr")) {
					// With isExtPing the addr value is an array of URL groups instead of plain
					// addresses.
					if(TestSettings.PingSetting.isExtPing){
						JSONArray urlJSON = jsonObj.getJSONArray(key);
						ArrayList<PingURLInfo> urlList = parseJsonDns(urlJSON);
						parseJsonDnsUrl(urlList);
					}else{
						// Type 0 is an inline comma list, e.g. a.com,b.com gives two entries and
						// ipCount 2; type 1 names a file relative to the parameter file's
						// directory.
						if (0 == i) {			
							ip1 = jsonObj.getString(key).split(",");
						} else if (1 == i) {
							String addressFile = new StringBuilder(String.valueOf(currentWorkPath))
									.append(File.separator).append(jsonObj.getString(key)).toString();
							ip1 = FileUtilInApk.ReadFile(addressFile).split("\\r");	
							Pattern p = Pattern.compile("^.*$",
									Pattern.MULTILINE);
							int ipLenth= ip1.length;
							for(int k=0; k<ipLenth; k++){
								String contentItem = ip1[k];
								Matcher m = p.matcher(contentItem);
								while (m.find()) {
									contentItem = m.group();
								}
								ip1[k] = contentItem;		
							}					
						}
						TestSettings.PingSetting.ipCount = ip1.length;
						TestSettings.PingSetting.ip = ip1;
					}
				}else if(key.equalsIgnoreCase("repeat")) {
					TestSettings.PingSetting.repeat = jsonObj.getInt(key);
				}else if(key.equalsIgnoreCase("packetsize")) {
					TestSettings.PingSetting.size = jsonObj.getInt(key);
				}else if(key.equalsIgnoreCase("ttl")) {
					TestSettings.PingSetting.ttlSize = jsonObj.getInt(key);
				}else if(key.equalsIgnoreCase("taskinterval")) {
					TestSettings.PingSetting.interval = jsonObj.getInt(key);
				}else if(key.equalsIgnoreCase("timeout")) {
					TestSettings.PingSetting.timeout = jsonObj.getInt(key);
				}
			}
		}else{
			// Strict mode reads every key by exact name and has no extended-ping handling; a
			// missing key throws JSONException to parseParams after any earlier fields were
			// already set.
			int i=jsonObj.getInt("addrtype");
			if (0 == i) {			
				ip1 = jsonObj.getString("addr").split(",");
			} else if (1 == i) {
				String addressFile = new StringBuilder(String.valueOf(currentWorkPath))
						.append(File.separator).append(jsonObj.getString("addr")).toString();
				ip1 = FileUtilInApk.ReadFile(addressFile).split("\\r");		
			}
			TestSettings.PingSetting.ipCount = ip1.length;
			TestSettings.PingSetting.ip = ip1;
			TestSettings.PingSetting.repeat =jsonObj.getInt("repeat");
			TestSettings.PingSetting.size = jsonObj.getInt("packetsize");
			TestSettings.PingSetting.ttlSize = jsonObj.getInt("ttl");
			TestSettings.PingSetting.interval = jsonObj.getInt("taskinterval");
			TestSettings.PingSetting.timeout = jsonObj.getInt("timeout");

		}
		
	}
	
	private void parseJsonDnsUrl(ArrayList<PingURLInfo> list){
		List<String> tempList = new ArrayList<String>();
		ArrayList<String> url0tempList = new ArrayList<String>();
		if(list!= null && list.size() >0){
			for(int j=0;j<list.size();j++){
				PingURLInfo info = list.get(j);
				url0tempList.add(info.getUrl0());
				for(int i=0;i<info.getUrl1List().size() ; i++ ){
					String urlStr = info.getUrl1List().get(i).split("/")[2];
					tempList.add(urlStr+"$"+j);
				}
			}
			
		}
		TestSettings.PingSetting.ipCount = tempList.size();
		TestSettings.PingSetting.ip = tempList.toArray(new String[]{});
		TestSettings.PingSetting.ip0 = url0tempList.toArray(new String[]{});
		
	}
	
	/**
	 * Turns the addr array into PingURLInfo groups; a null or empty array yields null. For each
	 * object, the values of every key's array are collected into one list, with url0 holding the
	 * last key seen. A JSONException is printed and the groups built so far are returned.
	 */
	private ArrayList<PingURLInfo>  parseJsonDns(JSONArray array){
		ArrayList<PingURLInfo> urlInfoList ;
		if((array==null)||(array.length()==0)){
			urlInfoList = null; 
		}else{
			urlInfoList = new ArrayList<PingURLInfo>();
			try {
				PingURLInfo urlInfo;
				for(int i=0 ;i< array.length() ; i++){
					urlInfo = new PingURLInfo();
					ArrayList<String> list = new ArrayList<String>();
					JSONObject temp = (JSONObject) array.get(i);
					Iterator<?> iteratorout = temp.keys();
					while(iteratorout.hasNext()) {
						String keyout=(String)iteratorout.next();
						JSONArray urlDns = temp.getJSONArray(keyout);
						for(int j = 0; j<urlDns.length(); j++){
							list.add(urlDns.get(j).toString());
						}
						urlInfo.setUrl0(keyout);
						urlInfo.setUrl1List(list);
					}
					urlInfoList.add(urlInfo);
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} 
		return urlInfoList;
	}

	/**
	 * 启动停止线程，收到停止消息后退出消息循环
	 */
	@SuppressLint("HandlerLeak")
	private void initHandlerThread() {
		// The thread only runs a message loop; the first message to stopHandler quits it and
		// clears the field.
		initHandlerThread = new Thread() {
			public void run() {
				// 运行消息循环，stopHandler收到消息后退出
				Looper.prepare();
				stopHandler = new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						Looper.myLooper().quit();
						stopHandler = null;
					}
				};
				Looper.loop();
			}		
		};
		initHandlerThread.start();
		try {
			// Waits three seconds, giving the new thread time to assign stopHandler before
			// teardown4test may need it.
			Thread.sleep(3*1000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Returns only the detail lines added since the previous call and deletes the previous batch
	 * from the shared list. Example: after [a,b] was returned, a list [a,b,c] yields [c] and
	 * shrinks to [c]. A new line equal to one in the previous batch is dropped too.
	 */
	@Override
	public List<String> obtainDetailReportInfo() {
		// Takes a snapshot so that reports added concurrently do not disturb the loop. The clone
		// needs the CopyOnWriteArrayList that init installs.
		List<String> obtainDetailReport = (List<String>)TestSettings.detailReport.clone();
		
		
		// Walking backwards keeps the indices of unvisited entries valid while entries are removed
		// from both lists.
		for(int i = obtainDetailReport.size() -1; i>=0;i--){
			if(tempDetailReport.contains(obtainDetailReport.get(i))){
				TestSettings.detailReport.remove(i);
				obtainDetailReport.remove(i);
			}
		}
		tempDetailReport.clear();
		tempDetailReport.addAll(obtainDetailReport);
		return obtainDetailReport;
	}

	/**
	 * Same batching as obtainDetailReportInfo, applied to the summary list and its own remembered
	 * batch.
	 */
	@Override
	public List<String> obtainSummaryReportInfo() {
		List<String> obtainSummaryReport = (List<String>)TestSettings.summaryReport.clone();
		
		for(int i = obtainSummaryReport.size() -1; i>=0;i--){
			if(tempSummaryReport.contains(obtainSummaryReport.get(i))){
				TestSettings.summaryReport.remove(i);
				obtainSummaryReport.remove(i);
			}
		}
		tempSummaryReport.clear();
		tempSummaryReport.addAll(obtainSummaryReport);
		
		return obtainSummaryReport;
	}
	
	/**
	 * Returns the static value as it is, which is null before it is set and after teardown4test.
	 */
	@Override
	public String obtainSectionKPI() {
		return obtainSectionKPI;
	}

	@Override
	public String obtainFinalKPI() {
		return obtainFinalKPI;
	}
	
	@Override
	public String obtainProgressKPI() {
		return obtainProgressKPI;
	}


}
