/*
 * Implements the engine's capacity interface for a web browsing test. setup4test copies Bundle
 * arguments into static BrowseTestSettings fields, resets the report queues, KPI strings and
 * flags, then parses the task JSON (inline or from a file) and builds the list of target
 * addresses. executeTest starts a view chosen by webviewtype. The polling getters (checkStatus2,
 * isTestFinish, the report and KPI methods) only read those static fields, so setup4test must run
 * first. stopTask sets the stop flag and teardown4test clears the events list.
 */
package com.evrerel.browse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrerel.browse.popui.WebBrowseView;
import com.evrerel.browse.popui.WebViewPopActivity;
import com.evrerel.browse.util.BrowseTestSettings;
import com.chinamobile.ots.videotest.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity implements CapacityInterface
{
    private Bundle arguments;
    private Context context;
    
    HashSet<String> urlSet = new HashSet<String>();
    
    HashSet<String> resourceSet = new HashSet<String>();
    /**
     * Inline task JSON from "taskItemParam"; when it is null or empty, the file at paramPath is
     * read instead.
     */
    String paramJson;
    String paramPath;
    
    /**
     * Returns "success" or "fail". Any exception inside the outer try returns "fail" and leaves
     * the settings partly assigned: malformed JSON, a non-numeric OTSVersionName, or a null
     * paramPath when no inline JSON is given.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public String setup4test(Context context, Bundle arguments)
    {
        this.context = context;
        this.arguments = arguments;
        try
        {
            if (this.arguments.getString("taskItemOutputPath") != null)
            {
                BrowseTestSettings.reportDir = this.arguments.getString("taskItemOutputPath");
                // Example: "/sdcard/r/task1.summary.csv" gives the file name "task1.summary.csv",
                // which becomes "task1".
                BrowseTestSettings.taskItemLogFileName =
                    new File(BrowseTestSettings.reportDir).getName().replace(".summary.csv", "");
                // Continuing the example, screenShotDir becomes "task1.summary.csv".
                BrowseTestSettings.screenShotDir = BrowseTestSettings.taskItemLogFileName + ".summary.csv";
            }
            
            if (arguments.getString("taskItemOutputDetailReportPath") != null)
            {
                BrowseTestSettings.detailReportDir = arguments.getString("taskItemOutputDetailReportPath");
                // Example: "/a/t.detail.csv" becomes "/a/t.resource.csv".
                BrowseTestSettings.taskItemResourceFileName =
                    BrowseTestSettings.detailReportDir.replace(".detail.csv", ".resource.csv");
            }
            else
            {
                // Replaces every "summary" in reportDir. If reportDir is null here, this throws
                // and setup returns "fail".
                BrowseTestSettings.detailReportDir = BrowseTestSettings.reportDir.replace("summary", "detail");
            }
            if (this.arguments.getString("OTSCloudServerIP") != null)
            {
                BrowseTestSettings.OTSCloudServerIP = this.arguments.getString("OTSCloudServerIP");
            }
            //保存最后一条log日志
            if (this.arguments.get("writelastresult") != null)
            {
                // String.valueOf accepts either a Boolean or a String value. Only text equal to
                // "true", ignoring case, gives true.
                BrowseTestSettings.writelastresult =
                    Boolean.parseBoolean(String.valueOf(this.arguments.get("writelastresult")));
                
            }
            if (this.arguments.getString("OTSCloudServerPort") != null)
            {
                BrowseTestSettings.OTSCloudServerPort = this.arguments.getString("OTSCloudServerPort");
            }
            //平台上传的明细数据路径
            if (this.arguments.getString("DetailReportPath") != null)
            {
                BrowseTestSettings.OTSDetailReportDir = this.arguments.getString("DetailReportPath");
            }
            
            //平台上传的版本名
            if (this.arguments.getString("OTSVersionName") != null)
            {
                // Dots are removed before parsing, so "4.2.1" becomes 421. Text that is still not
                // numeric throws NumberFormatException, and setup returns "fail".
                BrowseTestSettings.OTSVersionName = Integer.parseInt(this.arguments.getString("OTSVersionName").replace(".", ""));
            }
            
            //log日志路径
            if (this.arguments.getString("taskItemLogPath") != null)
            {
                BrowseTestSettings.taskItemLogPath = this.arguments.getString("taskItemLogPath");
            }
            
            //是否开启debug模式，默认开启
            try
            {
                // The default true applies when the key is absent.
                BrowseTestSettings.Debug = arguments.getBoolean("Debug", true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            // 设备横竖屏，未设置时默认vertical
            try
            {
                BrowseTestSettings.orientation = arguments.getString("orientation");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Both a missing value and an empty value fall back to "vertical".
            if(TextUtils.isEmpty(BrowseTestSettings.orientation))
            {
                BrowseTestSettings.orientation = "vertical";
            }
            
            //设置任务title
            BrowseTestSettings.testTitle = this.arguments.getString("taskItemChildFileName");
            if (this.arguments.getString("OTSLanguageCode") != null)
            {
                BrowseTestSettings.languageCode = this.arguments.getString("OTSLanguageCode");
                
            }
            // Fresh queues and cleared flags on every setup, so the getters never return records,
            // KPIs or a finished state left over from an earlier run.
            BrowseTestSettings.detailReport = new CopyOnWriteArrayList<String>();
            BrowseTestSettings.summaryReport = new CopyOnWriteArrayList<String>();
            BrowseTestSettings.tempDetailReport = new ArrayList<String>();
            BrowseTestSettings.tempSummaryReport = new ArrayList<String>();
            BrowseTestSettings.events = new CopyOnWriteArrayList<String>();
            BrowseTestSettings.isMasulStopTask = false;
            BrowseTestSettings.isfinish = false;
            BrowseTestSettings.finalkpiStr = null;
            BrowseTestSettings.sectionkpiStr = null;
            BrowseTestSettings.progresskpiStr = null;
            
            try
            {
                String testLocation = arguments.getString("TestDescription");
                // A null value leaves testLocation unchanged. An empty string is stored as "N/A".
                if(null != testLocation)
                {
                    if("".equals(testLocation))
                    {
                        BrowseTestSettings.testLocation = "N/A";
                    }
                    else
                    {
                        BrowseTestSettings.testLocation = testLocation;
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            paramPath = this.arguments.getString("taskItemParamPath");
            
            try
            {
                paramJson = arguments.getString("taskItemParam");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // Inline JSON wins. Otherwise the file at paramPath is read, and new File(null) throws
            // when paramPath is also missing.
            String json = TextUtils.isEmpty(paramJson) ? FileUtil.ReadFile(new File(paramPath)) : paramJson;
            
            // parseParams must come first, because loadUpOrDownFiles branches on the addrtype and
            // linkName it sets.
            parseParams(json);
            
            loadUpOrDownFiles();
        }
        catch (Exception e)
        {
            System.out.println("========e======" + e.getMessage());
            e.printStackTrace();
            return "fail";
        }
        return "success";
    }
    
    /**
     * Dispatches on webviewtype. "2", "3" and any unlisted value do nothing, and a null
     * webviewtype throws. parseParams sets "4" when the key is absent.
     */
    @Override
    public void executeTest()
    {
        if (BrowseTestSettings.webviewtype.equals("1"))
        {
            new WebBrowseView().initView(null, context, null, null, null, null, null, null, null);
        }
        else if (BrowseTestSettings.webviewtype.equals("2"))
        {
        }
        else if (BrowseTestSettings.webviewtype.equals("3"))
        {
        }
        else if (BrowseTestSettings.webviewtype.equals("4"))
        {
            Intent intent = new Intent(context, WebViewPopActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a Context
            // that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            
        }
    }
    
    @Override
    public void teardown4test()
    {
        // The events are cleared here, once the engine has read the final "|kpi" line.
        if (BrowseTestSettings.events != null)
        {
            // This is the same list object that checkStatus2 handed out, so a caller still holding
            // it sees it empty.
            BrowseTestSettings.events.clear();
        }
    }
    
    @Override
    public void stopTask()
    {
        // Only sets the shared flag. Nothing in this class reads it.
        BrowseTestSettings.isMasulStopTask = true;
    }
    
    @Override
    public List<String> checkStatus2()
    {
        // Returns the live shared list, not a copy, so entries added later are visible through it.
        return BrowseTestSettings.events;
    }
    
    @Override
    public boolean isTestFinish()
    {
        return BrowseTestSettings.isfinish;
    }
    
    /**
     * tempDetailReport holds what the previous call returned. The loop walks the clone backwards
     * so removals do not shift indices still to be checked. Any record returned last time is
     * dropped from both the live queue and the copy, and what remains is returned and remembered.
     * Example: queue [a,b,c] with last returned [a,b] returns [c] and leaves the queue [c]; a
     * later queue [c,d] returns [d].
     */
    @Override
    public List<String> obtainDetailReportInfo()
    {
        //返回明细队列中新增的记录,并从队列中移除上次已返回的记录
        if (BrowseTestSettings.detailReport == null || BrowseTestSettings.tempDetailReport == null)
        {
            return null;
        }
        else
        {
            List<String> tempDetailReport = (List<String>)BrowseTestSettings.detailReport.clone();
            
            for (int i = tempDetailReport.size() - 1; i >= 0; i--)
            {
                if (BrowseTestSettings.tempDetailReport.contains(tempDetailReport.get(i)))
                {
                    BrowseTestSettings.detailReport.remove(i);
                    tempDetailReport.remove(i);
                }
            }
            BrowseTestSettings.tempDetailReport.clear();
            BrowseTestSettings.tempDetailReport.addAll(tempDetailReport);
            return tempDetailReport;
        }
    }
    
    /**
     * Same incremental scheme as obtainDetailReportInfo, applied to summaryReport and
     * tempSummaryReport.
     */
    @Override
    public List<String> obtainSummaryReportInfo()
    {
        //返回summary队列中新增的记录,并从队列中移除上次已返回的记录
        if (BrowseTestSettings.summaryReport == null || BrowseTestSettings.tempSummaryReport == null)
        {
            return null;
        }
        else
        {
            List<String> tempSummaryReport = (List<String>)BrowseTestSettings.summaryReport.clone();
            
            for (int i = tempSummaryReport.size() - 1; i >= 0; i--)
            {
                if (BrowseTestSettings.tempSummaryReport.contains(tempSummaryReport.get(i)))
                {
                    BrowseTestSettings.summaryReport.remove(i);
                    tempSummaryReport.remove(i);
                }
            }
            BrowseTestSettings.tempSummaryReport.clear();
            BrowseTestSettings.tempSummaryReport.addAll(tempSummaryReport);
            return tempSummaryReport;
        }
    }
    
    @Override
    public String obtainSectionKPI()
    {
        // Null until set, since setup4test resets it; the same holds for the final and progress
        // KPI strings.
        return BrowseTestSettings.sectionkpiStr;
        
    }
    
    @Override
    public String obtainFinalKPI()
    {
        return BrowseTestSettings.finalkpiStr;
    }
    
    @Override
    public String obtainProgressKPI()
    {
        return BrowseTestSettings.progresskpiStr;
    }
    
    /**
     * The top-level object must contain "taskitempara". The keys linkname, addrtype and runtime
     * are required, and their JSONException propagates so that setup4test returns "fail". The
     * other keys are optional and are caught one by one.
     */
    public void parseParams(String json)
        throws JSONException
    {
        JSONObject jsonObject = new JSONObject(json).getJSONObject("taskitempara");
        
        // Appends the parsed parameter object to the task's .browse.log, using the log path and
        // task name that setup4test set earlier.
        FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath,
            ".browse.log",
            "解析配置" + jsonObject.toString() + ",\r\n",
            true,
            BrowseTestSettings.taskItemLogFileName);
        
        BrowseTestSettings.linkName = jsonObject.getString("linkname");
        BrowseTestSettings.addrtype = jsonObject.getInt("addrtype");
        BrowseTestSettings.runTime = jsonObject.getInt("runtime");
        try
        {
            BrowseTestSettings.timeout = jsonObject.getString("timeout");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            BrowseTestSettings.webviewtype = jsonObject.getString("webviewtype");
        }
        catch (Exception e)
        {
            // A missing webviewtype defaults to "4", the pop-up activity branch of executeTest.
            BrowseTestSettings.webviewtype = "4";
            e.printStackTrace();
        }
        try
        {
            BrowseTestSettings.showRateOfProgress = jsonObject.getString("kpipercent");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // A second read of timeout: when getInt succeeds, the value is rewritten as plain
            // decimal text (e.g. 30 becomes "30"); when it fails, the getString result from above
            // stays.
            BrowseTestSettings.timeout = Integer.toString(jsonObject.getInt("timeout"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // Same two-step read as timeout, for kpipercent.
            BrowseTestSettings.showRateOfProgress =
                Integer.toString(jsonObject.getInt("kpipercent"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            BrowseTestSettings.outputurltype = jsonObject.getString("outputurltype");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Fills upOrDownFileList with target addresses according to addrtype. Both lists are recreated
     * on every setup. addrtype values other than 0 and 1 leave them empty.
     */
    private void loadUpOrDownFiles()
    {
        BrowseTestSettings.upOrDownFileList = new ArrayList<String>();
        BrowseTestSettings.upOrDownRealUrls = new ArrayList<String>();
        
        // The directory keeps its trailing slash: "/sdcard/task/p.json" gives pos 13 and the
        // directory "/sdcard/task/". With no "/" present, pos is 0 and the directory is "".
        int pos = paramPath.lastIndexOf("/") + 1;
        
        String dir = paramPath.substring(0, pos);
        
        if (BrowseTestSettings.addrtype == 0)
        {
            List<String> realFiles = new ArrayList<String>();
            
            try
            {
                // addrtype 0 treats linkName as a comma-separated list. "a.com,b.com" gives two
                // entries, and no trimming is done, so spaces around commas stay.
                realFiles = Arrays.asList(BrowseTestSettings.linkName.split(","));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            BrowseTestSettings.upOrDownFileList.addAll(realFiles);
        }
        else if (BrowseTestSettings.addrtype == 1)
        {
            // addrtype 1 treats linkName as a file name next to the parameter file, holding one
            // address per line.
            readDownFile(dir, BrowseTestSettings.upOrDownFileList);
        }
    }
    
    /**
     * Appends every line, including empty ones, to the given list. A missing file or a read error
     * is printed and not rethrown, so the list keeps any lines read before the failure.
     */
    public void readDownFile(String dir, List<String> upOrDownFileList)
    {
        FileReader fr = null;
        BufferedReader br = null;
        try
        {
            fr = new FileReader(dir + BrowseTestSettings.linkName);
            br = new BufferedReader(fr);
            String line;
            while (true)
            {
                line = br.readLine();
                if (line == null)
                {
                    break;
                }
                upOrDownFileList.add(line);
            }
            
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    // Closing the BufferedReader also closes the wrapped FileReader.
                    br.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
