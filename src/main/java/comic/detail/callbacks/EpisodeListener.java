/*
 * Contract for being handed an episode along with a purchase-success event, and for removing the
 * listener on a purchase-failure event.
 */
package comic.detail.callbacks;

import analytics.BuyEpisodeFailedEvent;
import analytics.BuyEpisodeSuccessEvent;

import com.sysato.comic.models.ComicDetailEpisodesResult;

public interface EpisodeListener {
    void notifyEpisode(BuyEpisodeSuccessEvent buyEpisodeSuccessEvent, ComicDetailEpisodesResult.Episode episode);

    void removeListener(BuyEpisodeFailedEvent buyEpisodeFailedEvent);
}
