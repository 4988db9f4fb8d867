/*
 * Static request helpers for one work. Each builds an HttpRequest against an ApiUrls endpoint and
 * adds the work or comment id as query parameters. It then hands the request to WebTasks with the
 * class the reply is parsed into, a RequestCodes tag and an optional Bundle of extras. Methods
 * taking callback.ResponseCallback go through fetchAsyncWithFlags, and the others through
 * fetchWithCallbackFlags. getDetailResult rebuilds the request that requestSplitEpisodes sends, so
 * it can read that reply back through WebTasks.getCached.
 */
package app.comic.util;

import android.os.Bundle;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;

import api.ApiUrls;
import api.RequestCodes;

import app.home.model.SimpleResult;
import app.rank2.RiceRankResponse;
import com.sysato.comic.models.ApiCartoonContentAlsoLikesResult;
import com.sysato.comic.models.ApiCommentsList;
import com.sysato.comic.models.ApiDetailForumResult;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.models.PostResult;


/**
 * 获取有关漫画的相关接口
 */
public abstract class CartoonApi {

    /**
     * Fetches the also-likes URL, not a detail URL; the reply is parsed as ApiCartoonContentAlsoLikesResult and tagged
     * ALSO_LIKES.
     */
    public static void requestCartoonDetail(int cartoonId, ResponseCallback callback) {
        HttpRequest builder = HttpRequest.get(ApiUrls.getAlsoLikesUrl())
                .addQuery("cartoon_id", cartoonId)
                .setSupportHttps(true);         // 支持 https 地址

        WebTasks.fetchWithCallbackFlags(builder, ApiCartoonContentAlsoLikesResult.class, callback, RequestCodes.ALSO_LIKES, null);
    }

    /**
     * Asks for page 0 of the detail-comments endpoint with refresh forced, parses the reply as
     * ApiCommentsList and tags it DETAIL_COMMENTS; the work id goes out both as the "id" query and
     * in the extras.
     */
    public static void requestEpisodeList(final int cartoonId, callback.ResponseCallback callback) {
        HttpRequest builder = HttpRequest.get(ApiUrls.getDetailCommentsUrl())
                .addQuery("id", cartoonId)
                .addQuery("page", 0)
                .setRefresh(true)
                .setSupportHttps(true);

        // A one-entry Bundle; the id stored under "detail_id" is handed to WebTasks along with the
        // request.
        Bundle extras = new Bundle(1);
        extras.putInt("detail_id", cartoonId);

        WebTasks.fetchAsyncWithFlags(builder, ApiCommentsList.class, callback, RequestCodes.DETAIL_COMMENTS, extras);
    }

    /**
     * Requests the detail endpoint with split=1 and parses a ComicDetailResult under whatever
     * request code the caller passes. getDetailResult rebuilds this same id and split query to
     * read the cached reply, so a change to these parameters belongs in both methods.
     */
    public static void requestSplitEpisodes(final int cartoonId, final boolean forceRefresh, final int requestCode, ResponseCallback callback) {
        HttpRequest builder = HttpRequest.get(ApiUrls.getDetailUrl())
                .addQuery("id", cartoonId)
                .addQuery("split", 1)
                .setSupportHttps(true);

        // Refresh is set only when asked for; otherwise the builder keeps its default.
        if (forceRefresh) {
            builder.setRefresh(true);
        }

        Bundle extras = new Bundle(1);
        extras.putInt("detail_id", cartoonId);

        WebTasks.fetchWithCallbackFlags(builder, com.sysato.comic.models.ComicDetailResult.class, callback, requestCode, extras);
    }

    /**
     * The work's detail as the last split request for it answered, while that answer is cached;
     * null otherwise, or when the cache holds another work.
     */
    public static ComicDetailResult getDetailResult(int cartoonId) {
        // Same URL and query as requestSplitEpisodes, minus the refresh flag, so the lookup
        // targets that method's request.
        HttpRequest builder = HttpRequest.get(ApiUrls.getDetailUrl())
                .addQuery("id", cartoonId)
                .addQuery("split", 1)
                .setSupportHttps(true);
        Object cached = WebTasks.getCached(builder, ComicDetailResult.class);
        // getCached returns Object; the instanceof test turns a miss (null) or a value of another
        // type into null.
        ComicDetailResult result = cached instanceof ComicDetailResult ? (ComicDetailResult) cached : null;
        // The id check rejects a cached body for a different work: asking for 12 while the cached
        // data.id is 34 returns null, as does a reply with no data.
        return result != null && result.data != null && result.data.id == cartoonId ? result : null;
    }

    /**
     * Fetches the circle endpoint for the work as ApiDetailForumResult, with request code -1 and
     * no extras.
     */
    public static void requestCartoonComments(int cartoonId, ResponseCallback callback) {
        HttpRequest builder = HttpRequest.get(ApiUrls.getCircleUrl())
                .addQuery("id", cartoonId)
                .setSupportHttps(true);

        WebTasks.fetchWithCallbackFlags(builder, ApiDetailForumResult.class, callback, -1, null);
    }

    /**
     * Fetches the sort-by-type endpoint for a work and type as RiceRankResponse, tagged
     * SORT_BY_TYPE; both values are repeated in the extras.
     */
    public static void requestCartoonTypeInfo(int cartoonId, int type, callback.ResponseCallback callback) {
        HttpRequest builder = HttpRequest.get(ApiUrls.getSortByTypeUrl())
                .addQuery("cartoon_id", cartoonId)
                .addQuery("type", type);

        Bundle extras = new Bundle(2);
        extras.putInt("cartoon_id", cartoonId);
        extras.putInt("type", type);

        WebTasks.fetchAsyncWithFlags(builder, RiceRankResponse.class, callback, RequestCodes.SORT_BY_TYPE, extras);
    }

    /**
     * Posts to the like endpoint for the work and parses the reply as a SimpleResult tagged LIKE.
     */
    public static void requestCartoonChapters(int cartoonId, callback.ResponseCallback callback) {
        HttpRequest builder = HttpRequest.post(ApiUrls.getLikeUrl())
                .addQuery("cartoon_id", cartoonId)
                .setSupportHttps(true);

        Bundle extras = new Bundle(1);
        extras.putInt("cartoon_id", cartoonId);

        WebTasks.fetchAsyncWithFlags(builder, SimpleResult.class, callback, RequestCodes.LIKE, extras);
    }

    /**
     * Sends the comment text with the target id to the send-comment endpoint, parsed as PostResult
     * and tagged SEND_COMMENT.
     */
    public static void postComment(final int commentId, final String content, ResponseCallback callback) {
        HttpRequest builder = HttpRequest.post(ApiUrls.getSendCommentUrl())
                .addQuery("id", commentId)
                .addQuery("content", content)
                .setSupportHttps(true);

        Bundle extras = new Bundle(2);
        extras.putInt("comment_id", commentId);

        WebTasks.fetchWithCallbackFlags(builder, PostResult.class, callback, RequestCodes.SEND_COMMENT, extras);
    }

    /**
     * Posts an ad event with the work id, vendor and type; it passes a null callback and request
     * code 0, so the caller gets no reply from this method.
     */
    public static void reportCartoonView(int cartoonId, String vendor, String type) {
        HttpRequest builder = HttpRequest.post(ApiUrls.getAdEventUrl())
                .addQuery("cartoon_id", cartoonId)
                .addQuery("vendor", vendor)
                .addQuery("type", type)
                .setSupportHttps(true);

        WebTasks.fetchWithCallbackFlags(builder, SimpleResult.class, null, 0, null);
    }
}
