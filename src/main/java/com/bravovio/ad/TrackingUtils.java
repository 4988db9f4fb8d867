/*
 * Sends ad tracking events: the track* methods turn a player or splash event into a POST to a
 * per-event server path, with a deflate-compressed JSON body from buildEventJson that embeds the
 * cached device JSON from DeviceParams. reportOther and reportOthers instead queue a TrackingTask
 * under the "other" tag, which requests third-party tracking URLs after filling in a client
 * timestamp placeholder and choosing a User-Agent by host.
 */
package com.bravovio.ad;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.auth.AppConfig;
import app.storage.DeflateUtils;
import com.bravovio.web.HttpConnectUtils;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;
import task.ManagedTask;
import task.TaskQueues;

import java.util.Locale;

public abstract class TrackingUtils {

    public static void trackClick(Context context, String mediaType, String adId, int time,
                                  String loc) {
        sendEvent(context, mediaType, "click", adId, time, null, loc);
    }

    public static void trackClickTrack(Context context, String adId, String loc) {
        sendSplashEvent(context, "click_track", adId, loc);
    }

    public static void trackClosed(Context context, String mediaType, String adId, int time,
                                   String loc) {
        sendEvent(context, mediaType, "closed", adId, time, null, loc);
    }

    public static void trackCompleted(Context context, String mediaType, String adId, int time,
                                      String loc) {
        sendEvent(context, mediaType, "completed", adId, time, null, loc);
    }

    /**
     * Time -1 keeps the time field out of the body; the error text travels as the data field.
     */
    public static void trackError(Context context, String mediaType, String adId, String errorDesc, String loc) {
        sendEvent(context, mediaType, "error_track", adId, -1, errorDesc, loc);
    }

    /**
     * Writes JSON by hand: every optional field ends in a comma and timestamp always comes last,
     * so the object closes cleanly whichever fields were skipped. For example adId "a1", time 5,
     * no data and no loc give {"device":{...},"ad_id":"a1","time":"5","timestamp":<seconds>};
     * values other than timestamp are written as quoted strings.
     */
    public static String buildEventJson(Context context, int videoId, String adId, int time, String data, String loc) {
        StringBuilder b = new StringBuilder();
        b.append("{");
        b.append("\"device\":").append(DeviceParams.getDeviceJson(context));
        b.append(",");
        // Negative ids are omitted; the callers in this class always pass -1.
        if (videoId >= 0) {
            b.append("\"video_id\":\"").append(videoId).append("\",");
        }
        if (adId != null) {
            b.append("\"ad_id\":\"").append(adId).append("\",");
        }
        // Only positive times are sent, so both -1 and 0 are left out.
        if (time > 0) {
            b.append("\"time\":\"").append(time).append("\",");
        }
        if (data != null) {
            b.append("\"data\":\"").append(data).append("\",");
        }
        if (!TextUtils.isEmpty(loc)) {
            b.append("\"position\":\"").append(loc).append("\",");
        }
        b.append("\"timestamp\":").append((int)(System.currentTimeMillis() / 1000));
        b.append("}");
        return b.toString();
    }

    private static void sendEvent(Context context, String mediaType, String event,
                                  String adId, int time, String data, String loc) {
        // The media type picks the path segment and the event name is appended, e.g. media type
        // "m" with "click" ends in "/api/m/video/click".
        String url = String.format("https://ads.adserver.example/api/%s/video/", mediaType) + event;
        HttpRequest request = HttpRequest.create(url)
                .setBody(DeflateUtils.compress(buildEventJson(context, -1, adId, time, data, loc)));
        WebTasks.fetchWithCallbackFlags(request, null, null, 0, null);
    }

    /**
     * Splash events use a fixed path with no media type and never carry time or data.
     */
    private static void sendSplashEvent(Context context, String event, String adId, String loc) {
        String url = "https://ads.adserver.example/api/splashes/" + event;
        HttpRequest request = HttpRequest.create(url)
                .setBody(DeflateUtils.compress(buildEventJson(context, -1, adId, -1, null, loc)));
        WebTasks.fetchWithCallbackFlags(request, null, null, 0, null);
    }

    public static void reportOther(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Both report methods queue under the same "other" tag.
        TaskQueues.executeTagged("other", new TrackingTask(url));
    }

    public static void reportOthers(String[] urls) {
        if (urls == null || urls.length <= 0) {
            return;
        }
        TaskQueues.executeTagged("other", new TrackingTask(urls));
    }

    /**
     * Holds either one URL or an array depending on the constructor; runTask sends whichever is
     * set.
     */
    private static class TrackingTask extends ManagedTask {

        private String url;
        private String[] urls;

        public TrackingTask(String url) {
            this.url = url;
        }

        public TrackingTask(String[] urls) {
            this.urls = urls;
        }

        @Override
        protected void runTask() {
            if (urls != null && urls.length > 0) {
                for (String u : urls) {
                    // Each URL gets its own substitution, so timestamps can differ across the
                    // array.
                    u = replaceTimestamp(u);
                    HttpRequest request = new HttpRequest(u);
                    // Only the one host matched by isImrUrl gets the app-built agent; every other
                    // URL gets the platform's http.agent system property.
                    if (isImrUrl(u)) {
                        request.addHeader("User-Agent", getUserAgent());
                    } else {
                        request.addHeader("User-Agent", System.getProperty("http.agent"));
                    }
                    HttpConnectUtils.connect(request);
                }
            }
            if (url != null) {
                url = replaceTimestamp(url);
                HttpRequest request = new HttpRequest(url);
                if (isImrUrl(url)) {
                    request.addHeader("User-Agent", getUserAgent());
                } else {
                    request.addHeader("User-Agent", System.getProperty("http.agent"));
                }
                HttpConnectUtils.connect(request);
            }
        }
    }

    static String getUserAgent() {
        return buildUserAgent();
    }

    static String replaceTimestamp(String url) {
        return replaceTimestampPlaceholder(url);
    }

    static boolean isImrUrl(String url) {
        return isImrHost(url);
    }

    /**
     * App version 2.1, release 10 and language "en" give "SampleApp2.1(Android;10;en)".
     */
    private static String buildUserAgent() {
        String lang = Locale.getDefault().getLanguage();
        return String.format("SampleApp%s(%s;%s;%s)", AppConfig.appVersion, "Android",
                Build.VERSION.RELEASE, lang);
    }

    private static String replaceTimestampPlaceholder(String url) {
        // Null or placeholder-free URLs are returned unchanged.
        if (url == null || !url.contains("%TS_CLIENT%")) {
            return url;
        }
        // Milliseconds here, unlike the seconds in event bodies; the placeholder has no regex
        // metacharacters, so replaceAll replaces every occurrence literally.
        url = url.replaceAll("%TS_CLIENT%", String.valueOf(System.currentTimeMillis()));
        return url;
    }

    public static void trackPause(Context context, String mediaType, String adId, int time, String loc) {
        sendEvent(context, mediaType, "pause", adId, time, null, loc);
    }

    public static void trackRequest(Context context, String mediaType, String loc) {
        // No ad id exists at request time, so only device, position and timestamp are sent.
        sendEvent(context, mediaType, "request", null, -1, null, loc);
    }

    public static void trackResume(Context context, String mediaType, String adId, int time, String loc) {
        sendEvent(context, mediaType, "resume", adId, time, null, loc);
    }

    private static boolean isImrHost(String url) {
        Uri uri = Uri.parse(url);
        // Compares the exact host only, so other hosts under the same domain do not match.
        return "secure-gl.imrworldwide.com".equals(uri.getHost());
    }

    public static void trackShow(Context context, String mediaType, String adId, String loc) {
        sendEvent(context, mediaType, "show", adId, -1, null, loc);
    }

    public static void trackShowTrack(Context context, String adId, String loc) {
        sendSplashEvent(context, "show_track", adId, loc);
    }

    public static void trackSkipped(Context context, String mediaType, String adId, int time, String loc) {
        sendEvent(context, mediaType, "skipped", adId, time, null, loc);
    }
}
