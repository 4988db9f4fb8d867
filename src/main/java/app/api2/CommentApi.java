/*
 * Builds the comment, vote, like, episode picture and recommendation requests and hands each to
 * WebTasks. Two dispatch styles are used: the methods that take callback.ResponseCallback call
 * fetchAsyncWithFlags, and the others call one of the fetchWithCallback variants. Where a bundle
 * is built, it copies an id from the request, such as episode_id, comment_id, reply_id or
 * detail_id, and travels with a RequestCodes value. Several methods share a URL and result class
 * and differ only in the query keys they send.
 */
package app.api2;

import android.os.Bundle;

import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.models.PostResult;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;

import app.home.model.ComicPicturesResult;
import app.home.model.EpisodeCommentResult;
import app.home.model.PopupResult;
import app.home.model.SimpleResult;
import app.home.model.RecommendListResult;
import app.home.model.TagListResult;
import model.CommentModel;
import api.ApiUrls;
import api.RequestCodes;

public abstract class CommentApi {
    /**
     * loadUserProfile, loadCommentDetail and loadPostDetail all POST to the same URL and parse
     * SimpleResult; they differ only in the single id key they send: user_id, post_comment_id or
     * post_id.
     */
    public static void loadUserProfile(int userId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.post(ApiUrls.getAddBlackListUrl())
            .addQuery("user_id", userId).setSupportHttps(true);
        WebTasks.fetchWithCallback(request, SimpleResult.class, callback);
    }

    public static void loadCommentDetail(int commentId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.post(ApiUrls.getAddBlackListUrl())
            .addQuery("post_comment_id", commentId).setSupportHttps(true);
        WebTasks.fetchWithCallback(request, SimpleResult.class, callback);
    }

    public static void loadPostDetail(int postId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.post(ApiUrls.getAddBlackListUrl())
            .addQuery("post_id", postId).setSupportHttps(true);
        WebTasks.fetchWithCallback(request, SimpleResult.class, callback);
    }

    public static void loadEpisodeImages(int episodeId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(ApiUrls.getInsertPictureUrl())
            .addQuery("episode_id", episodeId)
            .setSupportHttps(true);
        // The bundle is null, so only INSERT_PICTURE accompanies this request.
        WebTasks.fetchWithCallbackFlags(request, PopupResult.class, callback,
                RequestCodes.INSERT_PICTURE, null);
    }

    public static void loadEpisodeWatch(int episodeId, String widthScreenSizes,
            ResponseCallback callback) {
        // The widthScreenSizes argument is sent under the query key language, and type is fixed to
        // watch.
        HttpRequest request = HttpRequest.get(ApiUrls.getPicturesUrl())
            .addQuery("episode_id", episodeId)
            .addQuery("type", "watch")
            .addQuery("language", widthScreenSizes)
            .setSupportHttps(true);
        Bundle bundle = new Bundle(1);
        bundle.putInt("episode_id", episodeId);

        WebTasks.fetchWithCallbackFlags(request, ComicPicturesResult.class, callback,
                RequestCodes.PICTURES, bundle);
    }

    public static void loadEpisodeLanguage(int episodeId, String widthScreenSizes,
            ResponseCallback callback) {
        // Same result class, request code PICTURES and episode_id bundle as loadEpisodeWatch, but
        // a different URL and no type parameter, so the request code and bundle are identical for
        // the two requests.
        HttpRequest request = HttpRequest.get(ApiUrls.getPreviewUrl())
            .addQuery("episode_id", episodeId)
            .addQuery("language", widthScreenSizes)
            .setSupportHttps(true);
        Bundle bundle = new Bundle(1);
        bundle.putInt("episode_id", episodeId);

        WebTasks.fetchWithCallbackFlags(request, ComicPicturesResult.class, callback,
                RequestCodes.PICTURES, bundle);
    }

    public static void loadCartoonWatch(int cartoonId, ResponseCallback callback) {
        // from is fixed to watch_comic; FictionApi.loadFictionWatch and loadFictionDetail send
        // watch_fiction to the same URL.
        HttpRequest request = HttpRequest.get(ApiUrls.getRecommendUrl())
            .addQuery("cartoon_id", cartoonId)
            .addQuery("from", "watch_comic")
            .setSupportHttps(true);
        WebTasks.fetchWithCallbackFlags(request, RecommendListResult.class, callback,
                RequestCodes.RECOMMEND, null);
    }

    public static void loadComicDetail(int comicId, boolean refresh, int requestCode,
            ResponseCallback callback) {
        // split is always sent as 1. The caller chooses requestCode, so one detail request can be
        // dispatched under different codes.
        HttpRequest request = HttpRequest.get(ApiUrls.getDetailUrl())
            .addQuery("id", comicId)
            .addQuery("split", 1).setSupportHttps(true);
        // Passing refresh as false leaves the request's default refresh setting untouched; only
        // true changes it.
        if (refresh) {
            request.setRefresh(true);
        }
        // The comic id goes into the bundle as detail_id, the same key loadEpisodePages uses for
        // an episode id.
        Bundle bundle = new Bundle(1);
        bundle.putInt("detail_id", comicId);
        WebTasks.fetchWithCallbackFlags(request, ComicDetailResult.class, callback,
                requestCode, bundle);
    }

    public static void loadEpisodePages(String order, int episodeId, int pageNumber,
            ResponseCallback callback) {
        // page is always 0, while pageNumber carries the caller's value under page_number; for
        // example, pageNumber 3 sends page_number=3 and page=0.
        HttpRequest request = HttpRequest.get(ApiUrls.getCommentsUrl())
            .addQuery("episode_id", episodeId)
            .addQuery("order", order)
            .addQuery("page_number", pageNumber)
            .addQuery("page", 0)
            .setSupportHttps(true);

        Bundle args = new Bundle(1);
        args.putInt("detail_id", episodeId);
        WebTasks.fetchWithCallbackFlags(request, EpisodeCommentResult.class, callback,
                RequestCodes.COMMENTS, args);
    }

    public static void loadEpisodeVote(int type, int episodeId, ResponseCallback callback) {
        // No setSupportHttps call here, unlike most requests in this class, and the bundle goes to
        // fetchWithCallbackBundle without a request code.
        HttpRequest request = HttpRequest.get(ApiUrls.getSupportLanguagesUrl())
            .addQuery("type", type)
            .addQuery("episode_id", episodeId);

        Bundle args = new Bundle(1);
        args.putInt("episode_id", episodeId);
        WebTasks.fetchWithCallbackBundle(request, TagListResult.class, callback, args);
    }

    /**
     * @param type      1: comment, 2: reply
     */
    public static void postCommentVote(int type, int commentId, callback.ResponseCallback callback,
                                       int upVotePosition) {
        HttpRequest request = HttpRequest.post(ApiUrls.getCommentLikeUrl())
            .addQuery("type", type).setSupportHttps(true);
        // Type 1 sends the id as comment_id and type 2 as reply_id; any other type sends only type
        // with no id at all.
        if (type == 1) {
            request.addQuery("comment_id", commentId);
        } else if (type == 2) {
            request.addQuery("reply_id", commentId);
        }
        Bundle args = new Bundle(3);
        args.putInt("type", type);
        // The bundle always stores the id under comment_id, even for a reply with type 2, so the
        // bundle key does not follow the query key; the type stored beside it tells which it was.
        args.putInt("comment_id", commentId);
        // upvote_pos is added only for a positive position: upVotePosition 3 stores 3, while 0 or
        // a negative value leaves the key absent.
        if (upVotePosition > 0) {
            args.putInt("upvote_pos", upVotePosition);
        }
        WebTasks.fetchAsyncWithFlags(request, SimpleResult.class, callback, RequestCodes.COMMENT_LIKE, args);
    }

    public static void postEpisodeLike(int episodeId, callback.ResponseCallback callback) {
        // This is the same request, code and episode_id bundle that FictionApi.loadFictionEpisode
        // builds.
        HttpRequest request = HttpRequest.post(ApiUrls.getLikeUrl()).addQuery("episode_id", episodeId)
            .setSupportHttps(true);
        Bundle bundle = new Bundle(1);
        bundle.putInt("episode_id", episodeId);
        WebTasks.fetchAsyncWithFlags(request, SimpleResult.class, callback, RequestCodes.EPISODE_LIKE, bundle);
    }

    /**
     * One page of a comment's thread, the comment first and then its replies; the bundle carries
     * comment_id.
     */
    public static void listComments(int commentId, int page, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(ApiUrls.getCommentReplyUrl())
            .addQuery("comment_id", commentId)
            .addQuery("page", page)
            .setSupportHttps(true);
        // Refresh is set for every page here, unlike ChannelApi.loadChannelPage, which sets it
        // only for page 1.
        request.setRefresh(true);
        Bundle args = new Bundle(1);
        args.putInt("comment_id", commentId);
        WebTasks.fetchWithCallbackFlags(request, CommentModel.class, callback,
                RequestCodes.listCommentRequest, args);
    }

    /**
     * A reply to the comment; the result goes out on the event bus under postCommentRequest.
     */
    public static void postCommentReply(int commentId, String content, callback.ResponseCallback callback) {
        // content is sent as a query parameter exactly as passed, with no length or empty check in
        // this method.
        HttpRequest request = HttpRequest.post(ApiUrls.getReplyToCommentUrl())
            .addQuery("comment_id", commentId)
            .addQuery("content", content)
            .setSupportHttps(true);
        Bundle args = new Bundle(1);
        args.putInt("comment_id", commentId);
        WebTasks.fetchAsyncWithFlags(request, SimpleResult.class, callback, RequestCodes.postCommentRequest, args);
    }

    /**
     * A reply to a reply; replyPosition (the row replied to) comes back in the bundle as reply_pos.
     */
    public static void postReply(int replyId, int targetUserId, String content,
                                 callback.ResponseCallback callback, int replyPosition) {
        // Uses the same URL as postCommentReply but sends reply_id and to_user_id instead of
        // comment_id. Unlike upvote_pos in postCommentVote, reply_pos is stored even when
        // replyPosition is zero.
        HttpRequest request = HttpRequest.post(ApiUrls.getReplyToCommentUrl())
            .addQuery("reply_id", replyId)
            .addQuery("to_user_id", targetUserId)
            .addQuery("content", content)
            .setSupportHttps(true);
        Bundle args = new Bundle(2);
        args.putInt("reply_id", replyId);
        args.putInt("reply_pos", replyPosition);
        WebTasks.fetchAsyncWithFlags(request, SimpleResult.class, callback, RequestCodes.postReplyRequest, args);
    }

    /**
     * A comment on an episode of a comic; the reply comes back to callback under POST_COMMENT.
     */
    public static void postEpisodeComment(int cartoonId, int episodeId, String content, ResponseCallback callback) {
        HttpRequest request = HttpRequest.post(ApiUrls.getSendCommentUrl())
            .addQuery("id", cartoonId)
            .addQuery("episode_id", episodeId)
            .addQuery("content", content)
            .setSupportHttps(true);
        WebTasks.fetchWithCallbackFlags(request, PostResult.class, callback, RequestCodes.POST_COMMENT, null);
    }

    /**
     * A comment on a related item (a post or a video), under POST_COMMENT as well.
     */
    public static void postRelatedComment(int relatedId, String content, ResponseCallback callback) {
        HttpRequest request = HttpRequest.post(ApiUrls.getSendCommentUrl())
            .addQuery("related_id", relatedId)
            .addQuery("content", content)
            .setSupportHttps(true);
        WebTasks.fetchWithCallbackFlags(request, PostResult.class, callback, RequestCodes.POST_COMMENT, null);
    }

    public static void postComment(int commentId, int episodeId, String commentText,
                                   ResponseCallback callback) {
        // commentId is sent under id, the key postEpisodeComment uses for a cartoon id, and is
        // stored in the bundle as comment_id; this method parses SimpleResult under SEND_COMMENT,
        // not PostResult under POST_COMMENT.
        HttpRequest request = HttpRequest.post(ApiUrls.getSendCommentUrl())
            .addQuery("id", commentId)
            .addQuery("episode_id", episodeId)
            .addQuery("content", commentText)
            .setSupportHttps(true);

        Bundle args = new Bundle(2);
        args.putInt("comment_id", commentId);
        WebTasks.fetchWithCallbackFlags(request, SimpleResult.class, callback, RequestCodes.SEND_COMMENT, args);
    }

    public static void reportAdClick(int adId) {
        // Passes null for both the result class and the callback; the ad id goes under the key
        // ad_item_ad.
        HttpRequest request = HttpRequest.post("https://api.example/api/insertpicturead/click")
            .addQuery("ad_item_ad", adId);
        WebTasks.fetchWithCallback(request, null, null);
    }

    public static void reportAdShow(int adId) {
        // Same shape as reportAdClick, sent to the show endpoint instead of the click endpoint.
        HttpRequest request = HttpRequest.post("https://api.example/api/insertpicturead/show")
            .addQuery("ad_item_ad", adId);
        WebTasks.fetchWithCallback(request, null, null);
    }
}
