/*
 * Builds episode content, detail and purchase-info requests. Four of the six methods call
 * WebTasks.fetchSync and return the parsed result directly, so the calling thread waits for the
 * response. loadSplitDetail and loadCartoonInfo instead dispatch asynchronously with a request
 * code and a callback.
 */
package app.api2;

import android.os.Bundle;

import com.sysato.comic.models.ComicDetailResult;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;

import app.home.model.ComicPicturesResult;
import app.home.model.LikeStatusResult;
import app.home.model.TagListResult;
import api.ApiUrls;
import api.RequestCodes;
import purchase.BatchBuyResult;

public abstract class EpisodeApi {

    /**
     * Blocking, signed request for download content, parsed as net.valvovik.FileUploadResult. Do not
     * call it on the main thread.
     */
    public static net.valvovik.FileUploadResult getDownloadEpisode(int episodeId) {
        HttpRequest request = HttpRequest.get(ApiUrls.getContentUrl()).addSignQuery()
            .addQuery("episode_id", episodeId)
            .addQuery("type", "download")
            .setSupportHttps(true);
        Bundle bundle = new Bundle(1);
        bundle.putInt("book_episode_id", episodeId);
        return (net.valvovik.FileUploadResult) WebTasks.fetchSync(request, net.valvovik.FileUploadResult.class);
    }

    public static void loadSplitDetail(int bookId, boolean refresh, int requestCode,
            ResponseCallback callback) {
        // This builds the same request as CommentApi.loadComicDetail and
        // FictionApi.loadFictionSplitDetail: id plus split=1, refresh only when asked, and
        // detail_id in the bundle.
        HttpRequest request = HttpRequest.get(ApiUrls.getDetailUrl())
            .addQuery("id", bookId)
            .addQuery("split", 1).setSupportHttps(true);
        if (refresh) {
            request.setRefresh(true);
        }
        Bundle bundle = new Bundle(1);
        bundle.putInt("detail_id", bookId);
        WebTasks.fetchWithCallbackFlags(request, ComicDetailResult.class, callback,
                requestCode, bundle);
    }

    public static void loadCartoonInfo(int cartoonId, callback.ResponseCallback callback) {
        // Refresh is always set; there is no HTTPS flag and no bundle, so only PAY_INFO
        // accompanies the request.
        HttpRequest request = HttpRequest.get(ApiUrls.getPayInfoUrl());
        request.addQuery("cartoon_id", cartoonId);
        request.setRefresh(true);
        WebTasks.fetchAsyncWithFlags(request, BatchBuyResult.class, callback, RequestCodes.PAY_INFO, null);
    }

    public static ComicPicturesResult getEpisodeDownloadInfo(int episodeId,
            String widthScreenSize) {
        // This is the download counterpart of CommentApi.loadEpisodeWatch: the same URL and keys,
        // but type is download and the result is returned to the caller instead of going to a
        // callback.
        HttpRequest request = HttpRequest.get(ApiUrls.getPicturesUrl())
            .addQuery("episode_id", episodeId)
            .addQuery("type", "download")
            .addQuery("language", widthScreenSize)
            .setSupportHttps(true);
        return (ComicPicturesResult) WebTasks.fetchSync(request, ComicPicturesResult.class);
    }

    public static TagListResult getEpisodeVoteInfo(int type, int episodeId) {
        // Synchronous form of CommentApi.loadEpisodeVote, with the same URL and query keys and no
        // bundle.
        HttpRequest request = HttpRequest.get(ApiUrls.getSupportLanguagesUrl())
            .addQuery("type", type)
            .addQuery("episode_id", episodeId);
        return (TagListResult) WebTasks.fetchSync(request, TagListResult.class);
    }

    public static LikeStatusResult getDownloadInfo(int bookId) {
        // bookId is sent under episode_id with type download, and the response is parsed as
        // LikeStatusResult.
        HttpRequest request = HttpRequest.get(ApiUrls.getSoundFictionContentUrl())
            .addQuery("episode_id", bookId)
            .addQuery("type", "download");

        return (LikeStatusResult) WebTasks.fetchSync(request, LikeStatusResult.class);
    }
}
