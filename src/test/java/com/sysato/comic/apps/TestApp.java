package com.sysato.comic.apps;

import android.content.ComponentName;
import android.content.Intent;

import androidx.media.MediaBrowserServiceCompat;

import com.sysato.comic.audio.MusicService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The real App under Robolectric, its host here (Robolectric takes Test + the Application's name
 * in its package). It adds what the system does and the host doesn't: a service the app binds gets
 * its binder (the music service that the float button and the audio pages connect to).
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        super.onCreate();
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MusicService.class),
                music.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
    }
}
