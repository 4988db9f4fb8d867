package episodes;

import com.sysato.comic.models.ComicDetailEpisodesResult;

import java.util.ArrayList;

/**
 * Receives a range of episodes that EpisodeCache found in memory or fetched.
 */
public interface EpisodeListCallback {
    void onEpisodesLoaded(int start, int count, ArrayList<ComicDetailEpisodesResult.Episode> episodes);

    void onEpisodesError(int start, int count);
}
