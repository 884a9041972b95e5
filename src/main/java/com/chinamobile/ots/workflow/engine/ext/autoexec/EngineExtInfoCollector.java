/*
 * Turns a delimited result string from an engine run into an ExtInfoCollectedFromEngine record,
 * saves it as JSON in the engine ext-info directory, and later runs follow-up ping, DNS and
 * traceroute cases against the URLs it lists. saveExtInfoStr parses and stores the record and
 * notifies the static listener. executeExtInfo builds cases only for the states that are due, runs
 * them on an AutoEngineManager, and rewrites the file as each case starts and finishes. Once all
 * three states are terminal, archiveIfFinished moves the file to the history directory. A static
 * Timer can drive periodic scans, and the listener, timer and scanner are static state shared by
 * every caller.
 */
package com.chinamobile.ots.workflow.engine.ext.autoexec;

import android.content.Context;

import com.chinamobile.ots.engine.auto.casefilecreator.DnsCaseCreator;
import com.chinamobile.ots.engine.auto.casefilecreator.PingCaseCreator;
import com.chinamobile.ots.engine.auto.casefilecreator.TraceRouteCaseCreator;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.jcommon.util.FileUtils;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EngineExtInfoCollector {

	public static final String FILE_NAME_SUFFIX = ".ext";
	/**
	 * Holds a single slot, so adding a second listener replaces the first; it is called only from
	 * saveExtInfoStr after the record has been written.
	 */
	private static EngineExtInfoCreatedListener listener=null;
	private static Timer timer;
	private static EngineExtInfoScanner scanner;
	
	public interface ExecuteExtPorcessListener{
		public void onStart();
		public void onFinish(boolean isInterrupt,ExtInfoCollectedFromEngine extInfo);
	}
	
	public interface EngineExtInfoCreatedListener{
		public void onExtInfoCreated(ExtInfoCollectedFromEngine extInfo);
	}
	
	public static void addListener(EngineExtInfoCreatedListener listener){
		EngineExtInfoCollector.listener = listener;
	}
	
	public static void removeListener(){
		EngineExtInfoCollector.listener = null;
	}
	
	/**
	 * Cancels any earlier timer and scan before starting a new schedule, so only one periodic task
	 * is ever live. The first run comes after 100 ms and then repeats every interval milliseconds.
	 * A run starts a fresh scanner only when the previous scan reports it has finished, so slow
	 * scans are skipped rather than overlapped.
	 */
	public static void scanAndExecuteEXTInfoObjByPeriod(final Context context, long interval){
		if(scanner != null){
			scanner.stopScanExecuteExtInfoObj();
		}
		if(timer != null){
			timer.cancel();
			timer.purge();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {  
            @Override  
            public void run() {  
            	if(scanner==null || (scanner!=null && scanner.isCurrentScanExecuteFinish())){
                	scanner = new EngineExtInfoScanner();
                	scanner.scanAndExecuteEXTInfoObj(context);
            	}
            }  
        }, 100l, interval);  
	}
	
	public static void stopScanAndExecuteExtInfoObjByPeriod(){
		if(timer != null){
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if(scanner != null){
			scanner.stopScanExecuteExtInfoObj();
			scanner = null;
		}
	}
	
	/**
	 * Expects segments joined by ";semicolon;". The first segment holds "…=equal=<path>", and
	 * every later segment holds "…=equal=<name>url1…=equal=<urls joined by ,comma,>". Returns null
	 * for null or empty input. A parse failure is caught and printed, the file is not written, and
	 * the listener is not called.
	 */
	public static ExtInfoCollectedFromEngine saveExtInfoStr(String str,String projectCode){
		ExtInfoCollectedFromEngine extInfoCollectedFromEngine=null;
		if(!(str==null || str.equals(""))){
			try {
				extInfoCollectedFromEngine = new ExtInfoCollectedFromEngine();
				String[] split = str.split(";semicolon;");
				String umame = "";
				ArrayList<Map<String, List<String>>> urlList=new ArrayList<Map<String,List<String>>>();
				for(int i=0;i<split.length;i++){
					if(i!=0){
						String[] _split = split[i].split("url1");
						String[] _urlname = _split[0].split("=equal=");
						String[] _urllist = _split[1].split("=equal=");
						// Arrays.asList gives a fixed-size list backed by the array, so set()
						// below works but add or remove would throw.
						List<String> final_portList = Arrays.asList(_urllist[1].split(",comma,"));
						for(int j=0;j<final_portList.size();j++){
							// Placeholder URLs "--", "N/A" and empty strings fall back to the
							// segment's own name, e.g. name "a.com" with list "--,comma,b.com"
							// yields [a.com, b.com].
							if(final_portList.get(j).equals("--") || final_portList.get(j).equals("N/A") || final_portList.get(j).equals(""))
								final_portList.set(j, _urlname[1]);
						}
						if(final_portList==null || final_portList.isEmpty())
							continue;
						Map<String, List<String>> tempMap=new HashMap<String, List<String>>();
						tempMap.put(_urlname[1], final_portList);
						urlList.add(tempMap);
					}else{

						String[] _filepath = split[i].split("=equal=");
						File f = new File(_filepath[1]);
						umame = f.getName();
						// Derives IDs from the file name. For ".../P1_C2.3-x.summary.csv", umame
						// is "P1_C2.3-x", the part before the first "-" splits on "_" into planID
						// "P1" and caseID "C2.3".
						umame = umame.replace(".summary.csv", "");
						String[] pid_cid = umame.split("-")[0].split("_");
						
						extInfoCollectedFromEngine.caseID = pid_cid[1];
						extInfoCollectedFromEngine.planID = pid_cid[0];
						extInfoCollectedFromEngine.projectCode = projectCode;
						extInfoCollectedFromEngine.probeID = DataCenter.getInstance().getProbeid();
						extInfoCollectedFromEngine.executeStateDNS = "idle";
						extInfoCollectedFromEngine.executeStatePING = "idle";
						// For this probe ID, traceroute is marked "N/A", so it never runs and
						// still counts as terminal.
						if(extInfoCollectedFromEngine.probeID.equals("1012"))
							extInfoCollectedFromEngine.executeStateTraceRoute = "N/A";
						else
							extInfoCollectedFromEngine.executeStateTraceRoute = "idle";
						String namePrefixDns = umame;
						String namePrefixPing = umame;
						String namePrefixTraceRoute = umame;
						try {
							// Takes the caseID part before the first dot ("C2" in "C2.3") and
							// swaps it for each test's fixed code. String.replace swaps every
							// occurrence, so "P1_C2.3-x" becomes "P1_04003.3-x" for DNS. If this
							// fails, all three prefixes stay equal to umame.
							String[] last_pid_cid = pid_cid[1].split("\\.");
							namePrefixDns = umame.replace(last_pid_cid[0], "04003");
							namePrefixPing = umame.replace(last_pid_cid[0], "04002");
							namePrefixTraceRoute = umame.replace(last_pid_cid[0], "04004");
						} catch (Exception e) {
							OTSLog.e("", "111--namePrefix replace ex->" + e.getMessage() + "--caseID-->" + pid_cid[1]);
						}
						extInfoCollectedFromEngine.namePrefix = umame;
						extInfoCollectedFromEngine.namePrefixDns = namePrefixDns;
						extInfoCollectedFromEngine.namePrefixPing = namePrefixPing;
						extInfoCollectedFromEngine.namePrefixTraceRoute = namePrefixTraceRoute;
					}
				}  
				extInfoCollectedFromEngine.urlList = urlList;
				OTSLog.e("", "111-----ext list-write->" + OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR_ENGINEEXTINFO) + umame + FILE_NAME_SUFFIX);
				// The file is written before the listener is notified, so a listener that reads
				// the file finds it present.
				saveExtInfoFile(extInfoCollectedFromEngine);
				if(listener != null && extInfoCollectedFromEngine!=null)
					listener.onExtInfoCreated(extInfoCollectedFromEngine);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return extInfoCollectedFromEngine;
	}

	/**
	 * Returns null without running anything when the probe ID differs from the current one, when
	 * every state is terminal, or when no case could be built. Each of those paths still calls
	 * onFinish(false, …), so callers always get a finish callback.
	 */
	public static AutoEngineManager executeExtInfo(final Context context,final ExtInfoCollectedFromEngine extInfo,final ExecuteExtPorcessListener callback){
		
		AutoEngineManager engine_temp=null;

		if (extInfo.probeID == null || !extInfo.probeID.equals(DataCenter.getInstance().getProbeid())) {
			if (callback != null)
				callback.onFinish(false, extInfo);
			return engine_temp;
		}

		// These copies are taken before the observer starts changing extInfo, so the case
		// selection below sees the states as they were on entry.
		final String executeStateDNS = extInfo.executeStateDNS;
		final String executeStatePING = extInfo.executeStatePING;
		final String executeStateTraceRoute = extInfo.executeStateTraceRoute;
		// 当次执行结束，归档，返回
		if ((executeStateDNS.equals("finish")||executeStateDNS.equals("N/A"))
		 && (executeStatePING.equals("finish")||executeStatePING.equals("N/A"))
		 && (executeStateTraceRoute.equals("finish")||executeStateTraceRoute.equals("N/A"))){
		 	archiveIfFinished(extInfo);
		 	if (callback != null)
				callback.onFinish(false, extInfo);
		 	return engine_temp;
		}
		ArrayList<CaseJsonBean> list = new ArrayList<CaseJsonBean>();
		// All three case creators get the same JSON of the URL map. A creator that throws is
		// silently left out, which can leave the list empty.
		String urlListStr = new Gson().toJson(extInfo.urlList);

		if(isStateRunnable(executeStatePING)){
			try {
				PingCaseCreator p = new PingCaseCreator();
				p.setExtParamJsonStr(urlListStr, "64", "1", "60", "32");
				CaseJsonBean ping = p.createCaseJson();
				list.add(ping);
			} catch (Exception e) {}
		}
		if(isStateRunnable(executeStateDNS)){
			try {
				DnsCaseCreator d = new DnsCaseCreator();
				d.setExtParamJsonStr(urlListStr, "1", "30", "80");
				CaseJsonBean dns = d.createCaseJson();
				list.add(dns);
			} catch (Exception e) {}
		}
		if(isStateRunnable(executeStateTraceRoute)){
			try {
				TraceRouteCaseCreator t = new TraceRouteCaseCreator();
				t.setExtParamJsonStr(urlListStr, "1", "1", "30");
				CaseJsonBean traceRoute = t.createCaseJson();
				list.add(traceRoute);
			} catch (Exception e) {}
		}
		if(list.isEmpty()){
			if (callback != null)
				callback.onFinish(false, extInfo);
		}else{
			final AutoEngineManager engine = new AutoEngineManager(context);
			engine.setPlanID(extInfo.planID);
			engine.setAppID(DataCenter.getInstance().getAppid());
			engine.setReportNamePrefix(extInfo.namePrefix);
			engine.setProjectCode(extInfo.projectCode);
			engine_temp=engine;
			// The observer keeps extInfo and its file current. A state becomes "start-<millis>"
			// when a case begins and "finish" when it ends. A later call can then resume only the
			// cases that never finished, or that started more than three minutes ago.
			engine.registerObserver(new AutoEngineExecutionObserver() {
				boolean interrupted = false;
				String caseType="";
				String caseID="";
				@Override
				public void onTaskStart(int numPlans) {}
				@Override
				public void onTaskInterrupt() {}
				@Override
				public void onTaskFinish() {}
				@Override
				public void onSingleTaskStart(TaskObject task,
						int numPlans, int numFinished) {}
				@Override
				public void onSingleTaskFinish(TaskObject task) {}
				@Override
				public void onSingleCaseSectionKPI(CaseObject caseScene,
						String reportPath) {}
				@Override
				public void onSingleCaseProgressKPI(CaseObject caseScene,
						String reportPath) {}
				@Override
				public void onSingleCaseProgress(CaseObject caseScene,
						ArrayList<String> excuteNumPass) {}
				@Override
				public void onSingleCasePreStart(
						CaseExecuteStatusObject StatusObject) {
					// caseType is kept in a field because onSingleCaseFinish gets no type and
					// relies on the value from the matching pre-start.
					caseType = StatusObject.getExecute_case_type();
					caseID = StatusObject.getExecute_case_id();
					long timeNow = System.currentTimeMillis();
					
					// Both sides are lowercased, so the match ignores case. A state that is "N/A"
					// is never overwritten, so it stays terminal.
					if(caseType.toLowerCase().equals("dns".toLowerCase())
							&& !extInfo.executeStateDNS.equals("N/A")){
						extInfo.executeStateDNS = "start"+"-"+timeNow;
					}else if(caseType.toLowerCase().equals("ping".toLowerCase())
							&& !extInfo.executeStatePING.equals("N/A")){
						extInfo.executeStatePING = "start"+"-"+timeNow;
					}else if(caseType.toLowerCase().equals("traceroute".toLowerCase())
							&& !extInfo.executeStateTraceRoute.equals("N/A")){
						extInfo.executeStateTraceRoute = "start"+"-"+timeNow;
					}
					saveExtInfoFile(extInfo);
				}
				@Override
				public void onSingleCaseFinish(String... reportFilePath) {
					if(caseType.toLowerCase().equals("dns".toLowerCase())
							&& !extInfo.executeStateDNS.equals("N/A")){
						extInfo.executeStateDNS = "finish";
					}else if(caseType.toLowerCase().equals("ping".toLowerCase())
							&& !extInfo.executeStatePING.equals("N/A")){
						extInfo.executeStatePING = "finish";
					}else if(caseType.toLowerCase().equals("traceroute".toLowerCase())
							&& !extInfo.executeStateTraceRoute.equals("N/A")){
						extInfo.executeStateTraceRoute = "finish";
					}
					saveExtInfoFile(extInfo);

				}
				@Override
				public void onSingleCaseFinalKPI(CaseObject caseScene,
						String reportPath) {}
				@Override
				public void onCaseStart(List<File> testReportFile) {
					// Resets the flag in case this observer instance outlives a previous run.
					interrupted = false;
					if(callback != null){
						callback.onStart();
					}
				}
				@Override
				public void onCaseProgress() {}
				@Override
				public void onCaseInterrupt() {
					interrupted = true;
				}
				@Override
				public void onCaseFinish() {
					// The observer unregisters before archiving and reporting, so no further
					// events reach it. archiveIfFinished moves the file only if all three cases
					// reached "finish" or "N/A". Otherwise the file stays in place for a later
					// attempt.
					engine.unregisterObserver();
					archiveIfFinished(extInfo);
					if(callback != null){
						callback.onFinish(interrupted, extInfo);
					}
				}
				@Override
				public void onSystemEventCallback(String eventtype,
						CaseObject caseScene) {}
			});
			engine.startTestEngine(list, false);
		}
		return engine_temp;
	}
	
	/**
	 * Synchronized on the class together with archiveIfFinished, so a state write cannot
	 * interleave with the copy-and-delete of the same file. The write targets namePrefix + ".ext",
	 * so records with the same prefix overwrite one another.
	 */
	private static synchronized void saveExtInfoFile(ExtInfoCollectedFromEngine ext){
		String walfilestr = new Gson().toJson(ext);
		FileUtils.WriteFile(OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR_ENGINEEXTINFO), ext.namePrefix + FILE_NAME_SUFFIX, walfilestr, "utf-8",false);
	}
	
	private static List<String> removeMatchingEntries(String engineState,List<String> extCollectionState,ArrayList<Map<String, List<String>>> urlList){
		if(!urlList.isEmpty()){
			List<String> matching = new ArrayList<String>();
			Iterator<Map<String, List<String>>> it = urlList.iterator();
			while (it.hasNext()){
				for (Map.Entry<String, List<String>> entry : it.next().entrySet()) {
					if(engineState.equals(entry.getKey())){
						for(String url : extCollectionState)
							if(entry.getValue().contains(url))
								matching.add(url);
					}
				}
			}
			extCollectionState.removeAll(matching);
			return extCollectionState;
		}
		return extCollectionState;
	}
	
	/**
	 * "idle" is runnable. "finish", "N/A" and any unknown value are not. "start-<millis>" becomes
	 * runnable only after more than 180000 ms, e.g. started at 1000 and now 200000 gives 199000,
	 * so it reruns. An unparsable timestamp leaves timeDiff at 0, so the state is not runnable.
	 */
	private static boolean isStateRunnable(String state){// 状态start+时间戳，超过该时间差可以重新执行
		if(state.contains("start")){
			long timeNow = System.currentTimeMillis();
			long timeDiff = 0;
			try {
				timeDiff = timeNow - Long.parseLong(state.split("-")[1]);
			} catch (Exception e) {}
			if(timeDiff>180000)// 3 mins
				return true;
		}else if(state.equals("idle"))
			return true;
		else if(state.equals("finish"))
			return false;
		else if(state.equals("N/A"))
			return false;
		return false;
	}
	
	/**
	 * The paths are built from the same directory and namePrefix that saveExtInfoFile writes to.
	 * The file is copied into the history directory first and only then deleted from the working
	 * directory.
	 */
	private static synchronized void archiveIfFinished(ExtInfoCollectedFromEngine extInfo){
		String filePath = OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR_ENGINEEXTINFO)+File.separator+extInfo.namePrefix+FILE_NAME_SUFFIX;
		String filePathArchiving=OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR_QHST)+File.separator+extInfo.namePrefix+FILE_NAME_SUFFIX;
		if((extInfo.executeStateDNS.equals("finish") || extInfo.executeStateDNS.equals("N/A"))
		 &&(extInfo.executeStatePING.equals("finish") || extInfo.executeStatePING.equals("N/A"))
		 &&(extInfo.executeStateTraceRoute.equals("finish") || extInfo.executeStateTraceRoute.equals("N/A"))) {
			FileUtils.copyFile(filePath, filePathArchiving);
			OTSLog.e("", "111-----ext list-delete->" + filePath);
			File f = new File(filePath);
			f.delete();
		}
	}
}
