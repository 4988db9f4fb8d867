package com.sysato.comic.logics.api;

import android.os.Bundle;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.ServiceError;
import com.bravovio.web.WebResponse;
import com.bravovio.web.WebTasks;
import com.sysato.comic.models.OtherMessageUnReadResult;
import com.sysato.comic.models.PostResult;
import com.sysato.comic.models.comment.ApiCommentDetail;
import com.sysato.comic.models.coupon.CouponDetailResult;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import api.ApiUrls;
import api.RequestCodes;
import app.api2.CommentApi;
import app.auth.AppConfig;
import callback.ResponseCallback;

/**
 * Requests of the older screens whose answers are posted on the screen's own event bus.
 */
public final class ComicApi {
    private ComicApi() {
    }

    /**
     * The number of replies (type 1) or likes (type 2) the reader got after the one with the given
     * id; the OtherMessageUnReadResult carries the type in its params.
     */
    public static void getUnreadFeedCount(final EventBus eventBus, int type, int id) {
        Bundle extras = new Bundle();
        extras.putInt("type", type);
        WebTasks.fetchAsyncWithBundle(
                HttpRequest.create(ApiUrls.getFeedsUnreadUrl()).addQuery("access_token", AppConfig.accessToken).addQuery("type", type).addQuery("id", id).setRefresh(true),
                OtherMessageUnReadResult.class,
                postingTo(eventBus),
                extras);
    }

    /** The works that give read coupons, with the reader's coupons for each (a CouponDetailResult). */
    public static void getReadCouponList(EventBus eventBus) {
        WebTasks.fetchAsyncWithFlags(
                HttpRequest.create(RequestCodes.getApiBaseUrl() + "readCoupon/getReadCouponList").addQuery("access_token", AppConfig.accessToken).setRefresh(true),
                CouponDetailResult.class, postingTo(eventBus), RequestCodes.GET_READ_COUPON_LIST, null);
    }

    /** Asks for the work's read coupons; the PostResult carries the work's id as its "cartoon_id" param. */
    public static void obtainReadCoupon(int comicId, EventBus eventBus) {
        Bundle extras = new Bundle();
        extras.putInt("cartoon_id", comicId);
        WebTasks.fetchAsyncWithFlags(
                HttpRequest.create(RequestCodes.getApiBaseUrl() + "readCoupon/receiveReadCoupon").addQuery("access_token", AppConfig.accessToken).addQuery("cartoon_id", comicId).setRefresh(true),
                PostResult.class, postingTo(eventBus), RequestCodes.OBTAIN_READ_COUPON, extras);
    }

    /**
     * One page of a comment's thread (the comment, then its replies) for the comment detail page:
     * a WebResponse whose data is the page's rows, with more to come while a page brings rows; a
     * failed request posts a ServiceError under listCommentRequest.
     */
    public static void loadCommentDetail(final int commentId, int page, final EventBus eventBus) {
        HttpRequest request = HttpRequest.get(ApiUrls.getCommentReplyUrl()).addQuery("comment_id", commentId)
                .addQuery("page", page).setRefresh(true);
        WebTasks.fetchWithCallbackFlags(request, ApiCommentDetail.class, new com.bravovio.web.ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {
                ApiCommentDetail detail = response.result instanceof ApiCommentDetail ? (ApiCommentDetail) response.result : null;
                if (detail == null || !"success".equals(detail.status) || detail.data == null) {
                    eventBus.post(new ServiceError(RequestCodes.listCommentRequest, response.extras));
                    return;
                }
                ArrayList<ApiCommentDetail.CommentItem> rows = new ArrayList<>(Arrays.asList(detail.data));
                eventBus.post(new WebResponse(response.code, response.extras, !rows.isEmpty(), rows.size(), null, rows));
            }
        }, RequestCodes.listCommentRequest, null);
    }

    public static void loadMoreCommentDetail(int commentId, int page, EventBus eventBus) {
        loadCommentDetail(commentId, page, eventBus);
    }

    /** A reply to the comment itself (its RequestResult comes under postCommentRequest). */
    public static void replyComment(int commentId, String content, EventBus eventBus) {
        CommentApi.postCommentReply(commentId, content, postingTo(eventBus));
    }

    /** A reply to a reply of the thread; the row replied to comes back as the result's "reply_pos". */
    public static void replyToUser(int replyId, int userId, String content, EventBus eventBus, int replyPosition) {
        CommentApi.postReply(replyId, userId, content, postingTo(eventBus), replyPosition);
    }

    /** Posts each answer, or the ServiceError of a failed request, on the screen's event bus. */
    private static ResponseCallback postingTo(final EventBus eventBus) {
        return new ResponseCallback() {
            @Override
            public void onResult(Object result) {
                if (result != null) {
                    eventBus.post(result);
                }
            }
        };
    }
}
