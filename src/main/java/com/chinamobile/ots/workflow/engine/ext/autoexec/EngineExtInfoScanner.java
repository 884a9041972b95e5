/*
 * A single background thread lists the .ext files. For each one it hands the parsed description to
 * EngineExtInfoCollector and blocks on a one-count latch until onFinish counts it down.
 * stopScanExecuteExtInfoObj sets the stop flag and releases the current latch, so the loop leaves
 * at its next check. finished turns true once the thread leaves the loop, whether it ran out of
 * files or was stopped.
 */
package com.chinamobile.ots.workflow.engine.ext.autoexec;

import android.content.Context;

import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

/**
 * One pass over the saved .ext descriptions: each is run through EngineExtInfoCollector in turn,
 * the next one only after the previous run has finished.
 */
public class EngineExtInfoScanner {
	private volatile boolean finished = false;
	private volatile boolean stopped = false;
	private volatile CountDownLatch running;

	public void scanAndExecuteEXTInfoObj(final Context context) {
		new Thread("ext-info-scan") {
			public void run() {
				File[] files = new File(OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR_ENGINEEXTINFO))
						.listFiles((dir, name) -> name.endsWith(EngineExtInfoCollector.FILE_NAME_SUFFIX));
				// A missing or unreadable folder gives null, and the loop then runs zero times.
				for (int i = 0; files != null && i < files.length && !stopped; i++) {
					try {
						String json = new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8);
						ExtInfoCollectedFromEngine ext = new Gson().fromJson(json, ExtInfoCollectedFromEngine.class);
						final CountDownLatch latch = new CountDownLatch(1);
						running = latch;
						EngineExtInfoCollector.executeExtInfo(context, ext, new EngineExtInfoCollector.ExecuteExtPorcessListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onFinish(boolean isInterrupt, ExtInfoCollectedFromEngine extInfo) {
								latch.countDown();
							}
						});
						latch.await();
					} catch (Exception e) {
						OTSLog.e("EngineExtInfoScanner", "ext file " + files[i] + " skipped: " + e);
					}
				}
				finished = true;
			}
		}.start();
	}

	public boolean isCurrentScanExecuteFinish() {
		return finished;
	}

	/** No further description is started; a run in progress goes on to its end. */
	public void stopScanExecuteExtInfoObj() {
		stopped = true;
		CountDownLatch latch = running;
		if (latch != null) {
			latch.countDown();
		}
	}
}
