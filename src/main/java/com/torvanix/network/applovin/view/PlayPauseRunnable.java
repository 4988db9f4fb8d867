/*
 * Reports its stored position to the player's listener through onPalyPause, if a listener is set.
 */
package com.torvanix.network.applovin.view;

final class PlayPauseRunnable implements Runnable {
    int position;
    VideoFeedsPlayer player;
    public final void run() {
        if(player.listener!=null) {
            player.listener.onPalyPause(position);
        }
    }
}
