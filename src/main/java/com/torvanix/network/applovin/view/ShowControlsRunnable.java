/*
 * Hides the countdown text, shows the sound button, and shows the close button only when
 * closeVisible is set, skipping null views; it leaves the loading view alone.
 */
package com.torvanix.network.applovin.view;

import android.view.View;

final class ShowControlsRunnable implements Runnable {
    VideoFeedsPlayer player;
    public final void run() {
        if(player.countdownText!=null) {
            player.countdownText.setVisibility(View.GONE);
        }

        if(player.closeVisible && player.closeView!=null) {
            player.closeView.setVisibility(View.VISIBLE);
        }

        if(player.soundView!=null) {
            player.soundView.setVisibility(View.VISIBLE);
        }
    }
}
