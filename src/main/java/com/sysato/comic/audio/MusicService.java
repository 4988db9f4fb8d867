/*
 * Hosts the media session that audio clients connect to through MediaBrowserCompat. onCreate
 * builds the session, wires an AudioPlaybackController over ExoPlayerPlayback as its callback, and
 * publishes the session token. The controller reports back through the PlaybackServiceCallback
 * methods below, which copy metadata, state and extras onto the session and start or stop the
 * notification. Browsing offers a fixed root with no children, so clients connect only to obtain
 * the session token.
 */
package com.sysato.comic.audio;

import app.comic.util2.Logger;
import app.player.AudioPlaybackController;
import app.player.ExoPlayerPlayback;
import app.player.PlaybackError;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

import com.sysato.comic.audio.notification.MediaNotificationManager;

public class MusicService extends MediaBrowserServiceCompat implements AudioPlaybackController
        .PlaybackServiceCallback {
    private static final String logTag = Logger.getTag(MusicService.class);
    private MediaSessionCompat mediaSession;
    private PlaybackStateCompat.Builder playbackStateBuilder;
    private AudioPlaybackController playbackManager;
    private MediaNotificationManager mediaNotification;

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        Logger.debug(logTag, "onGetRoot: clientPackageName = " + clientPackageName);
        // Every client is given the same root, with no package check.
        return new BrowserRoot("media_root_id", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        Logger.debug(logTag, "onLoadChildren: parentId = " + parentId);
        // Always sends an empty list.
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(logTag, "onCreate: ");
        mediaSession = new MediaSessionCompat(this, "MusicService");
        // Before the controller reports its first state, only play and play-pause are advertised.
        playbackStateBuilder = new PlaybackStateCompat.Builder().setActions(
                PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE);
        mediaSession.setPlaybackState(playbackStateBuilder.build());

        ExoPlayerPlayback playback = new ExoPlayerPlayback(this);
        playbackManager = new AudioPlaybackController(this, playback);
        mediaSession.setCallback(playbackManager.getSessionCallback());
        // Publishing the token lets connected browsers, such as MusicFloatBtnService in
        // onConnected, build controllers for this session.
        setSessionToken(mediaSession.getSessionToken());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        playbackManager.updatePlaybackState(null);
        try {
            // If this throws, mediaNotification stays null, and every later use checks for that.
            mediaNotification = new MediaNotificationManager(this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(logTag, "onDestroy: ");
        // Service is being killed, so make sure we release our resources
        playbackManager.handleStopRequest(PlaybackError.SERVICE_DESTROY);
        playbackManager.release();
        if (mediaNotification != null) {
            mediaNotification.stopNotification();
            mediaNotification.release();
        }
        mediaSession.release();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Logger.debug(logTag, "onTaskRemoved: ");
        // The user removed the app from recents, stop the service
        stopSelf();
    }

    @Override
    public void onPlayPreparing() {
        Logger.debug(logTag, "onPlaybackStart: ");
        mediaSession.setActive(true);
        // Starting the service keeps it alive after all clients unbind, so playback can continue.
        startService(new Intent(getApplicationContext(), MusicService.class));
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        mediaSession.setMetadata(metadata);
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat newState) {
        mediaSession.setPlaybackState(newState);
    }

    @Override
    public void onPlayStarted() {
        Logger.debug(logTag, "onNotificationRequired: ");
        if (mediaNotification != null) {
            mediaNotification.startNotification();
        }
    }

    @Override
    public void onPlayStopped() {
        Logger.debug(logTag, "onPlaybackStop: ");
        // Deactivates the session and drops the notification but leaves the service running.
        mediaSession.setActive(false);
        if (mediaNotification != null) {
            mediaNotification.stopNotification();
        }
    }

    @Override
    public void onExtrasChanged(Bundle extras) {
        mediaSession.setExtras(extras);
    }
}
