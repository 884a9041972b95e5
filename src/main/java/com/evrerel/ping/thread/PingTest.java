/*
 * Runs ping measurements against a list of addresses and records the results as live events,
 * counters and report files. Plain addresses go to the system ping command, and `host:port`
 * entries go to a native TCP ping. `startTest` starts a `CustomThread` worker and then polls for
 * up to about five minutes, until the worker sets `pingComplete` or the test is interrupted. For
 * each address, the worker resolves it (gateway lookup, remote URL fetch, URL stripping), runs the
 * ping and parses every output line into progress events, `StatisticsModel` counters and `mDetail`
 * detail and summary rows. The threads share state through instance flags such as `isFinish`,
 * `isTestInterrupt` and `istrue`, and through static fields on `StatisticsModel`, `PingActivity`
 * and `TestSettings`. The worker creates the report title files first, before it writes any rows.
 */
package com.evrerel.ping.thread;

import android.content.Context;
import android.content.ContextWrapper;

import com.chinamobile.ots.nativemethod.OTSCapacityNativeMethod;
import com.evrerel.ping.PingActivity;
import com.evrerel.ping.handler.DetailReportManipulate;
import com.evrerel.ping.handler.PingDetailReportInfo;
import com.evrerel.ping.model.StatisticsModel;
import com.evrerel.ping.model.TaskModel;
import com.evrerel.ping.model.TaskPingModel;
import com.evrerel.ping.task.DataTaskEvent;
import com.evrerel.ping.task.TaskCallback;
import com.evrerel.ping.util.LanguageManager;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.weakcover.util.UtilsMethod;
import com.evrerel.ots.plugin.traceroute.utils.ServiceGetRemoteurlInterface;
import com.evrerel.ots.plugin.traceroute.utils.ServiceGetRemoteurlThread;
import com.evrerel.ots.plugin.traceroute.utils.TraceRouteTaskInfo;
import com.evrerel.ping.util.TestSettings;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 外网ping功能测试
 */
public class PingTest extends BaseTask {
    private String TAG = "PingTest";
    private PingDetailReportInfo mDetail;
    /**
     * Marker for the alternate reply format in `parseResult`: a line containing it is parsed for a
     * parenthesised IP, a `data.` size and a `ttl=` value ending at `(truncated)`.
     */
    private static final String TRUNC_TAG = "truncated";
    /**
     * Native helper used only by the worker's `host:port` branch, which starts a run with
     * `tcpping` and ends it with `stoptcpping`.
     */
    public OTSCapacityNativeMethod OTSCapacityNativeMethod;
    private CustomThread thread;
    private Context context;
    /**
     * `returnIp`, `returnSize`, `time`, `ttl` and `success` are scratch values that `parseResult`
     * rewrites for each reply line and then passes to `mDetail`.
     */
    private String returnIp;
    private int returnSize;
    private float time;
    private int ttl;
    private boolean success;
    /**
     * Written by `remoteUrlDownResult` from the remote-URL thread and polled by `obtainUrl`.
     * `obtainUrl` resets it to empty before each lookup, so a stale answer is not reused.
     */
    private String remoteDownloadUrl = "";
    /**
     * Per-address average round-trip times. `startTest` creates the list just before starting the
     * worker, and `getPingResult` appends to it.
     */
    private List<Double> avgList;
    /* 响应次数 */
    private int sends = 0;
    /**
     * Keeps the worker's TCP-ping polling loop running. It is cleared when the native call throws,
     * and set back to true after each address.
     */
    public boolean istrue = true;
    /**
     * Running sum of the ping command's `avg` RTT over all addresses, passed to
     * `mDetail.setobtainFinalKPI` together with `pingaddrsum`.
     */
    private double finalAvrtime;
    /**
     * Static, so a new test resets it for every instance. The failure branch of `parseResult`
     * subtracts it from the current time to get the elapsed delay.
     */
    public static long startTime;
    /**
     * Counts `getPingResult` calls, one per address pinged with the system command. It is never
     * reset in this class.
     */
    private int pingaddrsum;
    public static String pingaddr;
    /**
     * Index into `TestSettings.PingSetting.ip0`. In ext-ping mode it only ever moves forward by
     * one, when an address's `$` group number differs from it.
     */
    private int Dnscount;
    /**
     * Set by the worker when it finishes, or by `startTest` on early failure. The wait loop in
     * `startTest` stops on it.
     */
    private boolean pingComplete = false;
    private String abstractReportFilePath = "";
    private String detailReportFilePath = "";
    /**
     * Guards `parseResult`. `startTest` resets it to false, and no shown code sets it to true, so
     * every call is parsed.
     */
    private boolean hasParseResult = false;
    /**
     * Snapshot of the run settings. Progress percentages depend on it being non-null, and the
     * final abstract report row is written from it.
     */
    private TestConfigObj testSettings = null;
    TraceRouteTaskInfo pingTaskInfo = null;

    /**
     * Ping测试配置参数对象类
     */
    public class TestConfigObj {
        /**
         * Filled once in the constructor from the task model. `packageSize` here is the payload
         * size, already reduced by 28.
         */
        public int pingCount;
        public int pingInterval;
        public int packageSize;
        public int ttlSize;
        public int timeout;
    }

    /**
     * Copies the ping parameters from the model into fields before any thread starts.
     * `pingInterval` comes from the base model's `getInterVal`, while the other values come from
     * the `TaskPingModel` cast.
     */
    public PingTest(ContextWrapper context, TaskModel model, TaskCallback callback, int repeatTimes, DetailReportManipulate mDetail) {
        super(context, model, callback, repeatTimes);
        pingModel = (TaskPingModel) model;
        OTSCapacityNativeMethod = new OTSCapacityNativeMethod();
        pingCount = pingModel.getPingCount();
        pingInterval = mModel.getInterVal();
        // The configured size counts the 20-byte IPv4 header and the 8-byte ICMP header, so the
        // `-s` payload is the size minus 28. For example, 64 gives 36. A size under 28 goes
        // negative, and `startTest` rejects it.
        packageSize = pingModel.getSize() - 28;
        timeout = pingModel.getTimeout();
        ttlSize = pingModel.getTtlSize();

        testSettings = new TestConfigObj();
        testSettings.pingCount = pingCount;
        testSettings.pingInterval = pingInterval;
        testSettings.packageSize = packageSize;
        testSettings.ttlSize = ttlSize;
        testSettings.timeout = timeout;

        ip = pingModel.getIp();
        ipCount = pingModel.getIpCount();
        ipSegment = pingModel.getIpSegment();
        isTestSegment = pingModel.isTestSegment();
        this.repeatTimes = repeatTimes;
        this.context = context;
        // `mDetail` stays null unless the passed manipulator is a `PingDetailReportInfo`.
        if (mDetail instanceof PingDetailReportInfo) {
            this.mDetail = (PingDetailReportInfo) mDetail;
        }
    }

    @Override
    public void quitProcess() {

    }

    /**
     * Drops references after a run. `mDetail` is reset before it is released, so any pending
     * record it holds is cleared.
     */
    public void clear() {
        pingModel = null;

        ip = null;
        ipSegment = null;
        thread = null;
        context = null;
        if (mDetail != null) {
            mDetail.reset();
            mDetail = null;
        }
        testSettings = null;
    }

    /**
     * Delegates to `startTest`. `startTest` blocks the calling thread until the worker completes,
     * the test is interrupted or the wait runs out.
     */
    @Override
    public void executeImp() {
        startTest();
    }

    /**
     * Synchronized because `getPingResult` and `startTest`'s fallback may call it from different
     * threads. The input is a reply line, or `address,false` for an address that received nothing.
     */
    private synchronized void parseResult(String result, long startTime) {
        if (!hasParseResult) {
            time = 0.0f;
            ttl = 0;
            // Any result without the text `false` counts as a success and bumps `pingSuccessCount`
            // before the fields are parsed.
            if (!result.contains("false")) {
                StatisticsModel.pingSuccessCount++;// 成功次数
                if (result.contains(TRUNC_TAG)) {
                    success = true;

                    // The IP is taken between the first `(` and `)`, the size between `data.` and
                    // `bytes from`, and the TTL between `ttl=` and `(truncated)`. Lines that lack
                    // these markers make `substring` throw.
                    returnIp = result.substring(result.indexOf("(") + 1, result.indexOf(")"));
                    returnSize = Integer.valueOf(result.substring(result.indexOf("data.") + 5, result.indexOf("bytes from")).trim());
                    ttl = Integer.valueOf(result.substring(result.indexOf("ttl=") + 4, result.indexOf("(" + TRUNC_TAG + ")")).trim());
                    // On the truncated format the time is the first number after the rtt prefix.
                    // For example, `0.056/0.056/0.056/0.000 ms` gives min 0.056. At least three
                    // slash-separated parts are needed.
                    String prefix = "rtt min/avg/max/mdev = ";
                    int rtt = result.indexOf(prefix);
                    if (rtt >= 0) {
                        String substr = result.substring(rtt + prefix.length());
                        // 0.056/0.056/0.056/0.000 ms
                        String[] item = substr.split("/");
                        if ((item != null) && (item.length > 2)) {
                            time = Float.valueOf(item[0]);
                        }
                    }
                } else {
                    success = true;
                    OTSLog.e("returnIp--->", result);
                    // Standard reply, for example `64 bytes from host: icmp_seq=1 ttl=117
                    // time=12.3 ms`. This gives IP `host` (the text after `bytes from`, up to the
                    // first colon), TTL 117 (between `ttl=` and `time=`), size 64 (before `bytes
                    // from`) and time 12.3.
                    if (result.contains("bytes from")) {
                        returnIp = result.split("bytes from")[1].split(":")[0].trim();
                        ttl = Integer.valueOf(result.substring(result.indexOf("ttl=") + 4, result.indexOf("time=")).trim());
                        returnSize = Integer.valueOf(result.substring(0, result.indexOf("bytes from")).trim());
                        try {
                            // Text after `time=` up to ` ms`. A value that does not parse leaves
                            // the time at 0.
                            time = Float.parseFloat(result.split("time=")[1].trim().split(" ms")[0].trim());

                        } catch (NumberFormatException e) {
                            time = 0.0f;
                        }
                    }
                }
            } else {
                success = false;
                // On failure the address is the text before the first comma, so `host,false` gives
                // `host`.
                returnIp = result.split(",")[0].trim().toString();
            }
            if (success) {
                // Incremental running mean over successful replies: `avg += (x − avg) / n`. For
                // example, with avg 10 and n 2, a new time of 20 gives 10 + (20 − 10) / 2 = 15.
                StatisticsModel.pingAveTime += ((time - StatisticsModel.pingAveTime) / StatisticsModel.pingSuccessCount);
                msgStr = String.format(DataTaskEvent.PING_TYPE_SUCCESS.toString(), (int) time);
                // Each successful reply becomes one detail row: fill the record, append it to the
                // detail report file, then reset so the next reply starts from an empty record.
                mDetail.fillDetailRecord(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()), returnIp, returnSize, time * 1.0, ttl);
                mDetail.addDetailReportDetail(detailReportFilePath);
                mDetail.reset();
            } else {
                OTSLog.out("-returnIPAddress->" + result + "-->" + returnIp);
                // A failure reports milliseconds since `startTime` as its delay. It also emits a
                // zeroed KPI result string, in the same `|result|...|kpi` shape that `startTest`
                // uses for its own failures.
                long delayTime = System.currentTimeMillis() - startTime;
                msgStr = String.format(DataTaskEvent.PING_TYPE_FAILURE.toString(), (int) delayTime);
                String su = "|" + "0" + "$" + "0" + "$" + "0" + "(%)" + "$" + 0 + "(ms)" + "$" + "fail" + "|kpi";
                sendEventChange("|result" + su);

                mDetail.fillDetailRecord(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()), returnIp, returnSize, 0.000, 0.0);
                mDetail.addDetailReportDetail(detailReportFilePath);
                mDetail.reset();

                OTSLog.out("msgStr  ping测试失败      ------>" + msgStr);

            }
            // A throwaway thread waits one second and then marks the test finished if it was
            // interrupted by then. Reply parsing itself does not wait for it.
            new Thread() {
                // 延迟1秒后，若测试已中断则标记测试结束
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        if (isTestInterrupt) {
                            isFinish = true;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();


        }
    }

    /**
     * Worker that walks the address list, runs each ping and writes report rows. It also receives
     * the remote-URL callback used while resolving `getctphttpurl` entries in `obtainUrl`.
     */
    class CustomThread extends Thread implements ServiceGetRemoteurlInterface {
        private String ipUrl = "";
        private String port = "";
        private String ipUrls = "";

        @Override
        public void run() {

            // Both report files are created up front, because every later detail and abstract
            // write uses these paths. A null `mDetail` is caught here and the paths stay empty.
            if (!isFinish) {
                try {
                    abstractReportFilePath = mDetail.createAbstractReportTitle();
                    detailReportFilePath = mDetail.createDetailReportTitle();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // Segment mode pings `ipSegment` directly, with no URL resolution or `host:port`
            // handling.
            if (isTestSegment) {

                StatisticsModel.pingCount_IP = ipSegment.length;
                for (int i = 0; i < ipSegment.length; i++) {
                    if (isTestInterrupt) {
                        break;
                    }
                    // 执行test IpsegMent ip url
                    String ipUrl = ipSegment[i];
                    // Placeholder entries (containing `--` or `N/A`, or starting with `-`) are
                    // skipped without a failure record, unlike in the address-list branch.
                    if (ipUrl.contains("--") || ipUrl.contains("N/A") || ipUrl.trim().startsWith("-")) {
                        continue;
                    }
                    sendEventChange("ipAddress:" + ipUrl);
                    String cmd = "ping -c " + pingCount + " -i " + pingInterval + " -w " + timeout
                            + " -s " + packageSize + " -t " + ttlSize;
                    // The loop index is passed as the position used for the ext-ping lookup in
                    // `TestSettings.PingSetting.ip`.
                    getPingResult(cmd, ipUrl, packageSize, i);
                    if (isTestInterrupt) {
                        break;
                    }
                    // Per-address counters are zeroed after each address, so success rate and
                    // progress in `getPingResult` count from the start for the next one.
                    StatisticsModel.pingSuccessCount = 0;
                    StatisticsModel.pingCurrent = 0;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Address-list mode: every entry goes through `obtainUrl`, which sets `ipUrl` and
                // writes failure records itself for unresolved gateway or remote entries.
                if (ip != null) {
                    for (int i = 0; i < ip.length; i++) {
                        if (isTestInterrupt) {
                            break;
                        }
                        // 执行test  ip url
                        obtainUrl(ip[i]);
                        // Any `-` rejects the address, including the `--` that `obtainUrl` uses
                        // for unresolved input. A hostname containing a hyphen is rejected here
                        // too.
                        if (ipUrl.contains("-") || ipUrl.contains("N/A")) {
                            PingActivity.businessProcess = "200";
                            PingActivity.testProcess = "2202";
                            failureRecord(ipUrl);
                            continue;
                        }
                        sendEventChange("ipAddress:" + ipUrl);
                        // An address containing ":" is split into host and port and measured with
                        // the native TCP ping on its own thread. Results come back through the
                        // TraceRouteTaskInfo list, not through this thread.
                        if (ipUrl.contains(":")) {
                            ipUrls = ipUrl.split(":")[0];
                            port = ipUrl.split(":")[1];
                            new Thread(new Runnable() {
                                @SuppressWarnings("static-access")
                                @Override
                                public void run() {
                                    if (OTSCapacityNativeMethod != null) {
                                        // Puts a fresh empty list into the shared singleton before
                                        // the native call, so the poll loop below reads only this
                                        // run's lines.
                                        TraceRouteTaskInfo.getInstance().addExcueteResult(new ArrayList<String>());
                                        try {
                                            OTSCapacityNativeMethod.tcpping(ipUrls, port, Integer.toString(pingCount), TestSettings.dexClassLoader);
                                        } catch (Exception e) {
                                            PingActivity.businessProcess = "1001";
                                            PingActivity.testProcess = "200";
                                            // A native failure clears `istrue`, which ends the
                                            // polling loop on its next check.
                                            istrue = false;
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).start();

                            // Lines already handled are kept in `temList` and removed from the
                            // shared list on each pass, so a poll only processes newly appended
                            // output. The loop checks every 500 ms.
                            List<String> temList = new ArrayList<String>();
                            while (istrue) {
                                try {
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (TraceRouteTaskInfo.getInstance().getExcueteResult() != null && TraceRouteTaskInfo.getInstance().getExcueteResult().size() > 0) {
                                    TraceRouteTaskInfo.getInstance().getExcueteResult().removeAll(temList);
                                    for (String str : TraceRouteTaskInfo.getInstance().getExcueteResult()) {
                                        sendEventChange(str);
                                        parseResultNative(str);
                                        temList.add(str);
                                    }
                                    // An unreachable network stops the native ping and writes a
                                    // 100% loss summary row unless the test was interrupted. A
                                    // `min/avg/max` line marks the normal end of the run.
                                    if (TraceRouteTaskInfo.getInstance().getExcueteResult().toString().toLowerCase().contains("network is unreachable")) {
                                        OTSCapacityNativeMethod.stoptcpping();
                                        if (!isTestInterrupt) {
                                            failureRecord(ipUrl);
                                        }
                                        break;
                                    } else if (TraceRouteTaskInfo.getInstance().getExcueteResult().toString().toLowerCase().contains("min/avg/max")) {
                                        OTSCapacityNativeMethod.stoptcpping();
                                        break;
                                    }
                                }

                                // This check runs even when the shared list is empty, so an
                                // interrupt still stops a native ping that produced no output.
                                if (isFinish || isTestInterrupt) {
                                    OTSCapacityNativeMethod.stoptcpping();
                                    break;
                                }
                            }
                        } else {


                            String cmd = "ping -c " + pingCount + " -i " + pingInterval + " -w " + timeout
                                    + " -s " + packageSize + " -t " + ttlSize;
                            if (!isTestInterrupt) {
                                getPingResult(cmd, ipUrl, packageSize, i);
                            }


                        }

                        // Reports the accumulated average and the address count after every
                        // address, not only after the last one.
                        mDetail.setobtainFinalKPI(finalAvrtime, pingaddrsum);
                        StatisticsModel.pingSuccessCount = 0;
                        StatisticsModel.pingCurrent = 0;
                        // Resets the per-address TCP state so the next `host:port` entry starts
                        // with its loop enabled and a reply count of zero.
                        istrue = true;
                        sends = 0;
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (isTestInterrupt) {
                            break;
                        }
                        // Clears the gateway marker that `obtainGateway` sets, and resets the
                        // activity status fields to `--` before the next address.
                        gateWayAddr = "";
                        PingActivity.businessProcess = "--";
                        PingActivity.testProcess = "--";

                    }
                }
            }

            // The closing abstract row records the run settings, and is skipped if the test
            // already finished. The flags below then release `startTest`'s wait loop.
            if (!isFinish) {
                mDetail.addAbstractReportDetail(testSettings, abstractReportFilePath);
            }
            isTestInterrupt = true;
            isFinish = true;
            pingComplete = true;
        }

        /**
         * Callback from `ServiceGetRemoteurlThread`. `obtainUrl`'s wait loop ends once this sets a
         * non-empty value.
         */
        @Override
        public void remoteUrlDownResult(String url) {
            remoteDownloadUrl = url;
        }

        /**
         * Turns a configured entry into a bare host in `ipUrl`, or `--` when it cannot be
         * resolved. The order is: ext-ping prefix, gateway lookup, remote URL fetch, then
         * stripping of scheme and path.
         */
        private void obtainUrl(String url) {
            if (TestSettings.PingSetting.isExtPing) {
                // Ext-ping entries are `address$group`, so `host$2` gives `ipUrl` `host` and group
                // 2. If the group differs from `Dnscount`, the index advances by exactly one
                // before `url0` is read from `ip0`.
                ipUrl = url.substring(0, url.indexOf("$")).trim();
                int count = Integer.parseInt(url.substring(url.indexOf("$") + 1));

                if (Dnscount == count) {
                    url0 = TestSettings.PingSetting.ip0[Dnscount];
                } else {
                    Dnscount++;
                    url0 = TestSettings.PingSetting.ip0[Dnscount];
                }
            } else {
                ipUrl = url;
            }

            // The literal `gateway` (any case) is replaced by the device's DHCP gateway. An empty
            // or null lookup writes a failure and becomes `--`.
            if (url.toLowerCase().equals("gateway")) {
                ipUrl = obtainGateway();
                if (isIpUrl(ipUrl, url)) {
                    ipUrl = "--";
                }
            }
            // An entry containing `getctphttpurl` is resolved by a background request. This method
            // blocks, polling until the callback fills `remoteDownloadUrl` or the test finishes.
            if (ipUrl.toLowerCase().contains("getctphttpurl")) {
                remoteDownloadUrl = "";
                ServiceGetRemoteurlThread RemoteurlThread = new ServiceGetRemoteurlThread(ipUrl, this);
                RemoteurlThread.start();
                // Polls every 100 ms until the remote URL callback delivers a non-empty value or
                // the test finishes. It is cleared above, so each address waits for its own answer.
                while (remoteDownloadUrl == null && !isFinish || remoteDownloadUrl.equals("") && !isFinish) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // `failed` makes `ipUrl` null, which `isIpUrl` always treats as a failure, so it
                // becomes `--`. A reply of `gateway` goes through the same gateway lookup as a
                // literal entry.
                if ("failed".equals(remoteDownloadUrl)) {
                    sendEventChange(LanguageManager.getInstance().getString("yi_wjxzljhqsb") + "\r\n");
                    ipUrl = null;
                    if (isIpUrl(ipUrl, url)) {
                        ipUrl = "--";
                    }
                } else if (remoteDownloadUrl.toLowerCase().equals("gateway")) {
                    sendEventChange(LanguageManager.getInstance().getString("yi_log_9") + "\r\n");
                    ipUrl = obtainGateway();
                    if (isIpUrl(ipUrl, remoteDownloadUrl)) {
                        ipUrl = "--";
                    }
                } else {
                    sendEventChange(LanguageManager.getInstance().getString("yi_log_8", remoteDownloadUrl) + "\r\n");
                    ipUrl = remoteDownloadUrl;
                }
            }

            try {
                if (ipUrl.toLowerCase().contains("http://") || ipUrl.toLowerCase().contains("https://")) {
                    ipUrl = ipUrl.split("/")[2];
                } else if (ipUrl.contains("/")) {
                    ipUrl = ipUrl.split("/")[0];
                }
            } catch (Exception e) {
                ipUrl = "--";
            }
        }

        /**
         * Parses one line from the native TCP ping. Reply lines add a detail row and bump `sends`.
         * The summary, detected by `ok`, produces the result event and an abstract row.
         */
        private void parseResultNative(String res) {
            String minDelay;
            String maxDelay;
            String avgDelay;
            if (res.contains("response from")) {
                sends++;
                // The IP runs from two characters after the first `m` to the first comma. The
                // delay runs from four characters after the first `i` to the first `ms`. Both
                // depend on where those letters first occur in the line.
                String ip = res.substring(res.indexOf("m") + 2, res.indexOf(",")).trim();
                double delay = Double.parseDouble(res.substring(res.indexOf("i") + 4, res.indexOf("ms")).trim());
                mDetail.fillDetailRecord(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()),
                        ip, 0, delay, 0.0);
                mDetail.addDetailReportDetail(detailReportFilePath);
                mDetail.reset();
            } else if (res.contains("ok")) {
                int send;
                int receive;
                String lossRate;

                send = Integer.parseInt(res.split("\n")[1].split(",")[0].split(" ")[0].trim());
                receive = Integer.parseInt(res.split("\n")[1].split(",")[1].split(" ")[1].trim());
                lossRate = res.split("\n")[1].split(",")[2].split(" ")[1].trim();
                minDelay = res.split("\n")[2].split("=")[1].split(" ")[1].split("\\/")[0].trim();
                avgDelay = res.split("\n")[2].split("=")[1].split(" ")[1].split("\\/")[1].trim();
                maxDelay = res.split("\n")[2].split("=")[1].split(" ")[1].split("\\/")[2].trim();
                String successRate;
                // Success rate is received over replies counted here. For example, receive 3 and 4
                // `sends` give `75.0%`. No counted replies gives `0%`, avoiding a division by
                // zero.
                if (sends == 0) {
                    successRate = "0%";
                } else {
                    successRate = (double) receive / sends * 100 + "%";
                }
                // A `nan` average (no replies) sets test status 2301, otherwise 200. The report
                // then shows that average as 0.
                if (avgDelay.contains("nan")) {
                    PingActivity.businessProcess = "200";
                    PingActivity.testProcess = "2301";
                } else {
                    PingActivity.businessProcess = "200";
                    PingActivity.testProcess = "200";
                }
                try {
                    if (!isFinish) {
                        String result_1 = LanguageManager.getInstance().getString("target_address") + ipUrl + "," + LanguageManager.getInstance().getString("complete_ping_package_size")
                                + packageSize + ", " + LanguageManager.getInstance().getString("send") + ": " + send + ", "
                                + LanguageManager.getInstance().getString("receive") + ": " + receive + ", "
                                + LanguageManager.getInstance().getString("loss_rate") + ": " + (int) Double.parseDouble(lossRate)
                                + "%" + ", " + LanguageManager.getInstance().getString("cost") + time;
                        // A minimum of `999999999999999.0`, as the native output gives it, is
                        // shown as 0 in the text and in the report row.
                        String exec_res_rtt = LanguageManager.getInstance().getString("shortest") + ": "
                                + (minDelay.contains("999999999999999.0") ? "0" : minDelay) + "ms, " + LanguageManager.getInstance().getString("max")
                                + ": " + maxDelay + "ms," + LanguageManager.getInstance().getString("average") + ": "
                                + (avgDelay.toLowerCase().contains("nan") ? "0" : avgDelay) + "ms";
                        sendEventChange(result_1 + ", " + exec_res_rtt + "|result");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!isFinish) {
                    // Summary row for this address, written only when the record reports itself
                    // filled and the test is not finished.
                    PingDetailReportInfo.abstractRecord ar = mDetail.new abstractRecord();
                    ar.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(System
                            .currentTimeMillis());
                    ar.address = ipUrl;
                    ar.network = UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(mContext);
                    ar.successRate = successRate;
                    ar.min = (minDelay.contains("999999999999999.0") ? "0" : minDelay);
                    ar.max = maxDelay;
                    ar.avg = (avgDelay.toLowerCase().contains("nan") ? "0" : avgDelay);
                    // Loss `0.00` is written as `0%`. Other values are truncated to whole percent,
                    // so `33.33` becomes `33%`.
                    ar.packetLossRate = lossRate.equals("0.00") ? "0%" : (int) Double.parseDouble(lossRate) + "%";
                    if (ar.isfill()) {
                        mDetail.addAbstractReportDetail(ar, abstractReportFilePath);
                    }
                }
            }
        }
    }

    /**
     * Runs on the caller's thread: it emits start events, checks the network and the payload size,
     * starts the worker, then waits for completion before marking the task finished.
     */
    public void startTest() {
        StatisticsModel.pingCount++;
        StatisticsModel.pingCount = pingCount;
        sendEventChange(eventPrefix + DataTaskEvent.PING_TYPE_START.toString());
        sendEventChange("pingcount-" + pingCount);
        sendEventChange("packageSize-" + packageSize);
        sendEventChange("pingaddress: " + ipCount);

        pingComplete = false;
        startTime = System.currentTimeMillis();
        hasParseResult = false;
        thread = new CustomThread();
        // Without a network, or with a payload under zero (size below 28), no worker runs. A
        // failure result is emitted and `pingComplete` is set, so the wait below exits at once.
        if (!UtilsMethod.isNetworkAvailable(context)) {
            sendEventChange(LanguageManager.getInstance().getString("ping_fail_plz_check_net"));
            String su = "|" + "0" + "$" + "0" + "$" + "0" + "(%)" + "$" + 0 + "(ms)" + "$" + "fail" + "|kpi";
            sendEventChange("|result" + su);
            pingComplete = true;
        } else {
            if (packageSize < 0) {
                sendEventChange(LanguageManager.getInstance().getString("ping_fail_plz_package_cant_less_twenty_eight"));
                String su = "|" + "0" + "$" + "0" + "$" + "0" + "(%)" + "$" + 0 + "(ms)" + "$" + "fail" + "|kpi";
                sendEventChange("|result" + su);
                pingComplete = true;
            } else {
                //保存平均延时值
                avgList = new ArrayList<Double>();
                // `avgList` is created only on this path, just before the worker that appends to
                // it starts.
                thread.start();
            }
        }

        // 6000 iterations of 50 ms allow about 300 seconds, plus scheduling delay, before the wait
        // gives up.
        int count = 6 * 1000;
        while (!isTestInterrupt && !pingComplete && count > 0) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            count--;
        }

        // When the wait runs out without completion or interrupt, an empty result is handed to
        // `parseResult`.
        if (!pingComplete && !isTestInterrupt) {
            parseResult("", startTime);
            OTSLog.i(TAG, "ping thread has been interrupted");
        }


        // `isFinish` is set only when the worker completed or the test was interrupted. After a
        // timeout it stays as the worker left it.
        if (pingComplete || isTestInterrupt) {
            isFinish = true;
        }

    }

    /**
     * Sets the shared marker `gateWayAddr` to `gateway` as a side effect. The worker resets it
     * after each address.
     */
    protected String obtainGateway() {
        String gateway = "";
        gateWayAddr = "gateway";
        try {

            // Runs `getprop dhcp.wlan0.gateway` through a shell and reads the first output line.
            // If the shell prints nothing, `readLine` returns null; any exception leaves the empty
            // default.
            Process p = Runtime.getRuntime().exec("sh");
            DataOutputStream os = new DataOutputStream(p.getOutputStream());
            os.write("getprop dhcp.wlan0.gateway".getBytes());
            os.writeBytes("\n");
            os.flush();
            BufferedReader read_success = new BufferedReader(new InputStreamReader(p.getInputStream()));
            gateway = read_success.readLine();
            read_success.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gateway;
    }

    /**
     * Returns true when the resolved address is null or empty. In that case it also emits a 100%
     * loss result line (unless finished) and writes a failure summary row under `reportUrl`.
     */
    public boolean isIpUrl(String ipUrl, String reportUrl) {
        boolean isurl = false;
        // Any casing of `gateway` is reported in lower case.
        if (reportUrl.toLowerCase().equals("gateway")) {
            reportUrl = "gateway";
        }
        if (ipUrl == null || ipUrl.equals("")) {
            if (!isFinish) {
                String result_1 = LanguageManager.getInstance().getString("target_address") + reportUrl + "," + LanguageManager.getInstance().getString("complete_ping_package_size")
                        + packageSize + ", "
                        + LanguageManager.getInstance().getString("send") + ": " + 0 + ", "
                        + LanguageManager.getInstance().getString("receive") + ": " + 0 + ", "
                        + LanguageManager.getInstance().getString("loss_rate") + ": " + "100%" + ", "
                        + LanguageManager.getInstance().getString("cost") + time;
                String exec_res_rtt = LanguageManager.getInstance().getString("shortest") + ": " + 0 + "ms, "
                        + LanguageManager.getInstance().getString("max") + ": " + 0 + "ms,"
                        + LanguageManager.getInstance().getString("average") + ": " + 0 + "ms";
                sendEventChange(result_1 + ", " + exec_res_rtt + "|result");
            }
            PingActivity.businessProcess = "200";
            PingActivity.testProcess = "2202";
            failureRecord(reportUrl);
            isurl = true;
        }
        return isurl;

    }

    /**
     * Display address for ext-ping mode, set from `ip0` by `obtainUrl`. `failureRecord` writes it
     * instead of the address it is given.
     */
    public static String url0 = "";

    /**
     * Mean of `avgList` formatted to at most two decimals, so 10.0 and 12.5 give `11.25(ms)`. It
     * relies on `startTest` having created the list.
     */
    private String getAvgTime() {
        double totalTime = 0.0;
        for (int i = 0; i < avgList.size(); i++) {
            totalTime += avgList.get(i);
        }
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(totalTime / avgList.size()) + "(ms)";
    }


    /**
     * Writes one summary row with 0% success, zero delays and 100% loss for an address that could
     * not be pinged. Nothing is written once the test is finished.
     */
    private void failureRecord(String pingAddress) {
        if (TestSettings.PingSetting.isExtPing) {
            pingAddress = url0;
        }
        if (!isFinish) {
            PingDetailReportInfo.abstractRecord ar = mDetail.new abstractRecord();
            ar.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(System.currentTimeMillis());
            ar.address = pingAddress.trim();
            ar.network = UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(mContext);
            ar.successRate = "0%";
            ar.min = "0";
            ar.max = "0";
            ar.avg = "0";
            ar.packetLossRate = "100%";
            if (ar.isfill()) {
                mDetail.addAbstractReportDetail(ar, abstractReportFilePath);
            }
        }

    }

    /**
     * Shared display and report settings. `gateWayAddr` is `gateway` while a gateway lookup result
     * is in use, and is reset by the worker.
     */
    public static String gateWayAddr = "--";
    public static String reportDir = "/detail_report/internet";
    public static String packageName = "com.dinglicom.autotest.speedtest";

    private int pingCount;
    private int pingInterval;
    private int packageSize;
    private int timeout;
    private int ttlSize;
    private String ip[];
    private int ipCount;
    private String[] ipSegment;
    private boolean isTestSegment;
    private String msgStr = "";
    private String isSuccessForKpi = "fail";
    private TaskPingModel pingModel;

    /**
     * Runs the system ping for one address and reads its output line by line. It emits progress
     * and describe events, echoes each line, updates `StatisticsModel` and writes detail and
     * summary rows. It returns all lines joined with `;`.
     */
    private String getPingResult(String cmd, String pingAddress, int packageSize, int ip) {
        pingaddr = pingAddress;
        String target = pingAddress == null ? "" : pingAddress.trim();
        // In ext-ping mode the displayed address is replaced from `ip0`, using the `$` group of
        // entry `ip` in `PingSetting.ip`. The target actually pinged stays the trimmed original
        // address.
        if (TestSettings.PingSetting.isExtPing) {
            int count = Integer.parseInt(TestSettings.PingSetting.ip[ip].substring(TestSettings.PingSetting.ip[ip].indexOf("$") + 1));
            if (Dnscount == count) {
                pingAddress = TestSettings.PingSetting.ip0[Dnscount];
            } else {
                Dnscount++;
                pingAddress = TestSettings.PingSetting.ip0[Dnscount];
            }
        }
        pingaddrsum++;

        String lost = "";
        String singleSuccess = "0%";// 单个ip测试成功率
        StringBuilder sb = new StringBuilder();
        java.lang.Process p = null;
        try {
            // Options are split on whitespace and the target is appended as its own argument, so
            // the address is not parsed by a shell. For example, `ping -c 4 -i 1 -w 10 -s 36 -t
            // 64` plus a host gives 12 arguments.
            String[] options = cmd.trim().split("\\s+");
            String[] args = Arrays.copyOf(options, options.length + 1);
            args[options.length] = target;
            p = Runtime.getRuntime().exec(args);
            BufferedReader read = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String returnIPAddress = "";
            String result_1 = "";
            String result_total = "";
            String ping_repeatTime = "";
            String ping_packageSize = "";
            String ping_address_count = "1";
            String ping_address = "";
            String progressStr;
            while (true) {
                String line = read.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line + ";");
                // A full reply line (`bytes from`, `ttl=`, `time=`) advances the overall counter,
                // which is capped at ping count × number of configured addresses. For example, 4 ×
                // 3 caps at 12, and 6 replies show 50.0%.
                if (line.contains("bytes from") && line.contains("ttl=")
                        && line.contains("time=")) {
                    StatisticsModel.pingCurrent++;
                    if (testSettings != null) {
                        if (StatisticsModel.pingCurrent > testSettings.pingCount * TestSettings.PingSetting.ip.length) {
                            StatisticsModel.pingCurrent = testSettings.pingCount * TestSettings.PingSetting.ip.length;
                        }
                    } else
                        StatisticsModel.pingCurrent = 1;

                    singleSuccess = "100(%)";
                    if (line.startsWith(" ")) {
                        line = line.substring(1);
                    }
                    if (testSettings != null) {
                        // Progress payload:
                        // `|address$count$--$time(ms)$percent(%)$singleSuccess|progress`. The time
                        // is the text after `time=` with `ms` rewritten as `(ms)`.
                        String su_a = "|" + pingAddress + "$" + StatisticsModel.pingCurrent + "$" + "--" + "$" +
                                line.split("time=")[1].replace("ms", "(ms)") + "$" +
                                new DecimalFormat("0.0").format((double) StatisticsModel.pingCurrent / (testSettings.pingCount * TestSettings.PingSetting.ip.length) * 100) + "(%)" + "$" +
                                singleSuccess
                                + "|progress";
                        progressStr = su_a;
                        TestSettings.allRatio = new DecimalFormat("0.0").format((double) StatisticsModel.pingCurrent / (testSettings.pingCount * TestSettings.PingSetting.ip.length) * 100);
                        sendEventChange(progressStr);
                        OTSLog.i("123456", "progressStr = " + progressStr);
                    }
                    if (!isFinish) {
                        parseResult(line, startTime);
                    }
                } else {
                    // Non-reply lines still emit progress, with time `0(ms)`. The count shows 1
                    // before any reply so the display never shows zero, and the percentage here is
                    // not rounded.
                    if (testSettings != null) {
                        String da_b = "";
                        if (StatisticsModel.pingCurrent == 0) {
                            da_b = "|" + pingAddress + "$" + "1";
                        } else {
                            da_b = "|" + pingAddress + "$" + StatisticsModel.pingCurrent;
                        }
                        progressStr = da_b + "$" + "--" + "$" + "0(ms)" + "$" + (double) StatisticsModel.pingCurrent / (testSettings.pingCount * TestSettings.PingSetting.ip.length) * 100 + "(%)" + "$" +
                                singleSuccess
                                + "|progress";

                        OTSLog.i("123456", "progressStr = " + progressStr);
                        sendEventChange(progressStr);
                    }
                }
                String exec_res_rtt = "0(ms)";//单个ip的Ping的avg
                // These labelled lines only fill the describe fields. `continue` skips the echo
                // and all later handling for them.
                if (line.contains("ping次数为:")) {
                    ping_repeatTime = Integer.parseInt(line.split("ping次数为:")[1].trim()) + "次";
                    continue;
                } else if (line.contains("ping数据包大小:")) {
                    ping_packageSize = Integer.parseInt(line.split("ping数据包大小:")[1].trim()) + "byte";
                    continue;
                } else if (line.contains("ping地址数目:")) {
                    ping_address_count = Integer.parseInt(line.split("ping地址数目:")[1].trim()) + "个";
                    continue;
                } else if (line.contains("正在ping:")) {
                    ping_address = line.split("正在ping:")[1].trim();
                    continue;
                } else if (line.contains("packets transmitted") && line.contains("received")) {
                    String[] temp = line.split(":");
                    String res = temp[temp.length - 1];
                    String[] resArray = res.split(",");
                    String send = "";
                    String receive = "";
                    String time = "";
                    for (String s : resArray) {
                        if (s.contains("packets transmitted")) {
                            send = s.split("packets transmitted")[0].trim();
                        } else if (s.contains("received")) {
                            receive = s.split("received")[0].trim();
                        } else if (s.contains("packet loss")) {
                            lost = s.split("packet loss")[0].trim();
                        } else if (s.contains("time")) {
                            time = s.split("time")[1].trim();
                        }
                    }
                    if (!isFinish) {
                        result_1 = LanguageManager.getInstance().getString("target_address") + pingAddress + ","
                                + LanguageManager.getInstance().getString("complete_ping_package_size")
                                + packageSize
                                + ", "
                                + LanguageManager.getInstance().getString("send")
                                + ": "
                                + send
                                + ", "
                                + LanguageManager.getInstance().getString("receive")
                                + ": "
                                + receive
                                + ", "
                                + LanguageManager.getInstance().getString("loss_rate")
                                + ": "
                                + lost
                                + ", "
                                + LanguageManager.getInstance().getString("cost")
                                + time;
                    }
                    // Zero received counts as a failure only after the `ping statistics` header
                    // has set `returnIPAddress`. The address then gets a failure row and a failed
                    // `parseResult`.
                    if (Integer.parseInt(receive) == 0 && !returnIPAddress.equals("")) {
                        StatisticsModel.pingFailedCount_IP++;
                        if (!isFinish) {
                            parseResult(returnIPAddress + ",false", startTime);
                        }
                        PingActivity.businessProcess = "200";
                        PingActivity.testProcess = "200";
                        failureRecord(pingAddress);
                    } else if (Integer.parseInt(receive) > 0) {
                        StatisticsModel.pingSuccessCount_IP++;
                    }

                } else if (line.contains("rtt min/avg/max/mdev =")) {
                    // `rtt min/avg/max/mdev = 1.1/2.2/3.3/0.4 ms` becomes `1.1/2.2/3.3/0.4`, split
                    // into min 1.1, avg 2.2 and max 3.3.
                    String res = line.split("=")[1].split("ms")[0].trim();
                    String[] temp = res.split("\\/");

                    // The average is added to the cross-address total. `exec_res_rtt` holds it
                    // only on this iteration; on every other line it is `0(ms)`.
                    finalAvrtime += Double.parseDouble(temp[1]);
                    exec_res_rtt = temp[1] + "(ms)";// 每次单个ip的avrTime
                    if (!isFinish) {
                        String result_2 = LanguageManager.getInstance().getString("shortest")
                                + ": "
                                + temp[0]
                                + "ms, "
                                + LanguageManager.getInstance().getString("max")
                                + ": "
                                + temp[2]
                                + "ms,"
                                + LanguageManager.getInstance().getString("average")
                                + ": " + temp[1] + "ms";
                        result_total = result_1 + ", " + result_2;

                    }

                    if (!isFinish) {
                        PingDetailReportInfo.abstractRecord ar = mDetail.new abstractRecord();
                        ar.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
                                .format(System.currentTimeMillis());
                        ar.address = pingAddress.trim();
                        ar.network = UtilsMethod
                                .getCurrentNetworkUseMethoddispatchNetWorkTypes(mContext);
                        // Success rate is successful replies over replies counted for this
                        // address. For example, 3 of 4 gives `75.0%`.
                        ar.successRate = (double) StatisticsModel.pingSuccessCount / (double) StatisticsModel.pingCurrent * 100 + "%";
                        ar.min = temp[0];
                        ar.max = temp[2];
                        ar.avg = temp[1];
                        // When no loss field was parsed, the loss is written as `0%`.
                        ar.packetLossRate = "".equals(lost) ? "0%" : lost;
                        PingActivity.businessProcess = "200";
                        PingActivity.testProcess = "200";
                        if (ar.isfill()) {
                            mDetail.addAbstractReportDetail(ar, abstractReportFilePath);
                        }

                    }

                }
                // The describe event fires only once all four labelled lines have been seen.
                // `ping_address_count` already defaults to `1`.
                if (!ping_repeatTime.equals("") && !ping_packageSize.equals("") && !ping_address_count.equals("") && !ping_address.equals("")) {
                    String describe = LanguageManager.getInstance().getString("numberOfTask") + ping_address_count + ", " +
                            LanguageManager.getInstance().getString("current_ip") + ping_address + ", " +
                            LanguageManager.getInstance().getString("repeat_count") + ping_repeatTime + ", " +
                            LanguageManager.getInstance().getString("package_size") + ping_packageSize;
                    sendEventChange(describe + "|describe");
                }


                // `result_total` keeps its value once the rtt line sets it, so from then on each
                // later line repeats this append and result event.
                if (!result_total.equals("")) {
                    avgList.add(Double.parseDouble(exec_res_rtt.replace("(ms)", "")));
                    isSuccessForKpi = "success";
                    sendEventChange(result_total + "|result");
                }
                sendEventChange(line);

                // `--- host ping statistics ---` splits to `--- host `, then on `---` gives
                // `host`. The ping command prints this header before the packets summary that
                // checks it.
                if (line.contains("ping statistics ---")) {
                    returnIPAddress = line.split("ping statistics ---")[0].split("---")[1].trim();
                }
                // The summary line is parsed here a second way: `4 packets transmitted, 3
                // received` split before `received` and on the comma gives 3.
                if (line.contains("packets transmitted")) {
                    int receive = 0;//返回包数量
                    receive = Integer.parseInt(line.split("received")[0].split(",")[1].trim());
                    if (receive == 0 && !returnIPAddress.equals("")) {
                        StatisticsModel.pingFailedCount_IP++;
                        if (!isFinish) {
                            parseResult(returnIPAddress + ",false", startTime);
                        }

                    } else if (receive > 0) {
                        StatisticsModel.pingSuccessCount_IP++;
                    }
                }
            }
            // Waits for ping to exit after its output ends. The process is destroyed in `finally`
            // even when reading fails.
            p.waitFor();
        } catch (IOException e) {
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }

        // Returns whatever output was read before the stream ended or an exception stopped
        // reading.
        return sb.toString();
    }

}
