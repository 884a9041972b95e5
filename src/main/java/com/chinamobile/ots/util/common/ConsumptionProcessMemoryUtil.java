package com.chinamobile.ots.util.common;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Locale;

/**
 * Memory and CPU share of one process, read from /proc. initPMUtil takes the system CPU sample; the
 * next getMemInfoByPid gives the process's share of the CPU time since the previous sample.
 */
public class ConsumptionProcessMemoryUtil {
    private long totalCpu;
    private long prevTotalCpu = -1;
    private long prevProcCpu = -1;

    public void initPMUtil() {
        String[] f = readLine("/proc/stat").trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < f.length; i++) {
            total += parse(f[i]);
        }
        totalCpu = total;
    }

    /** "memory": resident KB (e.g. "20480k"), "cpu": percent such as "1.5%" ("0%" on the first sample). */
    public HashMap<String, String> getMemInfoByPid(int pid) {
        HashMap<String, String> result = new HashMap<String, String>();
        String memory = "0";
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/" + pid + "/status"))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith("VmRSS:")) {
                    memory = line.replaceAll("[^0-9]", "") + "k";
                }
            }
        } catch (Exception e) {
        }
        result.put("memory", memory);

        String stat = readLine("/proc/" + pid + "/stat");
        // Fields after the command name "(...)": utime and stime are the 12th and 13th.
        String[] f = stat.substring(stat.lastIndexOf(')') + 1).trim().split("\\s+");
        long procCpu = f.length > 12 ? parse(f[11]) + parse(f[12]) : 0;
        double percent = 0;
        if (prevTotalCpu >= 0 && totalCpu > prevTotalCpu) {
            percent = (procCpu - prevProcCpu) * 100.0 / (totalCpu - prevTotalCpu);
        }
        prevTotalCpu = totalCpu;
        prevProcCpu = procCpu;
        result.put("cpu", String.format(Locale.US, "%.1f%%", percent));
        return result;
    }

    private static String readLine(String path) {
        try (BufferedReader r = new BufferedReader(new FileReader(path))) {
            String line = r.readLine();
            return line == null ? "" : line;
        } catch (Exception e) {
            return "";
        }
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
