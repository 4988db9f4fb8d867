/*
 * Shows the seconds left, duration minus position, in the player's countdown text if that view
 * exists; for example, duration 30 and position 12 display 18.
 */
package com.torvanix.network.applovin.view;

final class CountdownRunnable implements Runnable {
    final VideoFeedsPlayer player;
    final int duration;
    final int position;

    CountdownRunnable(VideoFeedsPlayer player, int duration, int position) {
        this.player = player;
        this.duration = duration;
        this.position = position;
    }

    public final void run() {
        if(player.countdownText!=null) {
            player.countdownText.setText("" + (duration-position));
        }
    }
}
