/* Stand-in for ExoPlayer 2 (not served by the package registry here): the audio attribute constants, the platform's values. */
package com.google.android.exoplayer2;

public final class C {
    public static final int CONTENT_TYPE_MUSIC = android.media.AudioAttributes.CONTENT_TYPE_MUSIC;
    public static final int USAGE_MEDIA = android.media.AudioAttributes.USAGE_MEDIA;

    private C() {
    }
}
