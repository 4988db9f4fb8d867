/*
 * Asks the server before a video plays whether a pre-roll ad should show, and answers through
 * AdCallback on the main thread. sendRequest posts a compressed body holding the device JSON, a
 * manifest key and the video id, then arms a timeout. A response with show set delivers onFailed
 * with the type "pixelmedia-pre"; any other response, or none in time, delivers onLoaded through
 * timeoutTask.
 */
package com.bravovio.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import ads.api.AdShowConfig;
import app.storage.DeflateUtils;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;
import com.bravovio.web.WebTasks;

public class VideoPreRequest {

    private Context context;
    private int videoId;
    private AdCallback adListener;
    private int timeoutMillis;

    /**
     * Main-looper handler, so listener calls run on the UI thread whichever thread delivers the
     * response.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Clears the listener after its one call, so a later response or a second run of this task
     * reports nothing.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (adListener != null) {
                adListener.onLoaded();
            }
            adListener = null;
        }
    };

    private static String buildRequestBody(Context context, int videoId) {
        StringBuilder b = new StringBuilder();
        b.append("{");
        b.append("\"device\":").append(DeviceParams.getDeviceJson(context));
        b.append(",");
        try {
            // Reads the TCAD_ID meta-data entry from the app manifest; a missing package skips the
            // key field.
            String key = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("TCAD_ID");
            b.append("\"key\":\"").append(key).append("\",");
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing.
        }
        if (videoId >= 0) {
            b.append("\"video_id\":\"").append(videoId).append("\",");
        }
        b.append("\"timestamp\":").append((int)(System.currentTimeMillis() / 1000));
        b.append("}");
        return b.toString();
    }

    public void sendRequest() {
        HttpRequest request = HttpRequest.create("https://ads.adserver.example/api/pixel/media/video/pre_request")
                .setBody(DeflateUtils.compress(buildRequestBody(context, videoId)));
        WebTasks.fetchWithCallbackFlags(request, AdShowConfig.class, responseListener, 0, null);
        // Each call arms its own timeout; with the default of one second the caller hears onLoaded
        // after 1000 ms if no response has come.
        handler.postDelayed(timeoutTask, timeoutMillis);
    }

    private ResponseCallback responseListener = new ResponseCallback() {
        @Override
        public void onResponse(WebResponse response) {
            // Cancelling first stops the timeout from also reporting once the response is handled.
            handler.removeCallbacks(timeoutTask);
            if (response != null && response.result instanceof AdShowConfig) {
                final AdShowConfig config = (AdShowConfig)response.result;
                if (config.show) {
                    if (adListener != null) {
                        config.adType = "pixelmedia-pre";
                        // Posted so onFailed runs on the main thread; the listener is checked
                        // again there because timeoutTask may have cleared it by then.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (adListener != null) {
                                    adListener.onFailed(config.adType);
                                }
                            }
                        });
                    }
                    return;
                }
            }
            if (adListener != null) {
                // Reuses timeoutTask so the fallback result and the clearing of the listener share
                // one path.
                handler.post(timeoutTask);
            }
        }
    };

    public VideoPreRequest(Context context, int videoId, AdCallback adListener) {
        this(context, videoId, adListener, 1);
    }

    public VideoPreRequest(Context context, int videoId, AdCallback adListener, int timeoutSeconds) {
        this.context = context;
        this.videoId = videoId;
        this.adListener = adListener;
        // Seconds become milliseconds for postDelayed, e.g. 3 gives 3000; 0 fires as soon as the
        // main loop is free.
        this.timeoutMillis = timeoutSeconds * 1000;
    }
}
