/*
 * Downloads the pictures of one comic episode on an AsyncTask worker thread and reports start,
 * progress and outcome to a DownloadListener2. doInBackground first builds the picture list,
 * either from records loaded through DownloadPictureLoader or, when none exist or no total size is
 * stored, by picking a language and asking EpisodeApi for the download list, and sums picture
 * sizes into totalBytes. It then walks the list by urlIndex. Each picture is fetched over
 * HttpURLConnection into a temp file, then progress is saved in DownloadStore and the temp file is
 * renamed to the picture path. The loop and its helpers share connection, tempFile, error and byte
 * counters as fields. The cancelled flag, set from outside, stops copying between buffer reads.
 */
package app.download2;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.sysato.comic.download.models.DownloadEpisodeInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import app.api2.EpisodeApi;
import app.auth.AppConfig;
import app.download.DownloadPrefs;
import app.download3.DownloadPictureLoader;
import app.download3.DownloadStore;
import app.download3.StorageInfo;
import app.font.FontModePrefs;
import app.home.model.ComicPicturesResult;
import app.home.model.TagListResult;
import router.error.RouterHandlerException;
import router.error.RouterParseException;

/**
 * The Long result is the byte count copied for the last picture handled, 0 when that picture
 * already existed, or -1 when setup fails or retries run out; progress values are downloaded and
 * total bytes.
 */
public class EpisodeDownloadTask extends AsyncTask<Void, Integer, Long> {
    private DownloadListener2 listener;
    /**
     * Content-Length of the current response; HttpURLConnection gives -1 when the server does not
     * send one.
     */
    private long fileLength;
    private DownloadEpisodeInfo episodeInfo;
    private long totalBytes;
    /**
     * Bytes credited so far for the whole episode, including pictures saved in earlier runs.
     */
    private long downloadedBytes;
    private float percent;
    private Context context;
    private File targetFile;
    private boolean cancelled = false;
    /**
     * Set only by cancelDownload; it turns I/O failures into a loop exit instead of a retry.
     */
    private boolean stopRequested = false;
    /**
     * Reread from DownloadPrefs before each picture, so a changed setting applies from the next
     * picture on.
     */
    private boolean allowMobileData = true;
    private HttpURLConnection connection;
    private File tempFile;
    private Throwable error = null;
    private ComicPicturesResult playInfo;
    private String url;
    /**
     * Index of the picture being fetched; it advances only after a picture finishes or is found
     * present, never on a retry.
     */
    private int urlIndex = 0;
    /**
     * Bytes written by the current attempt, kept so a failed attempt can be taken back out of
     * downloadedBytes.
     */
    private int attemptBytes;

    public EpisodeDownloadTask(Context context, DownloadEpisodeInfo downloadEpisodeInfo, DownloadListener2 downloadListener2) {
        this.context = context;
        this.episodeInfo = downloadEpisodeInfo;
        this.listener = downloadListener2;
    }

    /**
     * Clearing the field makes later calls no-ops and stops openConnection4 from disconnecting it
     * again.
     */
    private void closeConnection() {
        HttpURLConnection httpURLConnection = this.connection;
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
            this.connection = null;
        }
    }

    /**
     * Closes the file, then the raw stream, then the buffered wrapper, skipping nulls; an
     * IOException from one close skips the rest.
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
     * Copies in 8 KB chunks until end of stream or cancellation and returns the bytes written in
     * this attempt, or -1 when either stream is null. The network checks run after each write, so
     * the chunk just read is still written before a NetworkErrorException.
     */
    private int copyStream(InputStream in, RandomAccessFile out) throws NetworkErrorException, IOException {
        if (in == null || out == null) {
            return -1;
        }
        int nbRead;
        int nbTotal;
        BufferedInputStream inputStream = null;

        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(in, 8192);
            nbTotal = 0;

            // A cancelled copy leaves the loop and returns its partial count normally; the caller
            // learns of it through isAborted.
            while (!this.cancelled) {
                try {
                    nbRead = inputStream.read(buffer, 0, buffer.length);
                    if (nbRead == -1) {
                        break;
                    }
                    out.write(buffer, 0, nbRead);
                    nbTotal += nbRead;
                    this.attemptBytes = nbTotal;
                    this.downloadedBytes += (long) nbRead;
                    publishProgress(new Integer[]{(int) this.downloadedBytes, (int) this.totalBytes});
                    if (!AppConfig.networkAvailable) {
                        throw new NetworkErrorException("Network Blocked.");
                    } else if (AppConfig.networkAvailable && !AppConfig.wifiConnected && !this.allowMobileData) {
                        throw new NetworkErrorException("only Wifi download");
                    }
                } catch (SocketTimeoutException e) {
                    // The rethrown exception is still a SocketTimeoutException, so doInBackground
                    // treats it as a retryable failure.
                    throw new SocketTimeoutException("copy socket timeout");
                }
            }

            // On normal completion the connection and all streams are closed before the count is
            // returned.
            closeConnection();
            out.close();
            inputStream.close();
            in.close();
            return nbTotal;
        } catch (IOException e2) {
            closeConnection();
            closeStreams(in, out, inputStream);
            throw e2;
        } catch (NetworkErrorException e3) {
            closeConnection();
            closeStreams(in, out, inputStream);
            throw e3;
        } catch (ArrayIndexOutOfBoundsException e4) {
            closeConnection();
            closeStreams(in, out, inputStream);
            throw e4;
        }
    }

    private void deleteTempFile() {
        if (this.tempFile != null && this.tempFile.exists()) {
            this.tempFile.delete();
        }
    }

    private long startDownload() throws RouterParseException, RouterHandlerException, NetworkErrorException, IOException {
        return downloadToFile();
    }

    /**
     * Connects and reads Content-Length before looking at the target, so an existing target still
     * yields fileLength for crediting.
     */
    private long downloadToFile() throws RouterParseException, RouterHandlerException, NetworkErrorException, IOException {
        if (!AppConfig.networkAvailable) {
            throw new NetworkErrorException("Network Blocked.");
        }

        this.connection = openConnection4(this.url);
        this.connection.connect();
        this.fileLength = (long) this.connection.getContentLength();
        // RouterParseException here means the picture is already on disk; doInBackground counts it
        // as done rather than as a failure.
        if (this.targetFile.exists()) {
            if (this.tempFile != null && this.tempFile.exists()) {
                this.tempFile.delete();
            }
            throw new RouterParseException("file is exist, url = " + this.url);
        }

        long aSize = StorageInfo.getAvailableBytes();
        // An unknown length of -1 never exceeds the free space, so it always passes this check.
        if (this.fileLength > aSize) {
            throw new RouterHandlerException("Sdcard No Memory.");
        }

        return copyStream(this.connection.getInputStream(), new TrackedRandomAccessFile(this.tempFile, "rw"));
    }

    /**
     * Any previous connection is disconnected first. A read that stalls past the 10 s read timeout
     * surfaces in copyStream as a SocketTimeoutException. The identity encoding asks for an
     * uncompressed body.
     */
    private HttpURLConnection openConnection4(String downloadUrl) throws IOException {
        if (this.connection != null) {
            this.connection.disconnect();
        }
        HttpURLConnection openConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(downloadUrl).openConnection());
        openConnection.setRequestProperty("Connection", "keep-alive");
        openConnection.setRequestProperty("User-Agent", "stagefright/1.2 (Linux;Android 4.2.2)");
        openConnection.setRequestProperty("Accept-Encoding", "identity");
        openConnection.setRequestProperty("Accept", "*/*");
        openConnection.setRequestProperty("x-GETzip", "supported");
        openConnection.setRequestProperty("Referer", downloadUrl);
        openConnection.setRequestProperty("Cache-Control", "no-cache");
        openConnection.setConnectTimeout(15000);
        openConnection.setReadTimeout(10000);
        return openConnection;
    }

    /**
     * Returns the first supported language that equals the current comic font mode, else the first
     * listed one; for the list ["a","b"] a mode of "b" gives "b" and a mode of "c" gives "a". On a
     * failed or empty reply it sets error and returns null, which doInBackground turns into -1.
     */
    private String selectLanguage() {
        TagListResult languageResult = EpisodeApi.getEpisodeVoteInfo(1, this.episodeInfo.cartoonId);
        if (languageResult == null || languageResult.isSuccess() == false) {
            this.error = new NetworkErrorException("Getting Episode Support Language Error.");
            return null;
        } else if (languageResult.data == null || languageResult.data.length == 0) {
            this.error = new NetworkErrorException("Getting Episode Support Language Null.");
            return null;
        } else {
            String defaultLanguage = languageResult.data[0];
            for (String language : languageResult.data) {
                if (FontModePrefs.getComicFontMode().equals(language)) {
                    return language;
                }
            }
            return defaultLanguage;
        }
    }

    /**
     * Saves each picture's local path, built from the episode path and image URL, so stored
     * records point at where the file will land.
     */
    private void prepareDownloadFiles() {
        int length = this.playInfo.data.length;
        for (int i = 0; i < length; i++) {
            ComicPicturesResult.PictureItem pictureItem = this.playInfo.data[i];
            String picturePathName = DownloadStore.buildPictureFilePath(this.episodeInfo.path, pictureItem.imageUrl);
            DownloadStore.updatePictureFilePath(this.context, pictureItem.imageUrl, picturePathName);
        }
    }

    /**
     * Runs on the worker thread in three phases: build the picture list and totals, create the
     * episode folder, then fetch pictures one by one with up to three consecutive retries each.
     */
    protected Long doInBackground(Void... params) {
        // This early -1 leaves error null, so handleResult calls onError with a null error.
        if (!DownloadStore.canDownload(this.context)) {
            return Long.valueOf(-1L);
        }

        this.playInfo = DownloadPictureLoader.queryPictures(this.context, this.episodeInfo);
        if (this.playInfo != null && this.playInfo.data != null && this.playInfo.data.length > 0) {
            prepareDownloadFiles();
            // A nonzero stored size skips the remote lookup; downloadedBytes resumes from the
            // sizes of pictures already saved.
            this.totalBytes = this.episodeInfo.size;
            this.downloadedBytes = DownloadStore.getDownloadedPictureSize(this.context, this.episodeInfo);
            // With no stored size the list is fetched remotely only to count and size it; the
            // pictures are not inserted in this branch.
            if (this.totalBytes == 0) {
                String selectedLanguage = selectLanguage();
                if(TextUtils.isEmpty(selectedLanguage)) {
                    return -1L;
                }

                this.episodeInfo.label = selectedLanguage;
                this.playInfo = EpisodeApi.getEpisodeDownloadInfo(this.episodeInfo.cartoonId, selectedLanguage);

                if (this.playInfo == null || this.playInfo.isSuccess() == false || this.playInfo.data == null) {
                    this.error = new NetworkErrorException("Getting Episode Url Return NULL.");
                    // errorCode 1 is reported as a pay check failure and sets flag to 1.
                    if (this.playInfo != null && this.playInfo.errorCode == 1) {
                        this.episodeInfo.flag = 1;
                        this.error = new NetworkErrorException("Getting Episode PAY CHECK FAILED.");
                    }
                    return Long.valueOf(-1L);
                }
                DownloadStore.updateEpisodePictureCount(this.context, this.episodeInfo.episodeId, this.episodeInfo.cartoonId, this.playInfo.data.length);
                int length = this.playInfo.data.length;
                for (int i = 0; i < length; i++) {
                    // Sizes of 100, 200 and 300 bytes give a totalBytes of 600.
                    this.totalBytes += (long) this.playInfo.data[i].size;
                }
            }
        } else {
            // With no local list, the remote list is fetched and each picture is inserted so a
            // later run finds local records.
            String selectedLanguage = selectLanguage();
            if(TextUtils.isEmpty(selectedLanguage)) {
                return -1L;
            }

            this.episodeInfo.label = selectedLanguage;
            this.playInfo = EpisodeApi.getEpisodeDownloadInfo(this.episodeInfo.cartoonId, selectedLanguage);
            if (this.playInfo == null || !this.playInfo.isSuccess() || this.playInfo.data == null) {
                this.error = new NetworkErrorException("Getting Episode Url Return NULL.");
                if (this.playInfo != null && this.playInfo.errorCode == 1) {
                    this.episodeInfo.flag = 1;
                    this.error = new NetworkErrorException("Getting Episode PAY CHECK FAILED.");
                }
                return Long.valueOf(-1L);
            }

            DownloadStore.updateEpisodePictureCount(this.context, this.episodeInfo.episodeId, this.episodeInfo.cartoonId, this.playInfo.data.length);
            int length = this.playInfo.data.length;
            for (int i = 0; i < length; i++) {
                DownloadStore.insertPicture(this.context, this.playInfo.data[i], this.episodeInfo);
                this.totalBytes += (long) this.playInfo.data[i].size;
            }
        }

        // flag is reset to 0 once a picture list has been obtained.
        this.episodeInfo.flag = 0;
        // The summed total is stored on the episode so later runs take the stored-size path.
        this.episodeInfo.size = this.totalBytes;
        File episodeRoot = new File(DownloadStore.buildEpisodeDir(this.episodeInfo.episodeId, this.episodeInfo.cartoonId));
        if (!episodeRoot.exists()) {
            episodeRoot.mkdirs();
        }


        long downloadResult = 0;
        int retryCount = 0;
        // retryCount counts consecutive failures of the current picture and is reset once the
        // picture is handled.
        while (this.urlIndex < this.playInfo.data.length) {
            ComicPicturesResult.PictureItem pictureItem = this.playInfo.data[this.urlIndex];
            this.allowMobileData = DownloadPrefs.canDownloadBy3g(this.context);

            // 下载失败重试次数
            if (retryCount >= 3) {
                this.error = new NetworkErrorException("Out Of Try Time.");
                return -1L;
            }

            this.url = pictureItem.imageUrl;
            String tmpPath = DownloadStore.buildTmpPath(this.episodeInfo.path, this.url);
            this.tempFile = new File(tmpPath);
            // The old temp file is removed because "rw" mode opens an existing file without
            // truncating it, so stale bytes beyond the new data would remain.
            if (this.tempFile.exists()) {
                this.tempFile.delete();
            }
            this.tempFile = new File(tmpPath);
            String picturePathName = DownloadStore.buildPictureFilePath(this.episodeInfo.path, pictureItem.imageUrl);
            this.targetFile = new File(picturePathName);
            // Cleared so the success check after the download reflects only this attempt.
            this.error = null;
            try {
                downloadResult = startDownload();
            } catch (NetworkErrorException networkException) {
                this.error = networkException;
                break;
            } catch (SocketTimeoutException e3) {
                if (!this.stopRequested) {
                    this.error = e3;
                    retryCount++;
                    this.downloadedBytes -= (long) this.attemptBytes;
                    this.attemptBytes = 0;
                    continue;
                }
                break;
            } catch (IOException e4) {
                if (!this.stopRequested) {
                    this.error = e4;
                    retryCount++;
                    this.downloadedBytes -= (long) this.attemptBytes;
                    this.attemptBytes = 0;
                    continue;
                }
                break;
            } catch (RouterHandlerException e5) {
                this.error = e5;
                break;
            } catch (ArrayIndexOutOfBoundsException e6) {
                this.error = e6;
                break;
            } catch (RouterParseException e7) {
                this.error = null;
                // The server's reported length for the existing file is credited, clamped to
                // totalBytes. An unknown length (-1) credits nothing.
                if (this.fileLength > 0) {
                    this.downloadedBytes += this.fileLength;
                }
                // With totalBytes 1000, downloadedBytes 900 and fileLength 300, the sum 1200 is
                // clamped to 1000.
                if (this.downloadedBytes >= this.totalBytes) {
                    this.downloadedBytes = this.totalBytes;
                }
                publishProgress(new Integer[]{(int) this.downloadedBytes, (int) this.totalBytes});
                downloadResult = 0L;
            }

            closeConnection();
            // Cancellation exits before urlIndex advances, so the current picture is neither
            // recorded nor renamed.
            if (isAborted()) {
                break;
            }
            this.urlIndex++;
            // downloadTime holds a byte count here; status stays 1 until the credited bytes reach
            // totalBytes, then becomes 2.
            if (!isAborted() && this.error == null) {
                this.episodeInfo.downloadTime = this.downloadedBytes;
                if (this.episodeInfo.downloadTime < this.totalBytes) {
                    this.episodeInfo.status = 1;
                } else {
                    this.episodeInfo.downloadTime = this.totalBytes;
                    this.episodeInfo.status = 2;
                }
                this.episodeInfo.size = this.totalBytes;
                DownloadStore.updateEpisodeRecordFull(this.context, this.episodeInfo);
                File downloadFile = new File(tmpPath);
                File targetFile = new File(picturePathName);
                // Moves the finished temp file into its final picture path.
                downloadFile.renameTo(targetFile);
                this.attemptBytes = 0;
            }
            retryCount = 0;
        }

        // Both flags are set together only by cancelDownload; onAborted is then called here from
        // the worker thread.
        if (this.stopRequested && this.cancelled && this.listener != null) {
            this.listener.onAborted(this);
        }

        // Only the last picture's result is returned; a value of 0 means that picture already
        // existed.
        return downloadResult;
    }

    public DownloadEpisodeInfo getEpisodeInfo() {
        return this.episodeInfo;
    }

    public final float getPercent() {
        return this.percent;
    }

    public final long getDownloadedBytes() {
        return this.downloadedBytes;
    }

    /**
     * True once cancelDownload or onCancelled has run.
     */
    public boolean isAborted() {
        return this.cancelled;
    }

    /**
     * The first call sets both flags, which stops copyStream and makes doInBackground call
     * onAborted. A later call, with cancelled already set, calls onAborted directly. This method
     * never calls AsyncTask.cancel, so onPostExecute still runs and handleResult picks the
     * outcome.
     */
    public void cancelDownload() {
        super.onCancelled();
        if (this.cancelled && this.listener != null) {
            this.listener.onAborted(this);
        } else {
            this.stopRequested = true;
            this.cancelled = true;
        }
    }

    /**
     * Success needs a result other than -1 and a null error. A cancelled task with a listener then
     * gets its temp file deleted and onCancelled; otherwise onSuccess. Every failure deletes the
     * temp file and passes error, possibly null, to onError. A copy cancelled midway returns its
     * partial count with no error, so it ends in onCancelled.
     */
    protected void handleResult(Long result) {
        if (result.longValue() != -1 && this.error == null) {
            if (!this.cancelled || this.listener == null) {
                if (this.listener != null) {
                    this.listener.onSuccess(this);
                }
            } else {
                deleteTempFile();
                this.listener.onCancelled(this);
            }
        } else if (this.listener != null) {
            deleteTempFile();
            this.listener.onError(this, this.error);
        }
    }

    /**
     * AsyncTask calls this on the UI thread after a cancel; setting the flag also stops the copy
     * loop at its next read.
     */
    public void onCancelled() {
        super.onCancelled();
        this.cancelled = true;
        if (this.listener != null) {
            this.listener.onCancelled(this);
        }
    }

    protected void onPostExecute(Long result) {
        handleResult(result);
    }

    protected void onPreExecute() {
        if (this.listener != null) {
            this.listener.onStart(this);
        }
    }

    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    /**
     * With 50 of 200 bytes, percent becomes 25.0; a total of 0 or less skips the update, which
     * avoids dividing by zero.
     */
    protected void reportProgress(Integer... values) {
        if (values.length > 1) {
            int current = values[0];
            int total = values[1];
            if (total > 0) {
                this.percent = (float) (((double) current) / (((double) total) * 1.0d) * 100.0d);
                this.listener.onProgress(this);
            }
        }
    }

    /**
     * Its write passes straight through to RandomAccessFile.
     */
    private final class TrackedRandomAccessFile extends RandomAccessFile {
        public TrackedRandomAccessFile(File file, String mode) throws FileNotFoundException {
            super(file, mode);
        }

        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
        }
    }
}
