/*
 * A plain holder: create copies its four arguments into the public fields without checks, so
 * content may be null and extras is the Bundle the caller passed.
 */
package analytics;

import android.os.Bundle;

import purchase.BuyEpisodeInfoResult;

/** The buy options of an episode (type 0), or their absence (type 1). */
public class EpisodeEvent {
    public int type;
    public int episodeId;
    public BuyEpisodeInfoResult.BuyEpisodeInfo content;
    public Bundle extras;

    public static EpisodeEvent create(int type, int episodeId, BuyEpisodeInfoResult.BuyEpisodeInfo content, Bundle extras) {
        EpisodeEvent event = new EpisodeEvent();
        event.type = type;
        event.episodeId = episodeId;
        event.content = content;
        event.extras = extras;
        return event;
    }
}
