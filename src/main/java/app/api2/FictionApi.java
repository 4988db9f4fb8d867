/*
 * Builds requests for book episode content and preview, recommendations, detail, comments, comment
 * votes and episode likes. Each method adds its query parameters, optionally fills a bundle with
 * the id it asked for, and hands the request to WebTasks with a result class and a RequestCodes
 * value. Several methods repeat request shapes from CommentApi and EpisodeApi, changing only the
 * result class, request code or from value.
 */
package app.api2;

import android.os.Bundle;

import com.sysato.comic.models.ComicDetailResult;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;

import app.home.model.EpisodeCommentResult;
import app.home.model.SimpleResult;
import app.home.model.RecommendListResult;
import app.home.model.TextResult;
import app.home.model.RecommendListResult2;
import api.ApiUrls;
import api.RequestCodes;

public abstract class FictionApi {
    public static void loadBookWatch(int episodeOfmBook, String widthScreenSizes,
            ResponseCallback callback) {
        // Parses the watch content as net.valvovik.FileUploadResult, the same class
        // EpisodeApi.getDownloadEpisode uses for the download type from this URL.
        HttpRequest request = HttpRequest.get(ApiUrls.getContentUrl())
            .addQuery("episode_id", episodeOfmBook)
            .addQuery("language", widthScreenSizes)
            .addQuery("type", "watch")
            .setSupportHttps(true);
        Bundle args = new Bundle(1);
        args.putInt("book_episode_id", episodeOfmBook);
        WebTasks.fetchWithCallbackFlags(request, net.valvovik.FileUploadResult.class, callback,
                RequestCodes.FICTION_CONTENT, args);
    }

    public static void loadBookEpisode(int episodeOfmBook, String widthScreenSizes,
            ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(ApiUrls.getFictionPreviewUrl())
            .addQuery("episode_id", episodeOfmBook)
            .addQuery("language", widthScreenSizes)
            .setSupportHttps(true);
        Bundle bundle = new Bundle(1);
        bundle.putInt("book_episode_id", episodeOfmBook);
        // loadBookWatch and loadBookEpisode both use FICTION_CONTENT with a book_episode_id bundle
        // but parse different classes, FileUploadResult there and TextResult here, so one request
        // code carries two result types.
        WebTasks.fetchWithCallbackFlags(request, TextResult.class, callback,
                RequestCodes.FICTION_CONTENT, bundle);
    }

    public static void loadFictionWatch(int cartoonId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(ApiUrls.getRecommendUrl())
            .addQuery("cartoon_id", cartoonId)
            .addQuery("from", "watch_fiction")
            .setSupportHttps(true);
        // loadFictionWatch and loadFictionDetail send identical queries. Only the result class and
        // code differ: RecommendListResult2 under FICTION_RECOMMEND here, and RecommendListResult
        // under RECOMMEND there, the code CommentApi.loadCartoonWatch also uses.
        WebTasks.fetchWithCallbackFlags(request, RecommendListResult2.class, callback,
                RequestCodes.FICTION_RECOMMEND, null);
    }

    public static void loadFictionDetail(int cartoonId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(ApiUrls.getRecommendUrl())
            .addQuery("cartoon_id", cartoonId)
            .addQuery("from", "watch_fiction")
            .setSupportHttps(true);
        WebTasks.fetchWithCallbackFlags(request, RecommendListResult.class, callback,
                RequestCodes.RECOMMEND, null);
    }

    public static void loadFictionSplitDetail(int bookId, boolean refresh, int requestCode,
            ResponseCallback callback) {
        // This is the same detail request as EpisodeApi.loadSplitDetail; the caller picks
        // requestCode, and refresh only ever switches the flag on.
        HttpRequest request = HttpRequest.get(ApiUrls.getDetailUrl())
            .addQuery("id", bookId)
            .addQuery("split", 1).setSupportHttps(true);
        if (refresh) {
            request.setRefresh(true);
        }
        Bundle args = new Bundle(1);
        args.putInt("detail_id", bookId);
        WebTasks.fetchWithCallbackFlags(request, ComicDetailResult.class, callback,
                requestCode, args);
    }

    public static void loadFictionPages(String order, int episodeId, int pageNumber,
            ResponseCallback callback) {
        // page stays 0 while pageNumber goes under page_number; for example, pageNumber 2 sends
        // episode_id, order, page_number=2 and page=0, and the bundle keeps the episode id as
        // detail_id.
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

    /**
     * @param type      1: comment, 2: reply
     */
    public static void postFictionComment(int type, int commentId, callback.ResponseCallback callback,
            int upVotePosition) {
        HttpRequest request = HttpRequest.post(ApiUrls.getCommentLikeUrl()).addQuery("type", type)
            .setSupportHttps(true);
        // Type 1 sends comment_id and type 2 sends reply_id; any other type sends neither, while
        // the bundle stores the id under comment_id in every case.
        if (type == 1) {
            request.addQuery("comment_id", commentId);
        } else if (type == 2) {
            request.addQuery("reply_id", commentId);
        }
        Bundle args = new Bundle(3);
        args.putInt("type", type);
        args.putInt("comment_id", commentId);
        // upvote_pos is stored only for positions above 0, so a position of 0 leaves the key out.
        if (upVotePosition > 0) {
            args.putInt("upvote_pos", upVotePosition);
        }
        WebTasks.fetchAsyncWithFlags(request, SimpleResult.class, callback,
                RequestCodes.COMMENT_LIKE, args);
    }

    public static void loadFictionEpisode(int episodeId, callback.ResponseCallback callback) {
        // POSTs episode_id to the like URL under EPISODE_LIKE with an episode_id bundle, the same
        // request CommentApi.postEpisodeLike builds.
        HttpRequest request = HttpRequest.post(ApiUrls.getLikeUrl())
            .addQuery("episode_id", episodeId)
            .setSupportHttps(true);
        Bundle bundle = new Bundle(1);
        bundle.putInt("episode_id", episodeId);
        WebTasks.fetchAsyncWithFlags(request, SimpleResult.class, callback,
                RequestCodes.EPISODE_LIKE, bundle);
    }
}
