/*
 * Runs a network diagnostic against a URL and uploads the findings as compressed JSON to the
 * tracking endpoint. start queues an AnalyzeTask, whose runTask calls analyze. analyze resolves
 * the host on a helper thread, traces the route with single pings of increasing TTL, connects a
 * socket to the first address, sends a hand-built HTTP/1.1 GET and reads the first chunk of the
 * reply, timing each step. Any failed step ends the probe with status error and an err_msg, and
 * the partial JSON is still reported. dateFormat is static state shared by every run and created
 * on first use.
 */
package app.player2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bravovio.ad.DeviceParams;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;

import api.ApiHost;
import app.auth.BaseApplication;
import app.home.model.SimpleResult;
import app.storage.DeflateUtils;
import task.ManagedTask;
import task.TaskQueues;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetAnalysis {
    /**
     * Created on first use by analyze. It formats the report time as wall-clock time in GMT+8.
     */
    private static DateFormat dateFormat;

    /* package */ static void analyzeRequest(HttpRequest request, int video_id, int episode_id) {
        analyze(request, video_id, episode_id);
    }

    /* package */ static String pingHost(String host, int timeout) throws IOException {
        return ping(host, timeout);
    }

    /** 启动一个异步任务来分析网络数据 */
    public static void start(String url, int video_id, int episode_id) {
        // The task does nothing when url is null, so a null url sends no report.
        AnalyzeTask task = new AnalyzeTask(url, video_id, episode_id);
        TaskQueues.execute2(task);
    }

    private static void analyze(HttpRequest req, int video_id, int episode_id) {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        }
        // All three limits are in milliseconds. connectTimeout also becomes the socket read
        // timeout after connecting.
        int connectTimeout = 5000;
        int traceTimeout = 3000;
        int dnsTimeout = 3000;
        // The socket is created outside the try so the catch block can close it.
        Socket socket = new Socket();
        JSONObject json = new JSONObject();
        // This one timestamp is both the reported time and the base of total_spend.
        long start_spend = System.currentTimeMillis();
        // Each break probe leaves the try with status already set to error, which makes the
        // success branch below skip.
        probe:
        try {
            String url = req.getUriStr();
            Uri uri = Uri.parse(url);
            putValue(json, "uri", url);
            // Negative ids are left out of the JSON.
            if (video_id >= 0) {
                putInt(json, "video_id", video_id);
            }
            if (episode_id >= 0) {
                putInt(json, "episode_id", episode_id);
            }
            putValue(json, "time", dateFormat.format(new Date(start_spend)));
            // step.1 DNS解析.
            InetAddress[] IPs = resolveHost(uri.getHost(), dnsTimeout);
            // resolveHost returns null when the lookup fails, is interrupted or takes longer than
            // dnsTimeout.
            if (IPs == null) {
                putLong(json, "total_spend", System.currentTimeMillis() - start_spend);
                putValue(json, "err_msg", "unknown host");
                putValue(json, "status", "error");
                break probe;
            }
            // resolve_spend is measured from start_spend, so it includes the JSON setup done
            // before the lookup.
            long time_tag1 = System.currentTimeMillis();
            putLong(json, "resolve_spend", time_tag1 - start_spend);
            JSONArray ips = new JSONArray();
            for (InetAddress address : IPs) {
                ips.put(address.getHostAddress());
            }
            putValue(json, "ip_address", ips);
            // step.2 路由跟踪.
            String[] hops = traceRoute(IPs[0].getHostAddress(), traceTimeout);
            // A null result means no hop was collected within traceTimeout, or the first ping gave
            // no usable line.
            if (hops == null) {
                putLong(json, "total_spend", System.currentTimeMillis() - start_spend);

                putValue(json, "err_msg", "cannot trace route");
                putValue(json, "status", "error");
                break probe;
            }
            long time_tag2 = System.currentTimeMillis();
            putLong(json, "trace_spend", time_tag2 - time_tag1);
            JSONArray trace_routes = new JSONArray();
            for (String hop : hops) {
                trace_routes.put(hop);
            }
            putValue(json, "trace_route", trace_routes);
            // step.3 建立连接.
            int port = uri.getPort();
            if (port < 0) {
                port = "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
            }
            InetSocketAddress address = new InetSocketAddress(IPs[0].getHostAddress(), port);
            // The connect uses the IP directly, so no second lookup happens. The host name still
            // goes out in the Host header.
            socket.connect(address, connectTimeout);
            socket.setSoTimeout(connectTimeout);
            long time_tag3 = System.currentTimeMillis();
            putLong(json, "connect_spend", time_tag3 - time_tag2);
            InputStream iStream = socket.getInputStream();
            PrintWriter oStream = new PrintWriter(socket.getOutputStream());
            StringBuilder request2HostBuilder = new StringBuilder();
            request2HostBuilder.append("GET").append(" ");
            request2HostBuilder.append(uri.getPath());
            if (uri.getQuery() != null) {
                request2HostBuilder.append("?").append(uri.getQuery());
            }
            request2HostBuilder.append(" ");
            request2HostBuilder.append("HTTP/1.1").append("\r\n");
            StringBuilder headers = new StringBuilder();
            // The request's headers, a list linked through next.
            HttpRequest.Header requestHeader = req.headers;
            // With no request headers, a fixed Connection and User-Agent pair is sent. headers
            // mirrors every sent header, comma-terminated, for head_info.
            if (requestHeader == null) {
                request2HostBuilder.append("Connection: keep-alive").append("\r\n");
                request2HostBuilder.append("User-Agent: stagefright/1.2 (Linux;Android 4.4.2)").append("\r\n");
                headers.append("Connection: keep-alive").append(",");
                headers.append("User-Agent: stagefright/1.2 (Linux;Android 4.4.2)").append(",");
            } else {
                for (; requestHeader != null; requestHeader = requestHeader.next) {
                    String key = requestHeader.name;
                    String value = requestHeader.value;
                    // For example a header Range with value bytes=0- goes out as "Range: bytes=0-"
                    // plus CRLF and appears as "Range: bytes=0-," in head_info.
                    request2HostBuilder.append(String.format("%s: %s", key, value)).append("\r\n");
                    headers.append(String.format("%s: %s", key, value)).append(",");
                }
            }
            putValue(json, "head_info", headers.toString());
            // step.4  写请求.
            String request = request2HostBuilder.append("Host: ").append(uri.getHost()).append("\r\n").append("Connection: Keep-Alive").append("\r\n").append("\r\n").toString();
            oStream.print(request);
            oStream.flush();
            long time_tag4 = System.currentTimeMillis();
            putLong(json, "write_spend", time_tag4 - time_tag3);
            // step.5 读相应.
            byte[] buff = new byte[8 * 1024];
            int len;
            ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
            // waits for the first chunk of the response only
            do {
                len = iStream.read(buff);
                if (len > 0) {
                    outBuffer.write(buff, 0, len);
                }
            } while (len == 0);
            putLong(json, "read_spend", System.currentTimeMillis() - time_tag4);
            // Uri.encode percent-escapes the raw reply, so CR, LF and other control bytes survive
            // as a plain JSON string.
            String response = outBuffer.toString();
            response = Uri.encode(response);
            putValue(json, "response", response);
            // These closes run only on the success path. A failure jumps to the catch, which
            // closes just the socket.
            outBuffer.close();
            oStream.close();
            iStream.close();
            socket.close();
        } catch (Exception e) {
            putLong(json, "total_spend", System.currentTimeMillis() - start_spend);
            putValue(json, "err_msg", e.toString());
            putValue(json, "status", "error");
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        // status is missing only when every step completed, so total_spend is written exactly once
        // on either path.
        if (!json.has("status")) {
            putValue(json, "status", "success");
            putLong(json, "total_spend", System.currentTimeMillis() - start_spend);
        }
        String[] result = new String[]{json.toString()};
        report(result);
    }

    /**
     * Runs getAllByName on its own thread and waits at most timeout ms. If the lookup is still
     * running, or it threw UnknownHostException, addresses is still null and null is returned. A
     * late lookup keeps running in the background.
     */
    private static InetAddress[] resolveHost(String host, int timeout) {
        try {
            HostResolver resolver = new HostResolver(host);
            Thread thread = new Thread(resolver);
            thread.start();
            thread.join(timeout);
            return resolver.getAddresses();
        } catch (InterruptedException e) {
            return null;
        }
    }

    private static String ping(String host, int ttl) throws IOException {
        String cmd = String.format("ping -c 1 -t %d ", ttl);
        Process process = Runtime.getRuntime().exec(cmd + host);
        String result = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.contains("From") || line.contains("from")) {
                if (line.contains(host)) {
                    int start = line.indexOf(host);
                    if (start >= 0) {
                        result = line.substring(start);
                    }
                } else {
                    int end = line.indexOf(58);// :
                    if (end > 5) {
                        result = line.substring(5, end);
                    }
                }
            }
        }
        process.destroy();
        return result;
    }

    /**
     * Malformed text yields null. putValue then skips the key, because putOpt ignores null values.
     */
    private static JSONObject parseJson(String json) {
        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            obj = null;
        }
        return obj;
    }

    /**
     * Each put helper ignores a null object and swallows JSONException, so one bad field never
     * aborts a probe or a report.
     */
    private static void putInt(JSONObject json, String key, int value) {
        if (json == null) {
            return;
        }
        try {
            json.putOpt(key, value);
        } catch (JSONException e) {
        }
    }

    private static void putLong(JSONObject json, String key, long value) {
        if (json == null) {
            return;
        }
        try {
            json.putOpt(key, value);
        } catch (JSONException e) {
        }
    }

    private static void putValue(JSONObject json, String key, Object value) {
        if (json == null) {
            return;
        }
        try {
            json.putOpt(key, value);
        } catch (JSONException e) {
        }
    }

    /**
     * The synchronized accessors let the waiting thread see the addresses written by the worker
     * thread.
     */
    private static class HostResolver implements Runnable {
        private InetAddress[] addresses;
        private String host;

        public synchronized InetAddress[] getAddresses() {
            return addresses;
        }

        public synchronized void setAddresses(InetAddress[] addresses) {
            this.addresses = addresses;
        }

        HostResolver(String host) {
            this.host = host;
        }

        @Override
        public void run() {
            try {
                InetAddress[] ips = InetAddress.getAllByName(host);
                setAddresses(ips);
            } catch (UnknownHostException ignored) {
            }
        }
    }

    /**
     * Waits at most timeout ms, then returns whatever hops have been collected so far, even a
     * partial list. An interruption is ignored and still returns the current hops.
     */
    private static String[] traceRoute(String host, int timeout) {
        RouteTracer tracer = new RouteTracer(host);
        try {
            Thread thread = new Thread(tracer);
            thread.start();
            thread.join(timeout);
        } catch (InterruptedException e) {
        }
        return tracer.getHops();
    }

    private static class RouteTracer implements Runnable {
        private String host;
        /**
         * Written by the worker thread and read by the caller, always under this object's monitor.
         */
        private ArrayList hops;

        RouteTracer(String host) {
            this.host = host;
            this.hops = new ArrayList();
        }

        /**
         * An empty list becomes null, which analyze treats as a failed trace.
         */
        public synchronized String[] getHops() {
            if (this.hops.isEmpty()) {
                return null;
            }
            String[] arr = new String[this.hops.size()];
            this.hops.toArray(arr);
            return arr;
        }

        @Override
        public void run() {
            if (TextUtils.isEmpty(host)) {
                return;
            }
            int maxTTL = 30;
            for (int i = 1; i < maxTTL; i++) {
                String hop = null;
                try {
                    hop = pingHost(host, i);
                } catch (IOException e) {
                    break;
                }
                if (hop == null) {
                    break;
                }
                synchronized (this) {
                    hops.add(hop);
                }
                // 匹配 host
                if (hop.contains(host)) {
                    break;
                }
            }
        }
    }

    private static class AnalyzeTask extends ManagedTask {
        private String url;
        private int video_id;
        private int episode_id;

        private AnalyzeTask(String url, int video_id, int episode_id) {
            super();
            this.url = url;
            this.video_id = video_id;
            this.episode_id = episode_id;
        }

        @Override
        protected void runTask() {
            if (url != null) {
                analyzeRequest(new HttpRequest(url), video_id, episode_id);
            }
        }
    }

    /**
     * Wraps the result strings with the device JSON and track_type net_analysis,
     * deflate-compresses the payload and posts it to the tracking URL. If the device JSON fails to
     * parse, the device key is left out.
     */
    private static void report(String[] result) {
        if (result == null || result.length <= 0) {
            return;
        }
        Context context = BaseApplication.getApplication();
        JSONObject payload = new JSONObject();
        putValue(payload, "device", parseJson(DeviceParams.getDeviceJson(context)));
        putValue(payload, "track_type", "net_analysis");
        JSONArray array = new JSONArray();
        for (String s : result) {
            array.put(s);
        }
        putValue(payload, "data", array);
        byte[] body = DeflateUtils.compress(payload.toString());
        String apiUrl = ApiHost.getTrackUrl();
        HttpRequest request = HttpRequest.create(apiUrl).setBody(body);
        WebTasks.fetchWithCallback(request, SimpleResult.class, null);
    }
}
