/* Stand-in for ExoPlayer 2 (not served by the package registry here): a playback failure, of the source (loading) or of the renderer (decoding). */
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public IOException getSourceException() {
        return (IOException) getCause();
    }

    public Exception getRendererException() {
        return (Exception) getCause();
    }

    public RuntimeException getUnexpectedException() {
        return (RuntimeException) getCause();
    }
}
