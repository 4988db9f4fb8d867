/*
 * Builds JSON reports about playback and uploads them, deflate-compressed, to the tracking
 * endpoint with HTTPS support enabled. reportPlayStat turns an ItemList into a play_stat record
 * carrying its event list. reportEvent and reportEventSimple send a record for one video and
 * episode with mode, source, web address and error. That record has no type key.
 */
package app.player2;

import android.content.Context;

import com.sysato.comic.apps.player.PlayerActivity;
import com.bravovio.ad.DeviceParams;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;

import api.ApiHost;
import app.api3.VideoApi;
import app.data.model.ApiResponse;
import app.storage.DeflateUtils;
import app.storage.JsonBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class PlayStatReporter {

    private static String buildPlayStatJson(Context context, PlayerActivity.ItemList log) {
        JsonBuilder builder = JsonBuilder.create();
        builder.putObject("device", DeviceParams.buildDeviceObject(context));
        builder.putString("type", "play_stat");

        // log.start is written as video_id and log.end as episode_id. A negative value leaves the
        // key out.
        if (log.start >= 0) {
            builder.putInt("video_id", log.start);
        }
        if (log.end >= 0) {
            builder.putInt("episode_id", log.end);
        }
        // Null events and events whose toJson returns null are skipped. The data key is omitted
        // when no event remains.
        if (log.items != null) {
            ArrayList<JSONObject> items4Json = new ArrayList<JSONObject>();
            for (PlayerActivity.EventLog item : log.items) {
                if (item != null) {
                    JSONObject obj = item.toJson();
                    if (obj != null) {
                        items4Json.add(obj);
                    }
                }
            }
            if (!items4Json.isEmpty()) {
                builder.putArray("data", items4Json);
            }
        }
        return builder.toJsonString();
    }

    private static String buildErrorJson(Context context, int video_id, int episode_id, int mode, String source, String web_address, String err) {
        JsonBuilder builder = JsonBuilder.create();
        builder.putObject("device", DeviceParams.buildDeviceObject(context));
        if (video_id >= 0) {
            builder.putInt("video_id", video_id);
        }
        if (episode_id >= 0) {
            builder.putInt("episode_id", episode_id);
        }
        // The script URL is built even when the ids are negative. mode 1 is passed on as true.
        String mp4_scripts = VideoApi.buildVideoUrl(2, video_id, episode_id, source, mode == 1);
        if (mp4_scripts != null) {
            builder.putString("mp4_script_url", mp4_scripts);
        }
        // Only mode 1 reads as download. Any other value, for example 0 or 2, reports as play.
        String mode_string = mode == 1 ? "download" : "play";
        builder.putString("mode", mode_string);
        if (source != null) {
            builder.putString("source", source);
        }
        if (web_address != null) {
            builder.putString("web_address", web_address);
        }
        if (err != null) {
            builder.putString("error", err);
        }
        return builder.toJsonString();
    }

    public static void reportPlayStat(Context context, PlayerActivity.ItemList log) {
        // A null log sends nothing. reportEvent has no such check and always sends.
        if (log == null) {
            return;
        }
        String json = buildPlayStatJson(context, log);
        byte[] body = DeflateUtils.compress(json);
        String url = ApiHost.getTrackUrl();
        HttpRequest request = HttpRequest.create(url).setBody(body).setSupportHttps(true);
        WebTasks.fetchWithCallbackFlags(request, ApiResponse.class, null, 0, null);
    }

    public static void reportEvent(Context context, int video_id, int episode_id, int mode, String source, String web_address, String err) {
        String json = buildErrorJson(context, video_id, episode_id, mode, source, web_address, err);
        byte[] body = DeflateUtils.compress(json);
        String url = ApiHost.getTrackUrl();
        HttpRequest request = HttpRequest.create(url).setBody(body).setSupportHttps(true);
        WebTasks.fetchWithCallbackFlags(request, ApiResponse.class, null, 0, null);
    }

    /**
     * Source, web address and error are passed as null, so those keys are left out of the record.
     */
    public static void reportEventSimple(Context context, int video_id, int episode_id, int mode) {
        reportEvent(context, video_id, episode_id, mode, null, null, null);
    }
}
