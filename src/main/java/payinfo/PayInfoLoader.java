package payinfo;

import api.ApiUrls;
import app.home.model.LikeStatusResult;
import app.home.model.SimpleResult;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;

/**
 * The play side of an episode: the stream of an audio episode the user may play, and the seconds
 * an episode was played, which the watch-time mission counts.
 */
public final class PayInfoLoader {
    private PayInfoLoader() {
    }

    /** Loads the stream of an audio episode; the answer is a LikeStatusResult whose data is its URL. */
    public static void load(int episodeId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get(ApiUrls.getSoundFictionContentUrl())
                .addQuery("episode_id", episodeId)
                .addQuery("type", "watch");
        WebTasks.fetchWithCallback(request, LikeStatusResult.class, callback);
    }

    /** Reports the seconds an episode of a work of the given content type (4 audio book) was played. */
    public static void reportPlayDuration(int cartoonId, int episodeId, int type, int seconds) {
        HttpRequest request = HttpRequest.post(ApiUrls.getWatchTimeUrl())
                .addQuery("cartoon_id", cartoonId)
                .addQuery("episode_id", episodeId)
                .addQuery("type", type)
                .addQuery("duration", seconds);
        WebTasks.fetchAsync(request, SimpleResult.class, null);
    }
}
