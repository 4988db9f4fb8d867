package app.player;

import android.support.v4.media.MediaMetadataCompat;

public interface Playback {

    /**
     * Start/setup the playback. <p>Resources/listeners would be
     * allocated by implementations.
     */
    void play(String url);

    String getCurrentSource();

    /**
     * Stop the playback. All resources can be de-allocated by implementations here.
     */
    void stop(boolean notifyListeners);

    /**
     * Returns the current playback state.
     */
    int getState();

    /**
     * @return boolean indicating whether the player is playing or is supposed to be
     * playing when we gain audio focus.
     */
    boolean isPlaying();

    void setCallback(PlaybackCallback callback);

    interface PlaybackCallback {
        void onCompletion();
        /**
         * ExoPlayerPlayback passes PlaybackStateCompat STATE_ values, the same ones getState
         * returns.
         */
        void onStateChanged(int state);
        void onError(String error);
        void onMetadataChanged(MediaMetadataCompat metaData);
    }

    /**
     * Position in milliseconds. ExoPlayerPlayback returns 0 when it has no player.
     */
    long getCurrentPosition2();

    /**
     * ExoPlayerPlayback clears only source bookkeeping here and does not stop the player.
     */
    void reset();

    boolean isConnected();

    void pause();

    void seekTo(long time);
}
