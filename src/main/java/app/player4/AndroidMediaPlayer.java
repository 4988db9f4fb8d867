/*
 * Adapts android.media.MediaPlayer to Player2. One MediaPlayerListener, holding this player
 * weakly, receives every MediaPlayer callback and forwards it to the BasePlayer2 notify methods,
 * which call the app's listeners. prepareAsync also starts a PrepareTask on the "player" queue
 * that sends an HTTP request to an http data source and reports failure as error -1000 through the
 * same listener path unless cancelled. The prepare task is handed to TaskQueues.enqueue when a
 * newer one starts, when preparation completes and on release. reset and release drop the app
 * listeners but keep MediaPlayer wired to the internal listener.
 */
package app.player4;

import android.media.AudioManager;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.nav.Logger;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import task.ManagedTask;
import task.TaskQueues;

public class AndroidMediaPlayer extends BasePlayer2 {
    private final Object lock = new Object();
    private final MediaPlayer mediaPlayer;
    private final MediaPlayerListener listener;
    /**
     * Set by release; setDisplay skips the MediaPlayer once it is true.
     */
    private boolean released = false;
    private String dataSource;
    private MediaDataSource mediaDataSource;
    private PrepareTask prepareTask;
    /**
     * Read by PrepareTask on its own thread; a non-null map replaces the default request headers.
     */
    public Map headers;
    /**
     * Byte bound for the Range header PrepareTask sends; zero or less sends no Range header.
     */
    public int resumeOffset;

    public AndroidMediaPlayer() {
        synchronized (lock) {
            mediaPlayer = new MediaPlayer();
        }

        // Plays on the music stream unless setAudioStreamType changes it.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        listener = new MediaPlayerListener(this);
        attachListeners();
    }

    /**
     * These static accessors let the inner classes reach private state.
     */
    static MediaPlayer getMediaPlayer(AndroidMediaPlayer player) {
        return player.mediaPlayer;
    }

    private void attachListeners() {
        mediaPlayer.setOnPreparedListener(listener);
        mediaPlayer.setOnBufferingUpdateListener(listener);
        mediaPlayer.setOnCompletionListener(listener);
        mediaPlayer.setOnSeekCompleteListener(listener);
        mediaPlayer.setOnVideoSizeChangedListener(listener);
        mediaPlayer.setOnErrorListener(listener);
        mediaPlayer.setOnInfoListener(listener);
    }

    /**
     * Closes and clears any MediaDataSource; a close failure is only printed.
     */
    private void closeDataSource() {
        if (mediaDataSource != null) {
            try {
                mediaDataSource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaDataSource = null;
        }
    }

    static PrepareTask getPrepareTask(AndroidMediaPlayer player) {
        return player.prepareTask;
    }

    static String getDataSource(AndroidMediaPlayer player) {
        return player.dataSource;
    }

    static MediaPlayerListener getListener(AndroidMediaPlayer player) {
        return player.listener;
    }

    @Override
    public int getPlayerType() {
        return 1;
    }

    @Override
    public void setOptions(PlayerOptions options) {
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    @Override
    public synchronized void setDisplay(SurfaceHolder holder) {
        // An IllegalArgumentException from MediaPlayer.setDisplay is swallowed.
        synchronized (lock) {
            if (!released) {
                try {
                    mediaPlayer.setDisplay(holder);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public long getCurrentPosition() {
        // MediaPlayer throws IllegalStateException when queried in a state that does not allow it;
        // these getters then return 0 or false, some also logging the exception.
        int pos = 0;

        try {
            pos = mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            Logger.logErrorThrowable(e);
        }

        return pos;
    }

    @Override
    public long getDuration() {
        int duration = 0;

        try {
            duration = mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            Logger.logErrorThrowable(e);
        }

        return duration;
    }

    @Override
    public int getVideoHeight() {
        int height = 0;

        try {
            height = mediaPlayer.getVideoHeight();
        } catch (IllegalStateException ignored) {
        }

        return height;
    }

    @Override
    public int getVideoWidth() {
        int width = 0;

        try {
            width = mediaPlayer.getVideoWidth();
        } catch (IllegalStateException ignored) {
        }

        return width;
    }

    @Override
    public boolean isPlaying() {
        boolean playing = false;

        try {
            playing = mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            Logger.logErrorThrowable(e);
        }

        return playing;
    }

    @Override
    public void setDataSource(String dataSource, Map headers, int resumeOffset) throws IOException {
        this.dataSource = dataSource;
        this.headers = headers;
        // setDataSourceInternal resets resumeOffset to 0, so the offset must be stored after it.
        // For example setDataSource(url, null, 5000) leaves resumeOffset at 5000, and the next
        // prepare task sends a Range header ending at 5000.
        setDataSourceInternal(dataSource, headers);
        this.resumeOffset = resumeOffset;
    }

    public void setDataSourceInternal(String dataSource, Map headers) throws IOException {
        this.dataSource = dataSource;
        this.headers = headers;
        resumeOffset = 0;

        if (mediaPlayer != null) {
            try {
                // The header-aware overload is looked up reflectively; fall back to the plain one if it is missing
                Method method = mediaPlayer.getClass().getMethod("setDataSource", String.class, Map.class);
                method.invoke(mediaPlayer, dataSource, headers);
            } catch (NoSuchMethodException e) {
                mediaPlayer.setDataSource(dataSource);
            } catch (InvocationTargetException e) {
                // The cause is unwrapped so callers see the IOException or runtime exception
                // MediaPlayer threw; any other cause is wrapped in an IOException.
                Throwable cause = e.getCause();
                if (cause instanceof IOException) {
                    throw (IOException) cause;
                }
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IOException(cause);
            } catch (IllegalAccessException e) {
                // An inaccessible overload is handled like a missing one, and the headers are not
                // passed.
                mediaPlayer.setDataSource(dataSource);
            }
        }
    }

    @Override
    public int getMode() {
        return 1;
    }

    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();

        // The earlier task goes to TaskQueues.enqueue before the field is replaced, so only the
        // newest task stays referenced here.
        if (prepareTask != null) {
            TaskQueues.enqueue(prepareTask);
        }

        prepareTask = new PrepareTask();
        TaskQueues.executeTagged("player", prepareTask);
    }

    @Override
    public synchronized void pause() {
        try {
            mediaPlayer.pause();
        } catch (IllegalStateException ignored) {
        }

    }

    @Override
    public synchronized void release() {
        // Both this and setDisplay are synchronized, so setDisplay sees the flag and never touches
        // a released MediaPlayer.
        released = true;
        mediaPlayer.release();

        if (prepareTask != null) {
            TaskQueues.enqueue(prepareTask);
        }

        closeDataSource();
        // clearListeners drops the app listeners from BasePlayer2; attachListeners then
        // re-registers the internal listener on MediaPlayer, so late callbacks still arrive but
        // reach no app listener.
        clearListeners();
        attachListeners();
    }

    @Override
    public void reset() {
        try {
            mediaPlayer.reset();
        } catch (IllegalStateException e) {
            Logger.logErrorThrowable(e);
        }

        closeDataSource();
        // As in release, the app listeners are cleared, so the app must set them again after a
        // reset.
        clearListeners();
        attachListeners();
    }

    @Override
    public void seekTo(long position) {
        try {
            // MediaPlayer.seekTo takes int milliseconds, so the long position is narrowed.
            mediaPlayer.seekTo((int) position);
        } catch (IllegalStateException ignored) {
        }

    }

    @Override
    public synchronized void start() {
        try {
            mediaPlayer.start();
        } catch (IllegalStateException ignored) {
        }

    }

    @Override
    public synchronized void stop() {
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException ignored) {
        }

    }

    /**
     * Sends one request to an http data source and reports a failure as a player error; it never
     * reads the response body.
     */
    private class PrepareTask extends ManagedTask {
        private OkHttpClient client;

        @Override
        protected void runTask() {
            // The client is built once per task with short timeouts: 3 seconds to connect, 2 to
            // read or write.
            if (client == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(3L, TimeUnit.SECONDS);
                builder.readTimeout(2L, TimeUnit.SECONDS);
                builder.writeTimeout(2L, TimeUnit.SECONDS);
                client = builder.build();
            }

            // An empty data source is reported as an error at once.
            if (TextUtils.isEmpty(getDataSource(AndroidMediaPlayer.this))) {
                onError2(new IllegalArgumentException("mDataSource: " + null));
                return;
            }

            // Sources not starting with http are not checked and raise no error.
            if (!getDataSource(AndroidMediaPlayer.this).startsWith("http") && !getDataSource(AndroidMediaPlayer.this).startsWith("https")) {
                return;
            }

            Request.Builder requestBuilder;

            try {
                // FORCE_NETWORK skips any HTTP cache so the request reaches the server; a
                // malformed URL makes url() throw IllegalArgumentException, reported as an error.
                requestBuilder = new Request.Builder().url(getDataSource(AndroidMediaPlayer.this)).cacheControl(CacheControl.FORCE_NETWORK);
            } catch (IllegalArgumentException exception) {
                onError2(exception);
                return;
            }

            Map mMapHeadData = headers;
            // Caller headers replace all three defaults; every key and value must be a String or
            // the cast throws.
            if (mMapHeadData != null) {
                Iterator<Map.Entry> iterator = mMapHeadData.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = iterator.next();
                    requestBuilder.addHeader((String) entry.getKey(), (String) entry.getValue());
                }
            } else {
                requestBuilder.addHeader("Connection", "keep-alive");
                requestBuilder.addHeader("User-Agent", System.getProperty("http.agent"));
                requestBuilder.addHeader("Accept", "*/*");
            }

            // Always asks the server not to compress the body.
            requestBuilder.addHeader("Accept-Encoding", "identity");
            if (resumeOffset > 0) {
                // For example resumeOffset 5000 gives the header value "bytes= 0-5000".
                requestBuilder.addHeader("Range", "bytes= " + "0-" + resumeOffset);
            }

            Request request = requestBuilder.build();

            try {
                Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                try {
                    // Any non-2xx status counts as failure; the response is closed in every case.
                    if (!response.isSuccessful()) {
                        onError2(new IllegalArgumentException("response not success"));
                    }
                } finally {
                    response.close();
                }
            } catch (IOException exception) {
                onError2(exception);
            }

        }

        @Override
        protected void onError2(Throwable error) {
            if (!isCancelled()) {
                getListener(AndroidMediaPlayer.this).onError(getMediaPlayer(AndroidMediaPlayer.this), -1000, -1);
            }

        }
    }

    /**
     * Holds the player through a WeakReference so MediaPlayer's hold on its listeners does not
     * keep the player reachable; every callback does nothing once the player is collected.
     */
    private class MediaPlayerListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
        public final WeakReference owner;

        public MediaPlayerListener(AndroidMediaPlayer player) {
            owner = new WeakReference(player);
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            AndroidMediaPlayer player = (AndroidMediaPlayer) owner.get();
            if (player == null) {
                return;
            }

            player.notifyBufferingUpdate(percent);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            AndroidMediaPlayer player = (AndroidMediaPlayer) owner.get();
            if (player == null) {
                return;
            }

            player.notifyCompletion();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            AndroidMediaPlayer player = (AndroidMediaPlayer) owner.get();
            return player != null && player.notifyError(what, extra);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            AndroidMediaPlayer player = (AndroidMediaPlayer) owner.get();
            return player != null && player.notifyInfo(what, extra);
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            AndroidMediaPlayer player = (AndroidMediaPlayer) owner.get();
            if (player == null) {
                return;
            }

            // The prepare task is handed to TaskQueues.enqueue once preparation finishes, before
            // the app is told.
            if (getPrepareTask(AndroidMediaPlayer.this) != null) {
                TaskQueues.enqueue(getPrepareTask(AndroidMediaPlayer.this));
            }

            player.notifyPrepared();
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            AndroidMediaPlayer player = (AndroidMediaPlayer) owner.get();
            if (player == null) {
                return;
            }

            player.notifySeekComplete();
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            AndroidMediaPlayer player = (AndroidMediaPlayer) owner.get();
            if (player == null) {
                return;
            }

            // MediaPlayer reports no aspect ratio, so 1 and 1 are passed as sarNum and sarDen.
            player.notifyVideoSizeChanged(width, height, 1, 1);
        }
    }
}
