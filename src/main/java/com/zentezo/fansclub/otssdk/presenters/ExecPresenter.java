/*
 * Scans directories for zip test case files, reads the JSON content of each one into a
 * SelectCaseBean, and hands the list to the ExecInterface callback, either for the user to choose
 * from or to run at once; it also runs a chosen case through the OTS auto engine. Scans run on a
 * pool of five threads, so several scans may overlap and their callbacks may arrive in any order.
 * Engine runs go through a single-thread executor, so cases run one at a time in the order they
 * were submitted. The handlers and the latest execution observer are shared fields that the engine
 * task reads, and StopExec acts on the observer of the most recent run.
 */
package com.zentezo.fansclub.otssdk.presenters;

import android.content.Context;
import android.os.Handler;

import com.zentezo.fansclub.otssdk.OTSSdkConfig;
import com.zentezo.fansclub.otssdk.beans.SelectCaseBean;
import com.zentezo.fansclub.otssdk.interfaces.ExecInterface;
import com.zentezo.fansclub.otssdk.utils.CaseStyleSort;
import com.zentezo.fansclub.otssdk.utils.Funs;
import com.zentezo.fansclub.otssdk.utils.OTSSdkCaseExecInfo;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.util.jcommon.TestTypeManager;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.engine.AutoEngineController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ExecPresenter {

	private Context context;
	private ExecutorService threadPool;
	private ExecutorService singleExecutor;
	private ExecInterface callback;
	private Handler mHandler;
	private Handler msgHandler;
	/**
	 * Replaced on every engine run, so it always refers to the observer of the case submitted
	 * last.
	 */
	private ExecAutoEngineExecutionObserver execObserver;
	boolean flag = false;

	public ExecPresenter(ExecInterface callback, Context context) {
		super();
		this.callback = callback;
		this.context = context;
		threadPool = Executors.newFixedThreadPool(5);
		singleExecutor = Executors.newSingleThreadScheduledExecutor();  
	}

	public void setMHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	/**
	 * 
	*<p>Description: 关闭线程池</p>
	 */
	public void ShutDownThreadPool() {
		if (threadPool != null) {
			// Scans already submitted still finish; any getCaseSelect call after this has its
			// submit rejected by the pool.
			threadPool.shutdown();
		}
	}
	public void StopExec(){
		// Has no effect until doCapacityCase has created an observer.
		if (execObserver!=null) execObserver.stopTestCase();
	}
	public void getCaseSelect() {
		threadPool.submit(selectCaseTask);
	}
	
	public void getCaseSelect(final String path) {
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Waits five seconds before scanning; if the wait is interrupted, the
					// interruption is swallowed and the scan goes ahead at once.
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
				}
				Collection<File> zipFiles = FileUtils.listFiles(
						new File(path),
						new String[] { "zip" }, true);
				ArrayList<SelectCaseBean> cases = new ArrayList<SelectCaseBean>();

				SelectCaseBean bean;
				for (File file : zipFiles) {
					bean = parseCaseFile(file.getAbsolutePath());
					bean.setFileName(file.getName());
					cases.add(bean);
				}
				OTSLog.e("dbg_GetCase"+cases.size(),"================");
				// Runs on the pool's worker thread, not the caller's thread.
				callback.exeNextTask(cases);
			}
		});
	}

	/**
	 * 
	*<p>Description: 指定目录获取用例（重载），指定目录获取用例</p>
	*@param path 用例路径
	*@param isAutoExecute 是否在获取用例成功后执行用例
	 */
	public void getCaseSelect(final String path,final boolean isAutoExecute) {
		
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				
				Collection<File> zipFiles = FileUtils.listFiles(new File(path),
						new String[] { "zip" }, true);
				ArrayList<SelectCaseBean> cases = new ArrayList<SelectCaseBean>();

				SelectCaseBean bean;
				// exeOrder comes from parseCaseFile: 1 for a 03001 path, 2 for 02011 and 3 for
				// 02001. Any other path keeps -1 and falls into the default count.
				int othCount = 0,thirdCount = 0;int contentCount = 0,videoCount = 0;
				for (File file : zipFiles) {

					bean = parseCaseFile(file.getAbsolutePath());
					System.out.println("zip---------------------------"+file.getName());
					bean.setFileName(file.getName());

					switch (bean.getExeOrder()) {
					case 1:
						videoCount++;
						break;
					case 2:
						contentCount++;
						break;
					case 3:
						thirdCount++;
						break;

					default:
						othCount++;
						break;
					}
					cases.add(bean);
				}
				callback.getCaseStyleCount(thirdCount,contentCount,videoCount, othCount);
				if (isAutoExecute) {
					callback.exeNextTask(cases);
				}else{
					callback.getSelectCases(cases);
				}
			}
		});
	}

	/**
	 * Scans like getCaseSelect(path, isAutoExecute), counting the cases by the code in their path:
	 * browse 02001, video 02011/02015, http 03001, ping 04002, dns 04003, other; an automatic run
	 * goes on with the net code the test asks for ("LTE", "WIFI").
	 */
	public void getCaseSelect(final String path, final boolean isAutoExecute, final String netCode) {
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				Collection<File> zipFiles = FileUtils.listFiles(new File(path), new String[] { "zip" }, true);
				ArrayList<SelectCaseBean> cases = new ArrayList<SelectCaseBean>();
				// One slot for each value CaseStyleSort.rank can return, 0 to 5, where 5 means no
				// code matched. For example, a path containing 04003 lands in counts[4].
				int[] counts = new int[6];
				for (File file : zipFiles) {
					SelectCaseBean bean = parseCaseFile(file.getAbsolutePath());
					bean.setFileName(file.getName());
					counts[CaseStyleSort.rank(bean)]++;
					cases.add(bean);
				}
				callback.getCaseStyleCount(counts[0], counts[1], counts[2], counts[3], counts[4], counts[5]);
				if (isAutoExecute) {
					callback.exeNextTask(cases, netCode);
				} else {
					callback.getSelectCases(cases);
				}
			}
		});
	}

	/**
	 * 开始用例获取任务
	 */
	Runnable selectCaseTask = new Runnable() {

		@Override
		public void run() {
			Collection<File> zipFiles = FileUtils.listFiles(new File(
					OTSSdkConfig.getCaseIndex()), new String[] { "zip" }, true);
			ArrayList<SelectCaseBean> cases = new ArrayList<SelectCaseBean>();
			SelectCaseBean bean;
			for (File file : zipFiles) {
				bean = parseCaseFile(file.getAbsolutePath());
				bean.setFileName(file.getName());
				cases.add(bean);
			}
			// Always goes to selection, never to execution; the directory comes from OTSSdkConfig
			// rather than from the caller.
			callback.getSelectCases(cases);
		}
	};

	/**
	 * 提取用例文件
	 * 
	 * @param path
	 */
	private SelectCaseBean parseCaseFile(String path) {
		SelectCaseBean caseBean = new SelectCaseBean();
		JSONObject jsonObj;
		String content, caseStyle = "others",baseStandardNum = "02001";
		int othTasks = -1;
		// If the file yields no content, the bean is returned with only the defaults of
		// SelectCaseBean, not even casePath.
		content = Funs.readContentfromName(path, "utf-8");
		if (content != null) {
			try {
				jsonObj = new JSONObject(content);
				// Keys are matched without regard to case, so "CaseNumber" and "casenumber" both
				// count.
				Iterator<String> it = jsonObj.keys();
				String key = "";
				while (it.hasNext()) {
					key = it.next();
					if (key.equalsIgnoreCase("childfilename")) {
						caseBean.setCaseName(jsonObj.getString(key));
					}

					if (key.equalsIgnoreCase("basestandardnum")) {
						caseStyle = anlyseIdToCaseType(jsonObj.getString(key));
						// Keeps the part before the first dot, so "02001.3" gives "02001". The
						// path checks below can overwrite this value.
						baseStandardNum = jsonObj.getString(key).split("\\.")[0];
					}
					if (key.equalsIgnoreCase("casenumber")){
						caseBean.setCaseNumber(jsonObj.getString(key));
					}

				}
				// Set before the 03001 branch, so a JSONException thrown there still leaves the
				// path on the returned bean. Style, run order and ID are then left unset.
				caseBean.setCasePath(path);
				// The path checks run in this order, so a path containing both 03001 and 02001 is
				// treated as 03001 with run order 1.
				if (path.contains("03001")){
					JSONObject taskJsonObject = jsonObj.getJSONObject("config");
					// isNull is true both for a missing key and for a JSON null. Either way
					// requesttype falls back to "-1", which maps to plain "http".
					JSONObject requsetObj = taskJsonObject.isNull("taskitempara")?
							null:taskJsonObject.getJSONObject("taskitempara");
					String requsetString = requsetObj == null ? "-1" : requsetObj.getString("requesttype");
					int requestType = Integer.parseInt(requsetString);
					switch (requestType){
						case 0:
							caseStyle = "httpdownload";
							break;
						case 1:
							caseStyle = "httpupload";
							break;
						default:
							caseStyle = "http";
						break;
					}
					baseStandardNum = "03001";
					othTasks = 1;
				}else if (path.contains("02001")){
					baseStandardNum = "02001";
					othTasks = 3;
				}else if (path.contains("02011")){
					baseStandardNum = "02011";
					othTasks = 2;
				}
				caseBean.setCaseStyle(caseStyle);
				caseBean.setExeOrder(othTasks);
				caseBean.setCaseID(baseStandardNum);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return caseBean;
	}

	public static String anlyseIdToCaseType(String caseID) {
		// Drops everything after the first dot before converting, matching how basestandardnum is
		// trimmed above.
		return TestTypeManager.convertTestID2Type(caseID.contains(".") ? caseID.split("\\.")[0]:caseID);
	}

	/**
	 * 执行测试case
	 * @param taskID
	 * @param bean
	 */
	public synchronized void doCapacityCase(final String taskID,final SelectCaseBean bean) {

		// The engine receives a list holding this single case path.
		final ArrayList<String> casePath = new ArrayList<String>();
		casePath.add(bean.getCasePath());
		if (singleExecutor == null) {
			singleExecutor = Executors.newSingleThreadExecutor();
		}
		// Tasks are queued on one thread, so a second call waits until the first task's run()
		// returns.
		singleExecutor.submit(new Runnable() {
			@Override
			public void run() {
				AutoEngineController autoController = new AutoEngineController(context, "com.example.app");
				AutoEngineManager manager = autoController.getAutoEngineManager();
				manager.setAppID("com.example.app");
				// mHandler and msgHandler are read only when the task runs, so they must be set
				// before then. A handler set later is not seen by this observer.
				execObserver = new ExecAutoEngineExecutionObserver(context, mHandler, msgHandler, bean, callback,manager);
				manager.registerObserver(execObserver);
				manager.setLanguage("zh");
				OTSLog.e("dbg__taskid","--"+ taskID);
				manager.setPlanID(taskID);
				manager.setUploadReportAuto(false);
				// The same taskID serves as both the plan ID and the engine's task ID.
				manager.startTestEngine(taskID, casePath, false);
				
			}
		});

	}
	/**
	 * Runs one case of a crowd test: the project (task) and the network it asks for are kept for
	 * the observer, which checks the network and reports the finished case; the first case of a
	 * screen starts a new test.
	 */
	public synchronized void doCapacityCase(String taskID, SelectCaseBean bean, String projectCode, String netCode,
			String mobile, int testId, String sign, boolean firstCase) {
		if (firstCase) {
			// Only the first case of a screen clears the shared singleton; later cases of the same
			// test leave it as earlier cases left it.
			OTSSdkCaseExecInfo.getInstance().clear();
		}
		// Runs before the case is submitted, so the project and network are recorded before the
		// observer for this case is created.
		OTSSdkCaseExecInfo.getInstance().setTest(context, projectCode, netCode);
		doCapacityCase(taskID, bean);
	}

	public void setMsgHandler(Handler msgHandler) {
		this.msgHandler = msgHandler;
	}
	
}
