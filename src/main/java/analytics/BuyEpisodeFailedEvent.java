package analytics;

import android.os.Bundle;

/** A failed purchase: the request type, the episode, the server's error code and message. */
public class BuyEpisodeFailedEvent {
    public int type;
    public int episodeId;
    public int episodeIndex;
    public int errorCode;
    public String message;
    public Bundle extras;

    public static BuyEpisodeFailedEvent create(int type, int episodeId, int episodeIndex, int errorCode, String message, Bundle extras) {
        BuyEpisodeFailedEvent event = new BuyEpisodeFailedEvent();
        event.type = type;
        event.episodeId = episodeId;
        event.episodeIndex = episodeIndex;
        event.errorCode = errorCode;
        event.message = message;
        event.extras = extras;
        return event;
    }

    /** The error code, under the name the Kotlin screens read. */
    public int getCode() {
        return errorCode;
    }
}
