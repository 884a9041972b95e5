// Stand-in for the native capacity library (libOTSCapacitySDK.so), which cannot be had: the same
// calls done in Java. tcpping times Socket.connect, runD times the system resolver, and
// startT/runT/stopT trace a route with the system "ping" and a growing TTL. The results have the
// text forms the capability plug-ins parse.
package com.chinamobile.ots.nativemethod;

import com.chinamobile.ots.nativemethod.struct.DNSResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OTSCapacityNativeMethod {
	private static final String CALLBACK = "com.chinamobile.ots.nativemethod.callback.TCPPingCallback";
	private volatile boolean stopTcp;
	private String traceIp, traceTimeout;
	private int ttl, maxHop;
	private volatile Process traceProcess;

	/**
	 * Connects count times to host:port (2 s each, 1 s apart) and reports each line to TCPPingCallback;
	 * the statistics follow 1 s after the last probe, so a reader polling the lines sees that probe first.
	 */
	public int tcpping(String host, String port, String count, ClassLoader loader) throws Exception {
		stopTcp = false;
		Object cb = Class.forName(CALLBACK, true, loader != null ? loader : getClass().getClassLoader())
				.getDeclaredConstructor().newInstance();
		String ip = host, to = host + ":" + port.trim();
		int n = Integer.parseInt(count.trim()), sent = 0, recv = 0;
		try {
			ip = InetAddress.getByName(host).getHostAddress();
			to = ip + ":" + port.trim();
		} catch (Exception e) {
			emit(cb, "tcppingError", "tcpping to " + to + ": unknown host");
			n = 0;
		}
		double min = 999999999999999.0, max = 0, sum = 0;
		for (int seq = 1; seq <= n && !stopTcp; seq++) {
			sent++;
			long t0 = System.nanoTime();
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress(ip, Integer.parseInt(port.trim())), 2000);
				double ms = (System.nanoTime() - t0) / 1e6;
				recv++;
				sum += ms;
				min = Math.min(min, ms);
				max = Math.max(max, ms);
				emit(cb, "tcppingExecuting", String.format(Locale.US, "response from %s, seq=%d time=%.3f ms", to, seq, ms));
			} catch (SocketTimeoutException | ConnectException e) {
				emit(cb, "tcppingExecuting", "tcpping seq=" + seq + " to " + to + ": timeout");
			} catch (SocketException e) {
				emit(cb, "tcppingError", "tcpping seq=" + seq + " to " + to + ": " + e.getMessage());
				if (String.valueOf(e.getMessage()).toLowerCase().contains("network is unreachable")) {
					return -1;
				}
			}
			if (!stopTcp) {
				Thread.sleep(1000);
			}
		}
		emit(cb, "tcppingFinish", String.format(Locale.US,
				"--- %s tcpping statistics ok ---\n%d probes sent, %d received, %.2f loss\nrtt min/avg/max = %.3f/%s/%.3f ms",
				to, sent, recv, sent == 0 ? 100.0 : (sent - recv) * 100.0 / sent, min,
				recv == 0 ? "nan" : String.format(Locale.US, "%.3f", sum / recv), max));
		return 0;
	}

	private static void emit(Object cb, String method, String text) throws Exception {
		cb.getClass().getMethod(method, String.class).invoke(cb, text);
	}

	public void stoptcpping() {
		stopTcp = true;
	}

	/** Resolves host with the system resolver, timed; qtype 1 keeps IPv4 addresses only. */
	public DNSResult runD(String server, int port, int qtype, String host) {
		DNSResult r = new DNSResult();
		List<String> ips = new ArrayList<String>();
		long t0 = System.nanoTime();
		try {
			for (InetAddress a : InetAddress.getAllByName(host)) {
				if (qtype != 1 || a instanceof Inet4Address) {
					ips.add(a.getHostAddress());
				}
			}
		} catch (Exception e) {
		}
		r.result = ips.isEmpty() ? "-1" : String.join(",", ips);
		r.delay = ips.isEmpty() ? "0" : Long.toString((System.nanoTime() - t0) / 1000000);
		return r;
	}

	/** Prepares a trace to host; -1 when the host does not resolve. */
	public int startT(String prog, String opt, String timeout, String host, String maxHopStr) {
		try {
			traceIp = InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			return -1;
		}
		traceTimeout = timeout;
		maxHop = Integer.parseInt(maxHopStr.trim());
		ttl = 0;
		return 0;
	}

	/** One hop per call: "%2d  ip  min/avg/max/mdev ms" (plus " ok" at the target), "%2d  * * *", or null past the last hop. */
	public String runT() throws Exception {
		if (traceIp == null || ++ttl > maxHop) {
			return null;
		}
		String hop = null;
		List<Double> times = new ArrayList<Double>();
		for (int probe = 0; probe < 3 && traceIp != null; probe++) {
			long t0 = System.nanoTime();
			traceProcess = new ProcessBuilder("ping", "-n", "-c", "1", "-W", traceTimeout, "-t", Integer.toString(ttl), traceIp)
					.redirectErrorStream(true).start();
			BufferedReader in = new BufferedReader(new InputStreamReader(traceProcess.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.contains("bytes from") && line.contains("time=")) {
					hop = line.split("from ")[1].split(":")[0].trim();
					times.add(Double.parseDouble(line.split("time=")[1].split(" ")[0]));
				} else if (line.startsWith("From ") && line.contains("Time to live exceeded")) {
					hop = line.split(" ")[1].replace(":", "");
					times.add((System.nanoTime() - t0) / 1e6);
				}
			}
			traceProcess.waitFor();
		}
		if (hop == null || times.isEmpty()) {
			return String.format(Locale.US, "%2d  * * *", ttl);
		}
		double min = Double.MAX_VALUE, max = 0, sum = 0, sq = 0;
		for (double t : times) {
			min = Math.min(min, t);
			max = Math.max(max, t);
			sum += t;
			sq += t * t;
		}
		double avg = sum / times.size();
		return String.format(Locale.US, "%2d  %s  %.3f/%.3f/%.3f/%.3f ms", ttl, hop, min, avg, max,
				Math.sqrt(Math.max(0, sq / times.size() - avg * avg))) + (hop.equals(traceIp) ? " ok" : "");
	}

	public void stopT() {
		Process p = traceProcess;
		if (p != null) {
			p.destroy();
		}
		traceIp = null;
		ttl = 0;
	}
}
