package analytics;

import android.os.Bundle;

/** An episode bought or unlocked: the request type, the episode and the server's message. */
public class BuyEpisodeSuccessEvent {
    public int type;
    public int episodeId;
    public int episodeIndex;
    public String message;
    public Bundle extras;

    public static BuyEpisodeSuccessEvent create(int type, int episodeId, int episodeIndex, String message, Bundle extras) {
        BuyEpisodeSuccessEvent event = new BuyEpisodeSuccessEvent();
        event.type = type;
        event.episodeId = episodeId;
        event.episodeIndex = episodeIndex;
        event.message = message;
        event.extras = extras;
        return event;
    }
}
