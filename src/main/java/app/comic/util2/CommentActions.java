/*
 * Builds HTTPS requests to the comment delete and comment like endpoints and hands them to
 * WebTasks with a SimpleResult response type, a request code and a Bundle of ids. The callback
 * variants and the Async variants build identical requests and differ only in the WebTasks method
 * they call.
 */
package app.comic.util2;

import android.os.Bundle;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;

import api.ApiUrls;
import api.RequestCodes;
import app.home.model.SimpleResult;

/**
 * Each action has two forms. One takes a callback.ResponseCallback, and one takes a
 * com.bravovio.web.ResponseCallback, which UnfinishedRequestQueue uses.
 * The attached Bundle carries the ids back to the callback.
 */
public abstract class CommentActions {
    /**
     * Sends type and id as query parameters; commentPosition travels only in the Bundle, under
     * "comment_delete_pos", and is not sent to the server.
     */
    public static void deleteComment(int type, int commentId, callback.ResponseCallback callback, int commentPosition) {
        HttpRequest request = HttpRequest.create(ApiUrls.getDeleteCommentUrl())
                .addQuery("type", type)
                .addQuery("id", commentId)
                .setSupportHttps(true);

        Bundle attachment = new Bundle();
        attachment.putInt("type", type);
        attachment.putInt("comment_id", commentId);
        attachment.putInt("comment_delete_pos", commentPosition);

        WebTasks.fetchAsyncWithFlags(request, SimpleResult.class, callback, RequestCodes.DELETE_COMMENT, attachment);
    }

    /**
     * Same request and Bundle as deleteComment; UnfinishedRequestQueue calls it with -1 as the
     * position.
     */
    public static void deleteCommentAsync(int type, int commentId, ResponseCallback callback, int commentPosition) {
        HttpRequest request = HttpRequest.create(ApiUrls.getDeleteCommentUrl())
                .addQuery("type", type)
                .addQuery("id", commentId)
                .setSupportHttps(true);

        Bundle attachment = new Bundle();
        attachment.putInt("type", type);
        attachment.putInt("comment_id", commentId);
        attachment.putInt("comment_delete_pos", commentPosition);

        WebTasks.fetchWithCallbackFlags(request, SimpleResult.class, callback, RequestCodes.DELETE_COMMENT, attachment);
    }

    /**
     * Type 1 sends the id as comment_id, type 2 as reply_id, and any other type sends neither. For
     * example upvoteComment(2, 55, cb, 0) queries type=2 and reply_id=55, and its Bundle holds
     * type and comment_id but no upvote_pos.
     */
    public static void upvoteComment(int type, int commentId, callback.ResponseCallback callback, int pageIndex) {
        HttpRequest request = HttpRequest.create(ApiUrls.getCommentLikeUrl())
                .addQuery("type", type)
                .setSupportHttps(true);

        if (type == 1) {
            request.addQuery("comment_id", commentId);
        } else if (type == 2) {
            request.addQuery("reply_id", commentId);
        }

        // Sized for the at most three keys put below.
        Bundle extra = new Bundle(3);
        extra.putInt("type", type);
        extra.putInt("comment_id", commentId);

        // A zero or negative page index, such as the -1 the queue passes, leaves upvote_pos out.
        if (pageIndex > 0) {
            extra.putInt("upvote_pos", pageIndex);
        }

        WebTasks.fetchAsyncWithFlags(request, SimpleResult.class, callback, RequestCodes.UPVOTE_COMMENT, extra);
    }

    /**
     * Mirrors upvoteComment, using the com.bravovio.web callback type.
     */
    public static void upvoteCommentAsync(int type, int commentId, ResponseCallback callback, int pageIndex) {
        HttpRequest request = HttpRequest.create(ApiUrls.getCommentLikeUrl())
                .addQuery("type", type)
                .setSupportHttps(true);

        if (type == 1) {
            request.addQuery("comment_id", commentId);
        } else if (type == 2) {
            request.addQuery("reply_id", commentId);
        }

        Bundle extra = new Bundle(3);
        extra.putInt("type", type);
        extra.putInt("comment_id", commentId);

        if (pageIndex > 0) {
            extra.putInt("upvote_pos", pageIndex);
        }

        WebTasks.fetchWithCallbackFlags(request, SimpleResult.class, callback, RequestCodes.UPVOTE_COMMENT, extra);
    }
}
