/* Stand-in for ExoPlayer 2 (not served by the package registry here): the renderers the player is built with; MediaPlayer renders by itself. */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
