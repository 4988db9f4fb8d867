package channel;

import android.content.Context;

/**
 * The channel this build is distributed through, which the splash hands to AppConfig. A build that
 * names none is on the default channel "sysato".
 */
public final class ChannelHelper {

    private static ChannelHelper instance;

    public String channel = "sysato";

    private ChannelHelper() {
    }

    public static synchronized ChannelHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelHelper();
        }
        return instance;
    }
}
