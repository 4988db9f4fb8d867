/*
 * Callback reporting a chosen episode and whether it is for download.
 */
package app.comic;

import com.sysato.comic.models.ComicDetailEpisodesResult;

public interface EpisodeSelectListener {
    void onEpisodeSelected(ComicDetailEpisodesResult.Episode episode,boolean isDownloadEpisode);
}
