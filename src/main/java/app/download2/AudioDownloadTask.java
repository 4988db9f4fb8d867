/*
 * Downloads one audio episode as an AsyncTask. The background step resolves the episode's download
 * URL from the store's cache or the API, writes the response into a temporary file in the book's
 * directory, and renames it to the final path, trying at most three times. Progress is published
 * per chunk and turned into a percent on the UI thread. Cancel flags set from other threads stop
 * the copy loop between chunks. onPostExecute maps the outcome to one listener call: onError for
 * -1 or a recorded error, onSuccess, or, when cancelled, onCancel for a user cancel and onPaused
 * otherwise.
 */
package app.download2;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.sysato.comic.db.download.audio.DownloadAudioBookInfo;

import app.api2.EpisodeApi;
import app.analytics.ShareTrackerHub;
import app.auth.AppConfig;
import app.comic.util2.Logger;
import app.context.AppContext;
import app.download.DownloadPrefs;
import app.download3.DownloadStore;
import app.download3.StorageInfo;
import app.home.model.LikeStatusResult;
import router.error.RouterHandlerException;
import router.error.RouterParseException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class AudioDownloadTask extends AsyncTask<Void, Integer, Long> {
    private static final String TAG = Logger.getTag(AudioDownloadTask.class);
    private DownloadAudioBookInfo bookInfo;
    /**
     * Volatile because cancelByUser and onCancelled set it from other threads while copyStream
     * reads it between chunks.
     */
    private volatile boolean cancelled = false;
    /**
     * Set once onCancel has been delivered, so later paths skip a second call.
     */
    private volatile boolean cancelNotified = false;
    private HttpURLConnection connection;
    private long contentLength;
    /**
     * Percent from 0 to 100, written by updateProgress.
     */
    private float progress;
    private File downloadFile;
    /**
     * Bytes written in the current attempt. It is reset to 0 when an attempt fails with a network
     * or I/O error, and raised by the full size when the final file already exists.
     */
    private long downloadedBytes;
    private DownloadTaskListener listener;
    private String url;
    /**
     * Expected size taken from the record. It is used as the progress denominator instead of the
     * response's content length.
     */
    private long totalSize;
    private boolean userCancelled = false;
    /**
     * Holds DownloadPrefs.canDownloadBy3g, not the Wi-Fi state.
     */
    private boolean wifiConnected = true;
    /**
     * The error passed to onError. downloadEpisode sets it only on paths that give up.
     */
    private Throwable error = null;
    /**
     * The copy is written here and renamed to downloadFile on success; it is deleted on error and
     * on cancel.
     */
    private File tempFile;

    public AudioDownloadTask(DownloadAudioBookInfo bookInfo, DownloadTaskListener listener) {
        this.bookInfo = bookInfo;
        this.listener = listener;
    }

    private void disconnectConnection() {
        if (this.connection != null) {
            this.connection.disconnect();
            this.connection = null;
        }
    }

    /**
     * Closes each non-null stream in the order file, raw stream, buffered wrapper; copyStream's
     * error paths use it.
     */
    private void closeStreams(InputStream inputStream, RandomAccessFile randomAccessFile, BufferedInputStream bufferedInputStream) throws IOException {
        if (randomAccessFile != null) {
            randomAccessFile.close();
        }
        if (inputStream != null) {
            inputStream.close();
        }
        if (bufferedInputStream != null) {
            bufferedInputStream.close();
        }
    }

    /**
     * Returns the bytes copied in this pass, or -1 when either argument is null. Each read of up
     * to 8 KB is written at the file's current position, added to downloadedBytes and published,
     * and one more publish follows end of stream. When cancelled, the loop ends quietly and
     * returns the partial count.
     */
    private int copyStream(InputStream inputStream, RandomAccessFile randomAccessFile) throws NetworkErrorException, IOException {
        if (randomAccessFile == null || inputStream == null) {
            return -1;
        }

        BufferedInputStream input = null;
        RandomAccessFile os = null;
        try {
            os = randomAccessFile;
            byte[] buf = new byte[8192];
            int length = 8192;
            input = new BufferedInputStream(inputStream, length);
            int total = 0;
            while (true) {
                if (!this.cancelled) {
                    int read = input.read(buf, 0, buf.length);
                    if (read == -1) {
                        publishProgress(new Integer[]{(int) this.downloadedBytes, (int) this.totalSize});
                        break;
                    }

                    os.write(buf, 0, read);
                    this.downloadedBytes += (long) read;
                    total += read;

                    Logger.debug(TAG,"Download completed successfully. name is = "+bookInfo.title);
                    publishProgress(new Integer[]{(int) this.downloadedBytes, (int) this.totalSize});

                    // Network state is checked after every chunk, so losing the connection aborts
                    // with NetworkErrorException, which downloadEpisode retries.
                    if (AppConfig.networkAvailable == false) {
                        throw new NetworkErrorException("Network Blocked.");
                    }

                    // stop when not on Wi-Fi and downloading over mobile data is not allowed
                    if (AppConfig.networkAvailable == true && AppConfig.wifiConnected == false && wifiConnected == false) {
                        throw new NetworkErrorException("only Wifi download");
                    }
                } else {
                    break;
                }
            }

            disconnectConnection();
            os.close();
            input.close();
            inputStream.close();
            return total;
        } catch (SocketTimeoutException e) {
            disconnectConnection();
            closeStreams(inputStream, os, input);
            throw new SocketTimeoutException("copy socket timeout");
        } catch (final IOException e) {
            disconnectConnection();
            closeStreams(inputStream, os, input);
            throw e;
        } catch (final NetworkErrorException e) {
            disconnectConnection();
            closeStreams(inputStream, os, input);
            throw e;
        } catch (final ArrayIndexOutOfBoundsException e) {
            disconnectConnection();
            closeStreams(inputStream, os, input);
            throw e;
        }
    }

    private void deleteDownloadFile() {
        if (!(this.bookInfo == null || TextUtils.isEmpty(this.bookInfo.filePath))) {
            new File(this.bookInfo.filePath).delete();
        }
    }

    private void deleteTempFile() {
        if (this.tempFile != null && this.tempFile.exists()) {
            this.tempFile.delete();
        }
    }

    private long doDownload() throws RouterParseException, RouterHandlerException, NetworkErrorException, IOException {
        return downloadAndVerify();
    }

    /**
     * The connection is opened before the existing-file check, and that check comes before the
     * space check and before the temp file is opened, so a complete file returns early without
     * writing anything.
     */
    private long downloadAndVerify() throws RouterParseException, RouterHandlerException, NetworkErrorException, IOException {
        if (AppConfig.networkAvailable == false) {
            throw new NetworkErrorException("Network Blocked.");
        }

        this.connection = openConnection2(this.url);
        this.connection.connect();
        // getContentLength returns -1 when the length is unknown, and -1 always passes the space
        // check below.
        this.contentLength = (long) this.connection.getContentLength();
        // A final file whose length equals the record's size counts as already downloaded. The
        // temp file is removed, downloadedBytes is raised to the full size, and
        // RouterParseException makes downloadEpisode finish with no error.
        if (this.downloadFile != null && this.downloadFile.exists() && this.downloadFile.length() == this.bookInfo.size) {
            if (this.tempFile != null && this.tempFile.exists()) {
                this.tempFile.delete();
            }
            this.downloadedBytes += this.bookInfo.size;
            throw new RouterParseException("file is exist, url = " + this.url);
        }

        // RouterHandlerException here means not enough free space; downloadEpisode records it as
        // that attempt's error.
        if (this.contentLength > StorageInfo.getAvailableBytes()) {
            throw new RouterHandlerException("Sdcard No Memory.");
        }

        RandomAccessFile os = new RandomAccessFile(this.tempFile, "rw");
        InputStream inputStream;
        try {
            inputStream = this.connection.getInputStream();
        } catch (IOException e) {
            os.close();
            throw e;
        }

        int ret = copyStream(inputStream, os);
        Logger.debug(TAG,"Download completed successfully. get size from request is ="+contentLength);
        Logger.debug(TAG,"Download completed successfully. has download is ="+downloadedBytes);
        Logger.debug(TAG,"Download completed successfully. name is = "+bookInfo.title);
        Logger.debug(TAG,"Download completed successfully. total size is = "+totalSize);
        return (long) ret;
    }

    /**
     * Disconnects any earlier connection first, since each attempt calls this again. The 10-second
     * read timeout shows up as SocketTimeoutException inside copyStream.
     */
    private HttpURLConnection openConnection2(String urlString) throws IOException {
        if (this.connection != null) {
            this.connection.disconnect();
        }

        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        connection.setRequestProperty("Connection", "keep-alive");
        connection.setRequestProperty("User-Agent", "stagefright/1.2 (Linux;Android 4.2.2)");
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setRequestProperty("Accept", "*/*");
        connection.setRequestProperty("x-GETzip", "supported");
        connection.setRequestProperty("Referer", urlString);
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(10000);
        return connection;
    }

    /**
     * Counts attempts, not retries: at most three downloads are tried.
     */
    private static final int MAX_TRY_TIME = 3;

    @Override
    protected Long doInBackground(Void... params) {
        return downloadEpisode(params);
    }

    protected Long downloadEpisode(Void... params) {
        // Returning -1 with no error set still sends the task down handleResult's error path.
        if (DownloadStore.canDownload(AppContext.getApplication()) == false) {
            return -1L;
        }

        Logger.debug(TAG,"doInBackground: DownloadTask getDownloadAudioChapterUrls");

        totalSize = bookInfo.size;
        bookInfo.downloadSize = 0;
        int tryTime = 0;

        // The store's cached result is used first, and the API is called only on a miss. A failed
        // or empty response ends the task with an error.
        LikeStatusResult urlHolder = DownloadStore.getAudioPrecent(bookInfo.episodeId);
        if (urlHolder == null) {
            urlHolder = EpisodeApi.getDownloadInfo(bookInfo.episodeId);
            if (urlHolder == null || !urlHolder.isSuccess() || TextUtils.isEmpty(urlHolder.data)) {
                error = new NetworkErrorException("Getting Episode Url Return NULL.");
                bookInfo.downloadStatus = 4;
                return -1L;
            }
        }

        // The resolved URL is saved back onto the record before the download begins.
        DownloadStore.updateAudioPrecent(urlHolder,bookInfo);
        wifiConnected = DownloadPrefs.canDownloadBy3g(AppContext.getApplication());

        File episodeDirectory = new File(DownloadStore.buildEpisodeDirectory(bookInfo.audioBookId));
        if (!episodeDirectory.exists()) {
            episodeDirectory.mkdirs();
        }
        String url = this.url = urlHolder.data;

        String tempFilePath = DownloadStore.buildEpisodeTmpPath(bookInfo.audioBookId, url);
        tempFile = new File(tempFilePath);
        // A leftover temp file from an earlier run is removed so the copy starts into an empty
        // file; if the delete fails, the task ends with -1.
        if (tempFile.exists()) {
            if (!tempFile.delete()) {
                error = new IllegalArgumentException("delete exist file failed");
                return -1L;
            }
        }

        tempFile = new File(tempFilePath);
        String downloadPath = DownloadStore.buildEpisodeFilePath(bookInfo.audioBookId, url);
        if (TextUtils.isEmpty(downloadPath)) {
            error = new IllegalArgumentException("file downloadPath(local file path) is null");
            bookInfo.downloadStatus = 4;
            return -1L;
        }

        bookInfo.filePath = downloadPath;
        downloadFile = new File(downloadPath);
        long ret = 0;

        // Each pass calls doDownload. Success breaks out after renaming the temp file, and a
        // cancel breaks before the rename. An existing complete file breaks via
        // RouterParseException. Other exceptions record a local error and loop until three
        // attempts are used.
        while (true) {
            // This local shadows the field, so a failed attempt marks the task failed only if it
            // is the last. Example: an IOException on attempt one and success on attempt two leave
            // the field null.
            Throwable error = null;
            try {
                ret = doDownload();
                if (this.cancelled) {
                    break;
                }
                if (!this.tempFile.renameTo(this.downloadFile)) {
                    this.error = new IllegalArgumentException("tem file rename real file name failed");
                    return -1L;
                } else {
                    break;
                }
            } catch (NetworkErrorException e) {
                Logger.debug(TAG,"DownloadTask: NetworkErrorException url = " + this.url);
                error = e;
                this.downloadedBytes = 0;
            } catch (SocketTimeoutException e2) {
                Logger.debug(TAG,"DownloadTask: SocketTimeoutException url = " + this.url);
                // A timeout during a user cancel records no error.
                error = this.userCancelled ? null : e2;
                Logger.debug(TAG,"DownloadTask: SocketTimeoutException e = " + e2.getMessage());
                Logger.debug(TAG,"SocketTimeoutException tryTime = " + tryTime);
                this.downloadedBytes = 0;
            } catch (IOException e3) {
                Logger.debug(TAG,"DownloadTask: IOException url = " + this.url);
                error = this.userCancelled ? null : e3;
                Logger.debug(TAG,"IOException tryTime = " + tryTime);
                Logger.debug(TAG,"DownloadTask: IOException e = " + e3.getMessage());
                this.downloadedBytes = 0;
            } catch (RouterParseException e4) {
                Logger.debug(TAG,"DownloadTask: FileAlreadyExistException url =" + this.url);
                publishProgress(new Integer[]{(int) this.downloadedBytes, (int) this.totalSize});
                break;
            } catch (RouterHandlerException e5) {
                Logger.debug(TAG,"DownloadTask: NoMemoryException url = " + this.url);
                error = e5;
            } catch (ArrayIndexOutOfBoundsException e6) {
                Logger.debug(TAG,"DownloadTask: ArrayIndexOutOfBoundsException url = " + this.url);
                error = e6;
            } finally {
                // Runs on every pass, the successful one included, before the break or the attempt
                // check. Three failures give tryTime 1, 2 and 3 and stop at 3.
                tryTime++;
                ShareTrackerHub.reportDownloadStart("audio_book", bookInfo.episodeId);
            }

            if (tryTime >= MAX_TRY_TIME) {
                // If the last attempt left no error, for instance after I/O errors during a user
                // cancel, an IllegalStateException naming the attempt count is recorded instead.
                if (error == null) {
                    error = new IllegalStateException("download failed;" + "tryTime :" + tryTime + " MAX_TRY_TIME:" + MAX_TRY_TIME);
                }
                this.error = error;
                break;
            }
        }

        disconnectConnection();
        if (isStopped()) {
            Logger.debug(TAG,"interrupt is true");
        }

        // Saved from the background thread, so the record is complete before onPostExecute reports
        // success; this is skipped when cancelled or failed.
        if (!isStopped() && this.error == null) {
            bookInfo.downloadSize = bookInfo.size;
            bookInfo.downloadStatus = 2;
            DownloadStore.saveAudioBook(bookInfo);
        }

        // Delivers onCancel from the background thread only if a user cancel has not already been
        // delivered.
        if (this.userCancelled && this.cancelled && !this.cancelNotified && this.listener != null) {
            this.listener.onCancel(this);
        }

        return Long.valueOf(ret);
    }

    public DownloadAudioBookInfo getBookInfo() {
        return this.bookInfo;
    }

    public final float getProgress() {
        return this.progress;
    }

    public final long getDownloadedBytes() {
        return this.downloadedBytes;
    }

    public boolean isStopped() {
        return this.cancelled;
    }

    /**
     * Called by the manager with its lock held. Both flags are set, so copyStream stops at the
     * next chunk and handleResult takes the user-cancel path. The final file is deleted and
     * onCancel is delivered at once and marked delivered, so neither downloadEpisode nor
     * handleResult repeats it.
     */
    public void cancelByUser() {
        this.userCancelled = true;
        this.cancelled = true;
        deleteDownloadFile();
        if (this.listener != null) {
            this.cancelNotified = true;
            this.listener.onCancel(this);
        }
    }

    /**
     * Runs on the UI thread after the background step. Failure is checked first, so an error wins
     * over a cancel flag. With no listener, a failure leaves the temp file in place.
     */
    protected void handleResult(Long result) {
        ShareTrackerHub.reportDownloadEnd("audio_book", bookInfo.episodeId, result,error);
        if (result.longValue() == -1 || this.error != null) {
            if (this.listener != null) {
                deleteTempFile();
                this.listener.onError(this, this.error);
                return;
            }
            return;
        }

        // Not cancelled means success. When cancelled, a user cancel removes both files, and any
        // other cancel, as from onCancelled, reports onPaused.
        if (!this.cancelled || this.listener == null) {
            if (this.listener != null) {
                this.listener.onSuccess(this);
            }
        } else {
            deleteTempFile();
            if (this.userCancelled) {
                deleteDownloadFile();
                if (!this.cancelNotified) {
                    this.listener.onCancel(this);
                }
                return;
            }
            this.listener.onPaused(this);
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        this.cancelled = true;
        if (this.listener != null) {
            this.listener.onPaused(this);
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        // Start is reported here and again in each attempt's finally block.
        ShareTrackerHub.reportDownloadStart("audio_book", bookInfo.episodeId);
        if (this.listener != null) {
            this.listener.onStart(this);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    /**
     * Computes the percent as downloaded / total * 100 in double; for example, 2,500,000 of
     * 10,000,000 bytes gives 25.0. Calls with fewer than two values, or a total of zero or less,
     * are ignored, so no division by zero occurs.
     */
    protected void updateProgress(Integer... values) {
        if (values.length > 1) {
            int downloadedTemp = values[0];
            int totalSize = values[1];
            if (totalSize > 0) {
                Logger.debug(TAG,"totalSize = " + totalSize);
                this.progress = (float) ((((double) downloadedTemp) / (totalSize * 1.0)) * 100.0d);
                this.listener.onProgress(this);
            }
        }
    }
}
