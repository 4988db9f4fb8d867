/*
 * Contract for attaching and detaching callbacks keyed by episode and show-content result events.
 */
package comic.detail.callbacks;

import analytics.EpisodeEvent;
import analytics.ShowContentResultEvent;

public interface DownloadCallbacks {
    void attachCallback(EpisodeEvent episodeEvent);

    void detachCallback(ShowContentResultEvent showContentResultEvent);
}
