/* Stand-in for ExoPlayer 2 (not served by the package registry here): where a source's bytes come from; here the context and user agent MediaPlayer loads them with. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory {
    public final Context context;
    public final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, Object listener) {
        this.context = context;
        this.userAgent = userAgent;
    }
}
