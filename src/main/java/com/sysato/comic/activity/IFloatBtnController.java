/*
 * Declares what an implementer of the floating button must offer. It holds a
 * MediaControllerCompat, shows, hides and updates the floating image and a hint text, and takes
 * media session events (connection, extras, metadata, playback state) through its notify methods.
 */
package com.sysato.comic.activity;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.Keep;

@Keep
public interface IFloatBtnController {
    void setSupportMediaController(MediaControllerCompat mediaController);

    MediaControllerCompat getSupportMediaController();


    boolean isDisconnectToMusicServiceInOnStopOrOnDestroy();

    void updateFloatImage(String coverUrl);

    void updateFloatImage(int res);

    void showFloatImage(boolean animation);

    void hideFloatImage();

    void showHintText(boolean animation, int text);

    void hideHintText();


    void notifyConnectToSession();


    void notifyExtrasChanged(Bundle extras);


    void notifyMetadataChanged(MediaMetadataCompat metadata);


    void notifyPlaybackStateChanged(PlaybackStateCompat state);

    void bindFloatImageExtra(Bundle extras);
}
