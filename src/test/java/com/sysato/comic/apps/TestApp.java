package com.sysato.comic.apps;

import android.content.ComponentName;
import android.content.Intent;

import androidx.media.MediaBrowserServiceCompat;

import com.sysato.comic.audio.MusicService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The real App under Robolectric, its host here (Robolectric takes Test + the Application's name
 * in its package). It adds what the system does and the host doesn't: a service the app binds gets
 * its binder (the music service that the float button and the audio pages connect to). Each test
 * is a new process start, so the app's EventBus starts afresh too: the host keeps one JVM's
 * statics, and a main-thread event still queued when a test ended left the old bus's main poster
 * waiting on a message the host had dropped, so no later test got a main-thread event.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MusicService.class),
                music.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
    }
}
