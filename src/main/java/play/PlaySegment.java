package play;

import com.bravovio.script.ScriptResult;

/** One playable piece of an episode that a play script gave: its urls and their format. */
public class PlaySegment {
    public final String[] urls;
    public final String format;

    public PlaySegment(ScriptResult result) {
        urls = result.urls;
        format = result.suffix;
    }
}
