package com.sysato.comic.apps;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.core.content.FileProvider;
import androidx.media.MediaBrowserServiceCompat;

import com.bravovio.web.WebTasks;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.sysato.comic.audio.MusicService;

import app.download3.DownloadStore;
import app.storage.Preferences;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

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
            // A process also starts without the content providers' database helpers (one per process,
            // kept in statics) and without the download store's lists, which mirror the download
            // tables: kept, they held the last test's databases, and App's start read its finished
            // downloads back, so the reader opened local pages that this test's storage lacks.
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                for (Field helper : Class.forName(provider.name).getDeclaredFields()) {
                    if (Modifier.isStatic(helper.getModifiers()) && SQLiteOpenHelper.class.isAssignableFrom(helper.getType())) {
                        helper.setAccessible(true);
                        Object made = null;
                        if (helper.get(null) != null) {
                            ((SQLiteOpenHelper) helper.get(null)).close();
                            // Made again on this test's files: a late callback of the last test may
                            // write through it before anything starts the providers.
                            try {
                                Constructor<?> make = helper.getType().getDeclaredConstructor(Context.class);
                                make.setAccessible(true);
                                made = make.newInstance(this);
                            } catch (NoSuchMethodException e) {
                                made = null;
                            }
                        }
                        helper.set(null, made);
                    }
                }
            }
            // Nor has it handed the settings store a context yet: kept, it read and wrote the last
            // test's settings (the channel tab opened on the channel that test had picked).
            Field settings = Preferences.class.getDeclaredField("context");
            settings.setAccessible(true);
            settings.set(null, null);
            // Nor has it requests in flight or answers kept in memory: a request whose answer was posted
            // to the main thread as the last test ended stayed listed (the host drops that message), and a
            // later request to the same address joined it and was never answered (an upload); a kept
            // answer (the main screen's configuration) was handed out again instead of this test's server's.
            Field requests = WebTasks.class.getDeclaredField("pendingTasks");
            requests.setAccessible(true);
            ((Map<?, ?>) requests.get(null)).clear();
            Field answers = Class.forName("com.bravovio.web.ResultStore").getDeclaredField("entries");
            answers.setAccessible(true);
            ((Map<?, ?>) answers.get(null)).clear();
            // Nor the file provider's roots: kept, they named the last test's folders, and handing this
            // test's files on (the downloaded package to the installer) failed.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            // Nor the episodes kept in memory: kept, they carried the streams the last test's server had named
            // at its own port, and a video page played that dead address (and its backups) over and over.
            app.dormenix.EpisodeCache.clearAll();
            // Nor the works' details kept in memory: kept, the detail page opened on a work that only the last
            // test had fetched (the download picker's) instead of closing as it does for a work never fetched.
            app.dormenix.ComicCache.clearAll();
            for (Field list : DownloadStore.class.getDeclaredFields()) {
                if (Modifier.isStatic(list.getModifiers()) && List.class.isAssignableFrom(list.getType())) {
                    list.setAccessible(true);
                    ((List<?>) list.get(null)).clear();
                }
            }
            // Nor the house splash ads' database helper (kept in a static): kept, it held the splashes an
            // earlier test had shown, which the splash request sends back as shown today, and the ad server
            // left them out of this test's splash list (the return splash screen closed with nothing shown).
            Field splashes = Class.forName("com.bravovio.ad.video.AdQxunUtils").getDeclaredField("databaseHelper");
            splashes.setAccessible(true);
            splashes.set(null, null);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MusicService.class),
                music.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
    }

    /**
     * The start commands' pictures (StartApp and ShowFunStartApp call it before their first screen; the tests draw none, and decoding every
     * test's pictures in Java loaded the suite's request waits).
     */
    public static void decodePicturesInJava(Application app) {
        // Fresco's native library (imagepipeline) is built for Android's own C library and doesn't load on this
        // host: each fetch ended in UnsatisfiedLinkError. The app's own pipeline config is kept, in the Java forms
        // Fresco offers for a start without native code: bytes in Java buffers (from new pools: the first start
        // made its pools for native chunks) and the Java transcoder.
        try {
            ImagePipelineConfig images = (ImagePipelineConfig) field(ImagePipelineFactory.class, "mConfig").get(ImagePipelineFactory.getInstance());
            field(ImagePipelineConfig.class, "mMemoryChunkType").set(images, MemoryChunkType.BUFFER_MEMORY);
            field(ImagePipelineConfig.class, "mImageTranscoderType").set(images, ImageTranscoderType.JAVA_TRANSCODER);
            field(ImagePipelineConfig.class, "mPoolFactory").set(images, new PoolFactory(PoolConfig.newBuilder().build()));
            Fresco.shutDown();
            Fresco.initialize(app, images, null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
