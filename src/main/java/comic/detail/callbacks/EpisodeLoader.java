/*
 * Contract for loading a comic's episodes by id with a bundle and a pay-click event. It also opens
 * one episode, with or without a pay-click event. Observers and download listeners are bound to
 * purchase success and failure events.
 */
package comic.detail.callbacks;

import android.os.Bundle;

import analytics.BuyEpisodeFailedEvent;
import analytics.BuyEpisodeSuccessEvent;

import app.episode.pay.PayClickEvent;

import com.sysato.comic.models.ComicDetailEpisodesResult;

public interface EpisodeLoader {
    void addObserver(BuyEpisodeSuccessEvent buyEpisodeSuccessEvent);

    void bindDownloadListener(BuyEpisodeFailedEvent buyEpisodeFailedEvent);

    void loadEpisodes(int id, Bundle bundle, PayClickEvent payClickEvent);

    void openEpisode(ComicDetailEpisodesResult.Episode episode, Bundle bundle);

    void openEpisodeWith(PayClickEvent payClickEvent, ComicDetailEpisodesResult.Episode episode, Bundle bundle);
}
