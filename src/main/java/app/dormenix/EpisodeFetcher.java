/*
 * Builds the episode-list request for one title, with sort order 1 and HTTPS enabled. It then
 * either hands the request to WebTasks with a callback or runs it synchronously and returns the
 * parsed ComicDetailEpisodesResult. Both paths send a zero-based index that is one below the page
 * number they are given.
 */
package app.dormenix;

import android.os.Bundle;

import api.ApiUrls;
import api.RequestCodes;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;

public abstract class EpisodeFetcher {

    /**
     * The Bundle keeps countForPage unshifted, so for countForPage 1 the query sends index 0 while
     * detail_episodes_index holds 1.
     */
    public static void requestEpisodes(int id, ResponseCallback listener,
                                       int countForPage, int pageSize) {
        HttpRequest request = HttpRequest.create(ApiUrls.getEpisodesUrl())
                .addQuery("id", id).addQuery("index", countForPage - 1)
                .addQuery("order", 1).addQuery("limit", pageSize)
                .setSupportHttps(true);
        request.setRefresh(true);
        Bundle args = new Bundle(3);
        args.putInt("detail_id", id);
        args.putInt("detail_episodes_index", countForPage);
        args.putInt("detail_episodes_limit", pageSize);
        WebTasks.fetchWithCallbackFlags(request, ComicDetailEpisodesResult.class,
                listener, RequestCodes.DETAIL_EPISODES, args);
    }

    /**
     * Blocks until fetchSync returns, then casts whatever it yields to the result type.
     */
    public static ComicDetailEpisodesResult fetchEpisodes(int id, int index, int size) {

        HttpRequest request = HttpRequest.create(ApiUrls.getEpisodesUrl())
                .addQuery("id", id).addQuery("index", index - 1)
                .addQuery("order", 1).addQuery("limit", size)
                .setSupportHttps(true);
        request.setRefresh(true);
        return (ComicDetailEpisodesResult)
                WebTasks.fetchSync(request, ComicDetailEpisodesResult.class);
    }
}
