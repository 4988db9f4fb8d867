/*
 * Sets the player's countdown text, close button and sound button to GONE, skipping any view that
 * is null; unlike the show path, it ignores closeVisible.
 */
package com.torvanix.network.applovin.view;

import android.view.View;

final class HideControlsRunnable implements Runnable {
    VideoFeedsPlayer player;
    public final void run() {
        if(player.countdownText!=null) {
            player.countdownText.setVisibility(View.GONE);
        }

        if(player.closeView!=null) {
            player.closeView.setVisibility(View.GONE);
        }

        if(player.soundView!=null) {
            player.soundView.setVisibility(View.GONE);
        }
    }
}
