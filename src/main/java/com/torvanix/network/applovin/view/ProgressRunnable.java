/*
 * Passes position and duration to the listener's onPlayProgress when a listener is set; the
 * player's progress task posts it once a second with whole-second values.
 */
package com.torvanix.network.applovin.view;

final class ProgressRunnable implements Runnable {
    final VideoFeedsPlayer player;
    final int position;
    final int duration;

    ProgressRunnable(VideoFeedsPlayer player, int position, int duration) {
        this.player = player;
        this.position = position;
        this.duration = duration;

    }

    public final void run() {
        if(player.listener!=null) {
            player.listener.onPlayProgress(position, duration);
        }
    }
}
