/*
 * Forwards the given duration to the listener's onPlayStarted; VideoFeedsPlayer posts it with
 * MediaPlayer.getDuration(), so the value is in milliseconds.
 */
package com.torvanix.network.applovin.view;

final class PlayStartedRunnable implements Runnable {
    final VideoFeedsPlayer player;
    final int duration;

    PlayStartedRunnable(VideoFeedsPlayer player, int duration) {
        this.player = player;
        this.duration = duration;
    }

    public final void run() {
        if (player.listener!=null) {
            player.listener.onPlayStarted(duration);
        }
    }
}
