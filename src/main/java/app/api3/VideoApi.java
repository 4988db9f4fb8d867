/*
 * Builds HttpRequest objects for video, comic and comment endpoints and hands them to WebTasks,
 * which parses each response into the given result class. Asynchronous calls attach a RequestCodes
 * value and a Bundle of ids so the callback can tell requests apart, while requestComicChapters
 * takes its flags from the caller. The video-URL methods map a numeric type onto a genre path
 * through GENRE_TYPES and stop early on an unknown type. Two sync variants return what
 * WebTasks.getCached gives or only the URL string.
 */
package app.api3;

import android.os.Bundle;

import api.ApiHost;
import api.ApiUrls;
import api.RequestCodes;

import app.data.model.SourceListResult;
import app.data.model.VideoInfoResult;
import app.home.model.CommentListResult;
import app.home.model.SimpleResult;
import app.rank2.RiceRankResponse;


import com.sysato.comic.models.ComicDetailResult;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;

/**
 * Video API
 */

public abstract class VideoApi {


    /**
     * Fetches page 0 from the detail comments URL for id, always forcing a refresh, and parses the
     * reply as CommentListResult; detail_id in the bundle tells the callback which item the reply
     * belongs to.
     */
    public static void requestComicDetail(int id, callback.ResponseCallback callback) {
        HttpRequest req = HttpRequest.get(ApiUrls.getDetailCommentsUrl())
                .addQuery("id", id)
                .addQuery("page", 0).setRefresh(true)
                .setSupportHttps(true);

        Bundle qData = new Bundle(1);
        qData.putInt("detail_id", id);
        WebTasks.fetchAsyncWithFlags(req, CommentListResult.class, callback, RequestCodes.DETAIL_COMMENTS, qData);
    }

    /**
     * Unlike the other calls, the flags value given to WebTasks comes from the caller rather than
     * from a RequestCodes constant.
     */
    public static void requestComicChapters(int id, boolean refresh, int flags, ResponseCallback callback) {
        HttpRequest req = HttpRequest.get(ApiUrls.getDetailUrl())
                .addQuery("id", id)
                .addQuery("split", 1)
                .setSupportHttps(true);

        if (refresh) {
            req.setRefresh(true);
        }

        Bundle qData = new Bundle(1);
        qData.putInt("detail_id", id);

        WebTasks.fetchWithCallbackFlags(req, ComicDetailResult.class, callback, flags, qData);
    }

    public static void requestCartoonByType(final int id, final int type, callback.ResponseCallback callback) {
        HttpRequest req = HttpRequest.get(ApiUrls.getSortByTypeUrl())
                .addQuery("cartoon_id", id)
                .addQuery("type", type);

        Bundle qData = new Bundle(2);
        qData.putInt("cartoon_id", id);
        qData.putInt("type", type);
        WebTasks.fetchAsyncWithFlags(req, RiceRankResponse.class, callback, RequestCodes.SORT_BY_TYPE, qData);
    }

    /**
     * The index is the numeric type the video-URL methods accept, from 0 for movies through 5 for
     * shorts, so 2 is cartoons.
     */
    private static final String[] GENRE_TYPES = {"movies", "tvs", "cartoons", "varieties",
            "sports", "shorts"};

    /**
     * Returns null for any type outside 0 to 5, such as -1 or 6, and callers treat null as an
     * unsupported type.
     */
    private static String getGenreName(int type) {
        return type < 0 || type >= GENRE_TYPES.length ? null : GENRE_TYPES[type];
    }

    public static void requestVideoUrl(final int type, final int video_id, final int episode_id, final boolean download,
                                       ResponseCallback callback) {
        String genre = getGenreName(type);
        // For an unknown type nothing is sent and the callback is never called.
        if (null == genre) {
            return;
        }

        HttpRequest req = HttpRequest.get(ApiHost.getMp4ScriptUrl(genre))
                .addQuery("id", video_id)
                .addQuery("definition", "true").setSupportHttps(true);

        // Episode ids of 0 or less mean no episode, so the parameter is left off.
        if (episode_id > 0) {
            req.addQuery("episode_id", episode_id);
        }

        if (download) {
            req.addQuery("operation", "download");
        }

        // Both ids travel with the request so the VIDEO_URL handler can match the result to the
        // episode it asked for.
        Bundle qData = new Bundle(2);
        qData.putInt("extra_video_id", video_id);
        qData.putInt("extra_episode_id", episode_id);
        WebTasks.fetchWithCallbackFlags(req, SourceListResult.class, callback, RequestCodes.VIDEO_URL, qData);
    }

    public static void requestCartoonVideo(final int video_id, final int episode_id, final boolean download, ResponseCallback callback) {
        // 2 is the index of "cartoons" in GENRE_TYPES
        requestVideoUrl(2, video_id, episode_id, download, callback);
    }

    /**
     * Builds a query like requestVideoUrl's, sending reqcode as the id, and returns what
     * WebTasks.getCached gives for it cast to SourceListResult, or null for an unknown type.
     */
    public static SourceListResult fetchVideoUrlSync(int type, int reqcode, int episode_id, boolean isDown) {
        String genre = getGenreName(type);
        if (null == genre) {
            return null;
        }
        final HttpRequest req = HttpRequest.get(ApiHost.getMp4ScriptUrl(genre))
                .addQuery("id", reqcode)
                .addQuery("definition", "true");
        if (episode_id > 0) {
            req.addQuery("episode_id", episode_id);
        }
        if (isDown) {
            req.addQuery("operation", "download");
        }

        return (SourceListResult) WebTasks.getCached(req, SourceListResult.class);
    }

    public static SourceListResult fetchCartoonVideoSync(int reqcode, int episode_id, boolean isDown) {
        return fetchVideoUrlSync(2, reqcode, episode_id, isDown);
    }

    /**
     * Only builds the URL string and sends nothing; vid goes out as the type parameter. Here the
     * check is >= 0, so episode 0 is still added and only negative ids leave it out. Example: type
     * 0, id 7 and episode 0 put id=7, type, definition=true and episode_id=0 on the movies script
     * URL.
     */
    public static String buildVideoUrl(int type, int id, int episode_id, String vid, boolean isDown) {
        String genre = getGenreName(type);
        if (null == genre) {
            return null;
        }
        final HttpRequest req = HttpRequest.get(ApiHost.getMp4ScriptUrl(genre))
                .addQuery("id", id)
                .addQuery("type", vid)
                .addQuery("definition", "true");
        if (episode_id >= 0) {
            req.addQuery("episode_id", episode_id);
        }
        if (isDown) {
            req.addQuery("operation", "download");
        }

        return req.getUriStr();
    }

    public static void requestVideoInfo(int id, ResponseCallback callback) {
        final HttpRequest req = HttpRequest.get(ApiUrls.getVideoInfoUrl())
                .addQuery("video_id", id)
                .setSupportHttps(true);

        Bundle qData = new Bundle(1);
        qData.putInt("extra_video_id", id);
        WebTasks.fetchWithCallbackFlags(req, VideoInfoResult.class, callback, RequestCodes.VIDEO_INFO, qData);
    }

    public static void requestEpisodeDetail(int id, callback.ResponseCallback callback) {
        // Posts the episode id to the like URL and expects only a SimpleResult.
        HttpRequest req = HttpRequest.post(ApiUrls.getLikeUrl()).addQuery("episode_id", id).setSupportHttps(true);
        Bundle qData = new Bundle(1);
        qData.putInt("episode_id", id);
        WebTasks.fetchAsyncWithFlags(req, SimpleResult.class, callback, RequestCodes.EPISODE_LIKE, qData);
    }

    /**
     * The comment text goes out as a query parameter, and the target id is stored in the bundle
     * under comment_id.
     */
    public static void postComment(int id, String content, ResponseCallback callback) {
        HttpRequest req = HttpRequest.post(ApiUrls.getSendCommentUrl())
                .addQuery("id", id)
                .addQuery("content", content).setSupportHttps(true);

        Bundle qData = new Bundle(2);
        qData.putInt("comment_id", id);
        WebTasks.fetchWithCallbackFlags(req, SimpleResult.class, callback, RequestCodes.SEND_COMMENT, qData);

    }


    public static void requestEpisodes(int id, int episode_id, ResponseCallback callback) {
        HttpRequest req = HttpRequest.post(ApiUrls.getWatchVideoUrl())
                .addQuery("cartoon_id", id).addQuery("episodes_id", episode_id).setSupportHttps(true);
        // Passes null instead of an extras bundle, so the cartoon and episode ids do not travel
        // with the WATCH_VIDEO request code.
        WebTasks.fetchWithCallbackFlags(req, SimpleResult.class, callback, RequestCodes.WATCH_VIDEO, null);
    }
}
