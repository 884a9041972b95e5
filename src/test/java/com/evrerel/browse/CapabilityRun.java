package com.evrerel.browse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives a capability the way the engine's CaseExecutorImpl does (setup4test, executeTest, then every 800 ms
 * isTestFinish, checkStatus2 and the obtain methods, teardown4test at the end), and plays the host's part:
 * started activities are created, the main looper runs.
 */
public class CapabilityRun {
    public final List<String> summary = new ArrayList<>();
    public final List<String> detail = new ArrayList<>();
    public final List<String> status = new ArrayList<>();
    public String sectionKpi, finalKpi, progressKpi;
    public final List<Activity> activities = new ArrayList<>();

    /** Case files in a folder: the bundle keys the engine builds for them. */
    public static Bundle bundle(File dir, String name, String taskItemName, String paramJson) throws Exception {
        Files.write(new File(dir, "Case" + taskItemName + ".json").toPath(), paramJson.getBytes(StandardCharsets.UTF_8));
        Bundle b = new Bundle();
        b.putString("taskItemChildFileName", name);
        b.putString("taskItemParamPath", new File(dir, "Case" + taskItemName + ".json").getPath());
        b.putString("taskItemScriptPath", new File(dir, taskItemName + "script.txt").getPath());
        b.putString("taskItemOutputPath", new File(dir, name + ".summary.csv").getPath());
        b.putString("taskItemOutputDetailReportPath", new File(dir, name + ".detail.csv").getPath());
        b.putString("taskItemLogPath", new File(dir, "log").getPath());
        b.putString("OTSLanguageCode", "zh");
        b.putBoolean("Debug", true);
        b.putString("orientation", "vertical");
        return b;
    }

    public String run(String className, Bundle bundle, long limitMs) throws Exception {
        Object cap = Class.forName(className).getConstructor().newInstance();
        Class<?> c = cap.getClass();
        String setup = (String) c.getDeclaredMethod("setup4test", android.content.Context.class, Bundle.class)
                .invoke(cap, RuntimeEnvironment.getApplication(), bundle);
        if (setup == null || setup.contains("fail")) {
            return setup;
        }
        c.getDeclaredMethod("executeTest").invoke(cap);
        long end = System.currentTimeMillis() + limitMs, nextPoll = 0;
        boolean finished = false;
        while (!finished && System.currentTimeMillis() < end) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                activities.add(Robolectric.buildActivity(
                        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get());
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() >= nextPoll) {
                nextPoll = System.currentTimeMillis() + 800;
                finished = (Boolean) c.getMethod("isTestFinish").invoke(cap);
                poll(cap);
            }
            Thread.sleep(20);
        }
        poll(cap);
        c.getMethod("teardown4test").invoke(cap);
        shadowOf(Looper.getMainLooper()).idle();
        return finished ? setup : "unfinished";
    }

    @SuppressWarnings("unchecked")
    private void poll(Object cap) throws Exception {
        List<String> s = (List<String>) call(cap, "checkStatus2");
        if (s != null) {
            for (String line : new ArrayList<>(s)) {
                if (!status.contains(line)) {
                    status.add(line);
                }
            }
        }
        List<String> d = (List<String>) call(cap, "obtainDetailReportInfo");
        if (d != null) {
            detail.addAll(d);
        }
        List<String> m = (List<String>) call(cap, "obtainSummaryReportInfo");
        if (m != null) {
            summary.addAll(m);
        }
        String k;
        if ((k = (String) call(cap, "obtainSectionKPI")) != null && !k.isEmpty()) sectionKpi = k;
        if ((k = (String) call(cap, "obtainFinalKPI")) != null && !k.isEmpty()) finalKpi = k;
        if ((k = (String) call(cap, "obtainProgressKPI")) != null && !k.isEmpty()) progressKpi = k;
    }

    private static Object call(Object cap, String name) throws Exception {
        Method m = cap.getClass().getMethod(name);
        return m.invoke(cap);
    }

    /** The lines of a report with the given tag, tag removed. */
    public static List<String> tagged(List<String> lines, String tag) {
        List<String> out = new ArrayList<>();
        for (String l : lines) {
            if (l.endsWith(tag)) {
                out.add(l.substring(0, l.length() - tag.length()));
            }
        }
        return out;
    }
}
