/* Stand-in for ExoPlayer 2 (not served by the package registry here): the track selector the player is built with; MediaPlayer picks its own tracks. */
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

public class DefaultTrackSelector {
    public DefaultTrackSelector(Context context) {
    }
}
