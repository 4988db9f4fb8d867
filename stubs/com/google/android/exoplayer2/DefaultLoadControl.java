/* Stand-in for ExoPlayer 2 (not served by the package registry here): the buffering policy the player is built with; MediaPlayer buffers by itself. */
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
