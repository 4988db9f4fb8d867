/*
 * A plain holder: create stores its four arguments in the public fields as given, with no checks,
 * so message and extras may be null.
 */
package analytics;

import android.os.Bundle;

/** The outcome shown for an episode: 0 readable, 1 unlocked, 2 bought automatically. */
public class ShowContentResultEvent {
    public int type;
    public int episodeId;
    public String message;
    public Bundle extras;

    public static ShowContentResultEvent create(int type, int episodeId, String message, Bundle extras) {
        ShowContentResultEvent event = new ShowContentResultEvent();
        event.type = type;
        event.episodeId = episodeId;
        event.message = message;
        event.extras = extras;
        return event;
    }
}
