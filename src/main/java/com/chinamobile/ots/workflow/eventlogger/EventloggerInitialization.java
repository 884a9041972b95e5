/*
 * Bridges the event-logger interfaces to the engine's monitor recorder, report upload controller
 * and report writers. The constructor takes a start snapshot through OTSMonitorRecoder.
 * recordAtEnding returns the end values, and close clears the recorder. initMonitorReport starts a
 * background ServiceEventMonitor thread that appends monitor lines. The summary, device and stop
 * calls all go through that thread object, so initMonitorReport must run before any of them. Each
 * report step tells the caller it is done through WriteReportCallBack.finishWrite(true).
 */
package com.chinamobile.ots.workflow.eventlogger;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;
import com.chinamobile.ots.engine.report.CapacityReportCreator;
import com.chinamobile.ots.eventlogger.ifunction.EventlogListener;
import com.chinamobile.ots.eventlogger.ifunction.ServiceEventReportListener;
import com.chinamobile.ots.eventlogger.ifunction.WriteReportCallBack;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.monitorrecorder.OTSMonitorRecoder;
import com.chinamobile.ots.monitorrecorder.callback.IMonitorRecorderCallback;
import com.chinamobile.ots.saga.upload.UploadManager;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.chinamobile.ots.workflow.saga.upload.UploadController;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class EventloggerInitialization implements EventlogListener,ServiceEventReportListener{
	private Context context;
	private OTSMonitorRecoder monitorRecorder;
	private ServiceEventMonitor serviceMonitor;
	/**
	 * Gives the recorder the Wi-Fi and mobile byte counts that UploadManager holds for report
	 * uploads.
	 */
	IMonitorRecorderCallback monitorRecorderCallback = new IMonitorRecorderCallback(){
		@Override
		public long getUploadReportWifiTraffic() {
			return UploadManager.getInstance().getWifiTraffic();
		}

		@Override
		public long getUploadReportMobileTraffic() {
			return UploadManager.getInstance().getMobileTraffic();
		}
	};
	/**
	 * The start snapshot is taken here, so it covers the whole life of this object up to
	 * recordAtEnding.
	 */
	public EventloggerInitialization(Context context){
		this.context = context;
		monitorRecorder = new OTSMonitorRecoder(context,monitorRecorderCallback);
		monitorRecorder.recordAtBeging();		
	}

	/**
	 * Null-checked, although the constructor always assigns the recorder.
	 */
	public void close(){
		if(monitorRecorder != null){
			monitorRecorder.clear();
		}
	}
	
	//--------监控内部各种接口组件的性能事件上报
	@Override
	public Map<String, String> getMonitorMap() {
		return monitorRecorder.getMonitorMap();
	}
	
	@Override
	public Map<String, String> recordAtEnding() {
		return monitorRecorder.recordAtEnding();
	}

	@Override
	public void uploadReportFile(String taskId, String filePath) {
		// The upload target directory is the engine's monitor execute directory, with a trailing
		// separator.
		String reportDir = OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL)+File.separator;
		// Whether the local file is deleted after upload follows the global
		// OTSEngineConf.isDeleteSrcReportFile flag.
		UploadController.getInstance().uploadResultFile(filePath, taskId, reportDir, true, true, OTSEngineConf.isDeleteSrcReportFile,
				"");
	}
	
	@Override
	public void uploadReportFolder(String taskId, String filePath) {
		String reportDir = OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL)+File.separator;
		// Same target directory and delete flag as uploadReportFile, but the whole folder is sent.
		UploadController.getInstance().uploadResultFolder(filePath, taskId, reportDir, true, OTSEngineConf.isDeleteSrcReportFile,
				"");
	}
	
	/**********************************************************************************************/
	/******************************************业务事件上报接口**************************************/
	
	@Override
	public void initMonitorReport(String taskId, String filePath) {
		// The task ID, not filePath, is what names the monitor report, and the app ID comes from
		// DataCenter. Calling this again replaces the field, so the stop and summary calls then
		// act on the newest thread.
		serviceMonitor = new ServiceEventMonitor(taskId,context,DataCenter.getInstance().getAppid());
		serviceMonitor.start();
	}
	
	@Override
	public void stopMonitorReport(String taskId, String filePath, WriteReportCallBack writeReportCallBack) {
		// This sets the stop flag, wakes the thread and waits until it has written its end marker.
		serviceMonitor.stopMonitor();
		serviceMonitor.interrupt();
		try { serviceMonitor.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		// Success is reported unconditionally once the thread has ended.
		writeReportCallBack.finishWrite(true);
	}
	
	@Override
	public void initSummaryReport(String taskId, String filePath) {
		// Requires a prior initMonitorReport, since serviceMonitor is only assigned there.
		serviceMonitor.initSummaryReport(taskId);
	}
	
	@Override
	public void stopSummaryReport(String taskId, String filePath, String summary,WriteReportCallBack writeReportCallBack) {
		// Appends one content row to the summary opened by initSummaryReport.
		serviceMonitor.stopSummaryReport(summary);
		writeReportCallBack.finishWrite(true);
	}
	
	@Override
	public void initDeviceReport(String taskId, String filePath, final WriteReportCallBack writeReportCallBack) {
		serviceMonitor.recordDeviceInfo(taskId, filePath, new DevicewriteCsv.DeviceInfoWriterListener() {
			@Override
			public void onDeviceInfoWrite(String resultMessage) {
				// The writer's result message is not inspected, so completion is always reported
				// as success.
				writeReportCallBack.finishWrite(true);
			}
		});
	}
	
	
	/**
	 * Writes one monitor line about every 10 seconds until stopped or until 5 minutes have passed
	 * since construction, then writes the end marker. It also owns the summary report and the
	 * device-info writer.
	 */
	public class ServiceEventMonitor extends Thread{
		private CapacityReportCreator reportCreator;
		private CapacityReportCreator summaryCreator;
		private long startTime;
		/**
		 * The stop flag is set from the caller's thread and read by run; finished records whether
		 * the in-loop end marker succeeded.
		 */
		private boolean stopRequested = false;
		private boolean finished;	
		public ServiceEventMonitor(String filePath,Context context,String appId){
			startTime = System.currentTimeMillis();
			reportCreator = new CapacityReportCreator(context,appId);
			reportCreator.createMonitorReport(filePath);
		}
		public void initSummaryReport(String filePath){
			// Thirteen comma-separated column names; the suffix tags the row as the summary title
			// line.
			String title = "测试时间,网络类型,事件标识,事件名称,平均时长(ms),平均时延(ms),平均上行速率(Mbps),平均下行速率(Mbps),上行流量(MB),"+
										"下行流量(MB),成功次数,失败次数,成功率";
			ArrayList<String> summaryTitles = new ArrayList<String>();
			summaryTitles.add(title+"|summarytitle");
			// A separate creator holds the summary report, so later stopSummaryReport calls write
			// to it and the monitor report stays with the running thread.
			summaryCreator = new CapacityReportCreator(context,DataCenter.getInstance().getAppid());
			summaryCreator.createSummaryReport(filePath);
			summaryCreator.addSummaryHeader();
			summaryCreator.addSummaryReportInfo(summaryTitles, null, null);
		}
		public void stopSummaryReport(String summary){
			ArrayList<String> summaryContent = new ArrayList<String>();
			// The caller's summary is expected to be one comma-separated row matching the title
			// columns.
			summaryContent.add(summary+"|summarycontent");
			summaryCreator.addSummaryReportInfo(summaryContent, null, null);
		}
		
		
		 //记录设备信息
	    public void recordDeviceInfo(String reportName,
	    		String reportPath, DevicewriteCsv.DeviceInfoWriterListener listener) {
	        // The device CSV is written asynchronously or synchronously as DevicewriteCsv decides;
	        // completion arrives only through the listener.
	        DevicewriteCsv mDeviceWriter = new DevicewriteCsv(context, reportName, reportPath);
	        mDeviceWriter.setListener(listener);
	        mDeviceWriter.writeCsvFile();
	    }
	    
		public void run(){
			// Example: a line is added at 0 s, then after each 10 s sleep; at 300 s the condition
			// fails, giving about 30 lines when no stop arrives.
			while(System.currentTimeMillis()-startTime<5*60*1000){
				reportCreator.addMonitorReportInfo();
				try { Thread.sleep(10000); } catch (InterruptedException e) { } // a real wait also where SystemClock is simulated (Robolectric)
				if(stopRequested){
					// The interrupt from stopMonitorReport cuts the sleep short, so the stop is
					// seen right away rather than after up to 10 s.
					finished = reportCreator.addMonitorEnd();
					break;
				}
			}
			// Covers the 5-minute timeout and a failed in-loop end marker, which both leave
			// finished false.
			if(!finished){
				reportCreator.addMonitorEnd();
			}
		}
		
		public void stopMonitor(){
			// Only sets the flag; stopMonitorReport also interrupts and joins the thread.
			stopRequested = true;
		}
	}
}
