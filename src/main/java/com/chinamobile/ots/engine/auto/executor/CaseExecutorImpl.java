/*
 * Runs one test case by getting a test class, either a built-in entry class chosen by a substring
 * of the capacity file path or a class loaded from that file through a DexClassLoader, and then
 * driving it only by reflection. The constructor resolves the path and creates the instance.
 * executeCaseAction calls setup4test with a Bundle of paths, numbers, server data and the loader.
 * If setup succeeds, it calls executeTest and starts a polling thread. That thread forwards new
 * status lines and changed KPIs to the state notifier, writes report data, and finally calls
 * teardown4test and sets taskThreadFinished, which waitForThreadEnd polls.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.chinamobile.ots.engine.callback.EngineProxy;
import com.chinamobile.ots.engine.confg.GlobalConfEngine;
import com.chinamobile.ots.engine.report.EngineReportManager;
import com.chinamobile.ots.engine.support.EngineDataCenter;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jlog.IOTSLoggerConf;
import com.chinamobile.ots.videotest.OTS_VideoTestDoor;
import com.chinamobile.ots.weakcover.WeakCoverDoor;
import com.chinamobile.ots_live_video.LiveVideoDoor;
import com.evrerel.browse.WebActivity;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseExecutorImpl {

	/**
	 * 测试类及其实例
	 */
	private Class<?> testClass;
	/**
	 * Created from testClass's public no-argument constructor in loadTestClass; every reflective
	 * call targets this object.
	 */
	private Object testInstance;
	private Bundle setupBundle;
	@Deprecated
	private boolean setupFailed;

	/**
	 * Starts true, so waitForThreadEnd returns at once when setup fails. It is set false only just
	 * before the monitor thread starts, and set back to true by that thread through the
	 * synchronized setter.
	 */
	private boolean taskThreadFinished;
	/**
	 * Weak, so the executor does not keep the Context alive; get() returns null once the Context
	 * is collected.
	 */
	private WeakReference<Context> contextRef;
	private CaseObject caseObject;
	private AutoEngineManager engineManager;
	private EngineReportManager reportManager;

	/**
	 * Full status list from the previous poll, used by notifyMessageProgress to send only the
	 * newly added lines.
	 */
	private ArrayList<String> previousMessages;
	/**
	 * Last KPI strings sent, kept so that notifyKpiChanges does not send the same value twice in a
	 * row.
	 */
	private String lastProgressKpi;
	private String lastSectionKpi;
	private String lastFinalKpi;
	/**
	 * Absolute capacity file path; substrings in it decide which class loadTestClass uses.
	 */
	private String capacityFilePath;
	/**
	 * App files directory with a trailing separator, used as the DexClassLoader optimized-output
	 * directory.
	 */
	private String filesDirPath;

	/**
	 * Each handle is looked up by the method that uses it, right before the call.
	 */
	private Method teardownMethod = null;
	private Method setupMethod = null;
	private Method stopTaskMethod = null;
	private Method executeTestMethod = null;
	private Method isTestFinishMethod = null;
	private Method checkStatusMethod = null;
	private Method summaryReportInfoMethod = null;
	private Method detailReportInfoMethod = null;

	/**
	 * Optional KPI handles stay null when the test class lacks the method; the invoke then throws
	 * NullPointerException, which the empty catch swallows, so that KPI is never reported.
	 */
	private Method sectionKpiMethod = null;
	private Method finalKpiMethod = null;
	private Method progressKpiMethod = null;
	/**
	 * Set only in the generic loading branch; it stays null for the built-in entry classes, and
	 * that null is what goes into the setup Bundle.
	 */
	private MyDexClassLoader dexClassLoader;

	// 一个用例对应的dexLoader集合(key是casenumber,value为dexLoader)
	private Map<String, DexClassLoader> dexLoaders = new HashMap<String, DexClassLoader>();
	/**
	 * Shared singleton that receives the casenumber-to-loader map.
	 */
	private EngineDataCenter dataCenter;

	public CaseExecutorImpl(Context context, CaseObject caseObject,
			AutoEngineManager engineManager) {
		this.setupFailed = false;
		this.taskThreadFinished = true;
		this.contextRef = new WeakReference<Context>(context);

		this.engineManager = null;
		this.reportManager = null;
		this.dataCenter = null;

		this.caseObject = caseObject;
		this.engineManager = engineManager;
		this.reportManager = new EngineReportManager(context,
				engineManager.getLanguage());

		this.dataCenter = EngineDataCenter.getInstance();
		String filesDirPath = context.getFilesDir().getAbsolutePath();

		// Capacity files come from the app files dir when isUseInnerCapacity is set, otherwise
		// from the OTS capacity directory; e.g. name "a.apk" gives "<filesDir>/a.apk" in the inner
		// case.
		if (GlobalConfEngine.isUseInnerCapacity) {
			capacityFilePath = filesDirPath + File.separator
					+ caseObject.getCaseCapacityFileName();
		} else {
			String p = OTSDirManager
					.getFullPath(OTSDirManager.OTS_CAPACITY_DIR);
			capacityFilePath = p + File.separator
					+ caseObject.getCaseCapacityFileName();
		}

		this.filesDirPath = context.getFilesDir().getAbsolutePath()
				+ File.separator;
		// Loading happens at construction, so testClass and testInstance exist before executeCase
		// is called.
		loadTestClass(context, this.capacityFilePath, this.filesDirPath);
	}

	/**
	 * 执行用例 如果准备工作（setup阶段）没有完成，则等待setup完成才开始执行
	 */
	public void executeCase() {
		// Setup and executeTest run on the caller's thread; only the status polling moves to a new
		// thread.
		executeCaseAction();
	}

	public void executeCaseAction() {
		// A null result, or one containing "fail" in any letter case, counts as failure. For
		// "timeout|fail", stopMsg becomes "timeout" prefixed with a formatted timestamp; "OK" goes
		// on to execution.
		String result = runSetup();
		String stopMsg = "";
		if (result == null || result.toLowerCase().contains("fail")) {
			setupFailed = true;
			// On failure no monitor thread starts, so the flag must stay true or waitForThreadEnd
			// would spin forever.
			taskThreadFinished = true;
			if (result != null && result.contains("|fail")) {
				stopMsg = result.split("\\|")[0];
				stopMsg = DateFormater.format11(System.currentTimeMillis())
						+ ": " + stopMsg;
			}
			if (!"".equals(stopMsg)) {

			}
		} else {
			setupFailed = false;
			// Cleared before the thread starts, so callers of waitForThreadEnd block until
			// teardown has run.
			taskThreadFinished = false;
			executeTest();
			startMonitorThread();
		}
	}

	/**
	 * The result defaults to "fail", so a missing setup4test(Context, Bundle), a non-String return
	 * or an exception thrown inside it all read as setup failure. getDeclaredMethod finds only
	 * methods declared on testClass itself, and setAccessible lets a non-public one be called.
	 */
	private String runSetup() {
		String result = "fail";
		try {
			setupMethod = testClass.getDeclaredMethod("setup4test",
					new Class[] { Context.class, Bundle.class });
			setupMethod.setAccessible(true);
			setupBundle = buildSetupBundle();
			result = (String) setupMethod.invoke(testInstance,
					contextRef.get(), setupBundle);
		} catch (Exception e1) {
		}
		return result;
	}

	/**
	 * May be called from another thread while the monitor thread is polling; stopping is left to
	 * the test class, and the monitor loop ends only when isTestFinish reports true.
	 */
	public void stopTask() {
		try {
			stopTaskMethod = testClass.getDeclaredMethod("stopTask");
			stopTaskMethod.setAccessible(true);
			stopTaskMethod.invoke(testInstance);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void runTeardown() {
		try {
			// getMethod needs a public method but also finds inherited ones, unlike the
			// getDeclaredMethod lookups used for setup, stop and execute.
			teardownMethod = testClass.getMethod("teardown4test");
			teardownMethod.invoke(testInstance);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * The string keys form the contract read by the test class's setup4test; renaming one breaks
	 * every capacity that reads it.
	 */
	private Bundle buildSetupBundle() {
		Bundle argument = new Bundle();
		argument.putString("taskItemChildFileName", caseObject.getCaseItem()
				.getChildFileName());
		argument.putString("taskItemParamPath", caseObject.getCaseItem()
				.getCaseParamPath());
		argument.putString("taskItemParam", caseObject.getCaseItem()
				.getCaseParam());
		argument.putString("taskItemScriptPath", caseObject.getCaseItem()
				.getCaseScriptPath());
		argument.putString("taskItemOutputPath",
				caseObject.getCaseAbstractReportFilePathAbsolute());
		argument.putString("taskItemOutputDetailReportPath",
				caseObject.getCaseDetailReportFilePathAbsolute());

		String downloadFolder = "";
		// The engine manager's download folder wins; a null manager or an empty folder falls back
		// to the case temp path.
		if (this.engineManager != null) {
			downloadFolder = this.engineManager.getDownloadFolder();
		}
		if (TextUtils.isEmpty(downloadFolder)) {
			downloadFolder = caseObject.getCaseTempPath();
		}

		argument.putString("taskItemTempPath", downloadFolder);
		argument.putString("taskItemDataPath", caseObject.getCaseDataPath());
		argument.putString("taskItemLogPath", caseObject.getCaseLogPath());
		String ots_packageName = contextRef.get().getPackageName();
		argument.putString("OTSPackageName", ots_packageName);
		argument.putString("OTSSDKVersionName", ComponentUtil
				.getSelfVersionName(contextRef.get(),
						OTSDirManager.OTS_VERSION_CODE));
		argument.putString("baseStandardNum", caseObject.getCaseItem()
				.getBaseStandardNum());

		argument.putString("localPhoneNum", GlobalConfEngine.selfphonenumber);
		argument.putString("targetPhoneNum", GlobalConfEngine.targetphonenumber);
		argument.putString("OTSCloudServerIP", SagaUrl.IP);
		argument.putString("OTSCloudServerPort", SagaUrl.PORT);
		argument.putString("DetailReportPath", OTSDirManager.OTS_REPORT_DIR);

		argument.putString("OTSLanguageCode", caseObject.getLanguage());

		EnvironmentInfo.ThirdPartUserInfo thirdPartUserInfo = null;
		// Any exception leaves the info null, and then the five user keys are left out entirely.
		// Empty individual values are sent as "N/A".
		try {
			thirdPartUserInfo = EnvironmentInfo.getInstance()
					.getThirdPartUserInfo();
		} catch (Exception e) {
		}
		if (thirdPartUserInfo != null) {
			argument.putString(
					"TestPhoneNumber",
					(TextUtils.isEmpty(thirdPartUserInfo.getPhoneNum())) ? "N/A"
							: thirdPartUserInfo.getPhoneNum());
			argument.putString(
					"TestProvince",
					(TextUtils.isEmpty(thirdPartUserInfo.getProvince())) ? "N/A"
							: thirdPartUserInfo.getProvince());
			argument.putString(
					"TestDistrict",
					(TextUtils.isEmpty(thirdPartUserInfo.getDistrict())) ? "N/A"
							: thirdPartUserInfo.getDistrict());
			argument.putString(
					"TestDescription",
					(TextUtils.isEmpty(thirdPartUserInfo.getDescription())) ? "N/A"
							: thirdPartUserInfo.getDescription());
			argument.putString(
					"UserRole",
					(TextUtils.isEmpty(thirdPartUserInfo.getUserRole())) ? "N/A"
							: thirdPartUserInfo.getUserRole());
		}
		try {
			argument.putBoolean("DualStandby", EnvironmentInfo.getInstance()
					.getNetworkInfo().isDualStandby());
		} catch (Exception e) {
		}
		// When the case has no app id or targets this package, TestDescription is replaced by the
		// global description, overriding any third-party value put earlier.
		if (TextUtils.isEmpty(caseObject.getAppID())
				|| caseObject.getAppID().equalsIgnoreCase(
						contextRef.get().getPackageName())) {
			argument.putString("TestDescription",
					GlobalConfEngine.testDescription);
		}

		// Gives the test code the loader that defined it, so it can load further classes from the
		// same file; for built-in classes this is null.
		argument.putSerializable("DexClassLoader", dexClassLoader);
		argument.putString("uid", EngineProxy.getInstance().getUid());
		argument.putString("probeid", EngineProxy.getInstance().getProbeid());
		argument.putBoolean("Debug", IOTSLoggerConf.DEBUG);
		argument.putString("orientation", GlobalConfEngine.orientation);

		return argument;
	}

	private void executeTest() {
		try {
			executeTestMethod = testClass.getDeclaredMethod("executeTest");
			executeTestMethod.setAccessible(true);
			executeTestMethod.invoke(testInstance);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void loadTestClass(Context context, String capacityPath,
			String exactFilesDirPath) {
		// The first matching substring wins, and the checks run in this order; e.g.
		// ".../OTS_LIVE_VIDEO_CAPACITY" does not contain "OTS_VIDEO_CAPACITY", so it reaches
		// LiveVideoDoor.
		if (capacityPath.contains("OTS_VIDEO_CAPACITY")) {
			testClass = new OTS_VideoTestDoor().getClass();
		} else if (capacityPath.contains("OTS_Browse.apk")) {
			testClass = new WebActivity().getClass();
		} else if (capacityPath.contains("OTS_LIVE_VIDEO_CAPACITY")) {
			/**
			 * 直播视频脚本使用LiveVideoDoor类
			 * */
			testClass = new LiveVideoDoor().getClass();
		} else if (capacityPath.contains("OTS_WEAKCOVER_CAPACITY")) {
			testClass = new WeakCoverDoor().getClass();
		} else {
			// The parent is the system loader by default and the app's own loader for ".jar"
			// paths, so jar code can resolve app classes; "x.jar" uses the context loader and
			// "x.apk" the system loader.
			ClassLoader pClassLoader = ClassLoader.getSystemClassLoader();
			if (capacityPath.endsWith(".jar")) {
				pClassLoader = context.getClassLoader();
			}
			try {
				dexClassLoader = new MyDexClassLoader(capacityPath,
						exactFilesDirPath, null, pClassLoader);
				// On failure testClass stays null, so the constructor lookup below throws, is
				// caught, and testInstance is left null.
				testClass = dexClassLoader.loadClass(caseObject
						.getCaseCapacityClassName());

				if (capacityPath.contains("OTS_Browse.apk")) {
					dexLoaders.put(caseObject.getCaseItem().getCasenumber(),
							dexClassLoader);
					dataCenter.setDexMaps(dexLoaders);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// Requires a public no-argument constructor on the test class.
			testInstance = testClass.getConstructor().newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 监控测试执行的状态，包括与界面相关的状态与测试文件的执行状态
	 */
	private void startMonitorThread() {
		new Thread(new Runnable() {
			public void run() {
				boolean isFinish = false;
				List<String> curStatus = null;

				List<String> detailReportInfo = null;
				List<String> summaryReportInfo = null;
				String sectionKpi = null;
				String finalKpi = null;
				String progressKpi = null;

				// Report paths are set once, before the first write in the loop.
				reportManager.setSummaryReportPath(caseObject
						.getCaseAbstractReportFilePathAbsolute());
				reportManager.setDetailReportPath(caseObject
						.getCaseDetailReportFilePathAbsolute());

				try {
					// Waits 800 ms after executeTest returns before the first lookup and poll.
					Thread.sleep((800));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					// isTestFinish and checkStatus2 must be public; their lookup failures are
					// printed, while the report and KPI lookups fail silently.
					isTestFinishMethod = testClass.getMethod("isTestFinish");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					checkStatusMethod = testClass.getMethod("checkStatus2");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					summaryReportInfoMethod = testClass
							.getMethod("obtainSummaryReportInfo");
				} catch (Exception e) {
				}
				try {
					detailReportInfoMethod = testClass
							.getMethod("obtainDetailReportInfo");
				} catch (Exception e) {
				}

				// 如果测试工程存在obtainSectionKPI方法，则采用此方法获取区段属性
				try {
					sectionKpiMethod = testClass.getMethod("obtainSectionKPI");
				} catch (Exception e) {

				}
				// 如果测试工程存在obtainFinalKPI方法，则采用此方法获取汇总属性
				try {
					finalKpiMethod = testClass.getMethod("obtainFinalKPI");

				} catch (Exception e) {

				}
				// 如果测试工程存在obtainProgressKPI方法，则采用此方法获取过程属性
				try {
					progressKpiMethod = testClass.getMethod("obtainProgressKPI");

				} catch (Exception e) {

				}
				// The result variables live outside the loop, so a failed call keeps the previous
				// poll's value; isFinish changes only when isTestFinish actually returns.
				while (!isFinish) {
					try {
						isFinish = (Boolean) isTestFinishMethod
								.invoke(testInstance);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						curStatus = (List<String>) checkStatusMethod
								.invoke(testInstance);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						detailReportInfo = (List<String>) detailReportInfoMethod
								.invoke(testInstance);
					} catch (Exception e1) {
					}
					try {
						summaryReportInfo = (List<String>) summaryReportInfoMethod
								.invoke(testInstance);
					} catch (Exception e2) {
					}
					try {
						sectionKpi = (String) sectionKpiMethod
								.invoke(testInstance);
					} catch (Exception e3) {
					}

					try {
						progressKpi = (String) progressKpiMethod
								.invoke(testInstance);
					} catch (Exception e3) {
					}

					try {
						finalKpi = (String) finalKpiMethod
								.invoke(testInstance);
					} catch (Exception e) {
					}

					// Task names in this list, compared ignoring case, get network lines added to
					// their messages and have their report data written each poll; e.g. "Ping"
					// matches and "gps" does not.
					boolean isNetType = false;
					String casename = caseObject.getCaseItem()
							.getTaskitemname();
					if (casename.equalsIgnoreCase("ftpdownload")
							|| casename.equalsIgnoreCase("ftpupload")
							|| casename.equalsIgnoreCase("uiautomator")
							|| casename.equalsIgnoreCase("ping")
							|| casename.equalsIgnoreCase("browse")
							|| casename.equalsIgnoreCase("http")
							|| casename.equalsIgnoreCase("httpupload")
							|| casename.equalsIgnoreCase("httpdownload")
							|| casename.equalsIgnoreCase("speedtest")
							|| casename.equalsIgnoreCase("dial")
							|| casename.equalsIgnoreCase("answer")
							|| casename.equalsIgnoreCase("mms")
							|| casename.equalsIgnoreCase("newanswer")
							|| casename.equalsIgnoreCase("newdial")
							|| casename.equalsIgnoreCase("applist")
							|| casename.equalsIgnoreCase("dialmos")
							|| casename.equalsIgnoreCase("answermos")
							|| casename.equalsIgnoreCase("sms")
							|| casename.equalsIgnoreCase("email")
							|| casename.equalsIgnoreCase("video")
							|| casename.equalsIgnoreCase("traceroute")
							|| casename.equalsIgnoreCase("dns")
							|| casename.equalsIgnoreCase("livevideo")
							|| casename.equalsIgnoreCase("weakcover")) {
						isNetType = true;
					}
					notifyMessageProgress(curStatus, isNetType,
							casename);
					notifyKpiChanges(progressKpi, sectionKpi, finalKpi);
					// 写入文件测试中的瞬时值列表和结果值列表
					if (isNetType) {
						reportManager.writeReportInfo(detailReportInfo,
								summaryReportInfo, caseObject);
					}
					try {
						// Polling period is about 800 ms plus the time taken by the reflective
						// calls; an interrupt only shortens one wait.
						Thread.sleep((800));
					} catch (InterruptedException e) {

					}
				}
				// ===================后续处理清理
				runTeardown();
				// Set only after teardown, so waiters never resume while teardown4test is still
				// running.
				setTaskThreadFinished(true);
			}
		}).start();
	}

	// 判断线程是否结束
	public synchronized boolean isTaskThreadFinish() {
		return taskThreadFinished;
	}

	/**
	 * Synchronized with isTaskThreadFinish so the monitor thread's write is seen by the thread
	 * waiting in waitForThreadEnd.
	 */
	private synchronized void setTaskThreadFinished(boolean taskThreadFinished) {
		this.taskThreadFinished = taskThreadFinished;
	}

	private void notifyMessageProgress(List<String> currentMessages,
			boolean isNeedShowNetMsg, String taskItemName) {
		// A null status list sends nothing and keeps previousMessages as it was.
		if (currentMessages != null) {
			List<String> messages = new ArrayList<String>(currentMessages);
			if (previousMessages != null) {
				// Only a pure append is trimmed: previous [a,b] and current [a,b,c] send [c];
				// previous [a,b] and current [b,c] send the full [b,c].
				if (messages.containsAll(previousMessages)) {
					messages.removeAll(previousMessages);
				}
			}
			// Stores a copy, so later changes made by the test class to its own list do not alter
			// the baseline.
			previousMessages = new ArrayList<String>(currentMessages);

			if (isNeedShowNetMsg) {
				messages = reportManager.addShowListNetMsg(messages,
						caseObject.getLanguage(), taskItemName);
			}
			AutoEngineExecutionStateNotifier.getInstance()
					.notifyOnSingleCaseProgress(engineManager, caseObject,
							(ArrayList<String>) messages);
		}
	}

	/**
	 * 通知Kpi属性有变化
	 */
	private void notifyKpiChanges(String newProgressKpi, String newSectionKpi,
			String newFinalKpi) {
		// Each KPI kind is compared on its own; null or empty values are skipped. Values
		// "A","A","B" across polls notify "A" once and then "B".
		if (!TextUtils.isEmpty(newProgressKpi)
				&& !newProgressKpi.equals(lastProgressKpi)) {
			AutoEngineExecutionStateNotifier.getInstance()
					.notifyOnSingleCaseProgressKPI(engineManager, caseObject,
							newProgressKpi);
			lastProgressKpi = newProgressKpi;
		}
		if (!TextUtils.isEmpty(newSectionKpi)
				&& !newSectionKpi.equals(lastSectionKpi)) {
			AutoEngineExecutionStateNotifier.getInstance()
					.notifyOnSingleCaseSectionKPI(engineManager, caseObject,
							newSectionKpi);
			lastSectionKpi = newSectionKpi;
		}
		if (!TextUtils.isEmpty(newFinalKpi)
				&& !newFinalKpi.equals(lastFinalKpi)) {
			AutoEngineExecutionStateNotifier.getInstance()
					.notifyOnSingleCaseFinalKPI(engineManager, caseObject,
							newFinalKpi);
			lastFinalKpi = newFinalKpi;
		}
	}

	/**
	 * 等待测试线程执行完成
	 */
	public void waitForThreadEnd() {
		// Polls once a second; it returns at once if setup failed, and otherwise after teardown
		// has run.
		while (!(isTaskThreadFinish())) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Expected after waitForThreadEnd, since the monitor thread keeps reading testClass,
	 * testInstance and caseObject on every poll.
	 */
	public void clear() {
		testClass = null;
		testInstance = null;
		setupBundle = null;
		if (caseObject != null) {
			caseObject.clear();
			caseObject = null;
		}
		teardownMethod = null;
		setupMethod = null;
		stopTaskMethod = null;
		executeTestMethod = null;
		isTestFinishMethod = null;
		checkStatusMethod = null;
	}

	/**
	 * 用于传递dexloader对象
	 */
	public class MyDexClassLoader extends DexClassLoader implements
			Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Passes every argument straight to DexClassLoader; Serializable only so the instance can
		 * go into the setup Bundle through putSerializable. Being an inner class, each instance
		 * holds a reference to its executor.
		 */
		public MyDexClassLoader(String dexPath, String optimizedDirectory,
				String librarySearchPath, ClassLoader parent) {
			super(dexPath, optimizedDirectory, librarySearchPath, parent);
		}
	}
}
