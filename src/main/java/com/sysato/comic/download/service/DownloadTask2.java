/*
 * Downloads every picture of a comic episode as an AsyncTask, writing each picture to a temp file
 * and renaming it to its cache file, while DownloadManager keeps the per-episode database rows
 * current. onPreExecute reports start, then doInBackground loads the picture list, either resumed
 * from storage or fetched from ComicApi. It walks the list, and for each picture startDownload and
 * copyStream stream the bytes and publish progress. onPostExecute passes the result to finish,
 * which picks the final callback. The UI thread stops work through the volatile stopped and
 * interrupted flags, which the worker checks between chunks and in its retry handlers.
 */
package com.sysato.comic.download.service;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;

import com.sysato.comic.download.error.DownloadParseException;
import com.sysato.comic.download.error.DownloadStateException;
import com.sysato.comic.download.error.DownloadTaskException;
import com.sysato.comic.download.util.DownloadManager;
import com.sysato.comic.download.util.StorageUtil;
import com.sysato.comic.logics.AppPreferences;
import com.sysato.comic.logics.api.ComicApi;
import com.sysato.comic.models.ApiComicPicturesResult;
import com.sysato.comic.models.DownloadEpisodeInfo;
import app.auth.AppConfig;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class DownloadTask2 extends AsyncTask<Void, Integer, Long> {

    private static final String TAG = DownloadTask2.class.getCanonicalName();

    private Context context;

    private DownloadListener2 listener;

    private DownloadEpisodeInfo episodeInfo;

    private File targetFile;
    private File tempFile;

    /**
     * Bytes written in the current picture attempt, subtracted from downloadedBytes before a retry
     * so a failed partial attempt is not counted twice.
     */
    private int attemptBytes;

    /**
     * Running byte count across all pictures, seeded from storage when a download resumes.
     */
    private long downloadedBytes;

    /**
     * Sum of all picture sizes; episodeInfo.downloadedBytes is the field used to persist this
     * total.
     */
    private long totalBytes;

    /**
     * Length reported by the latest response, or -1 when the server sends none; it is credited to
     * downloadedBytes when the cache file already exists.
     */
    private long contentLength;

    /**
     * Percentage from 0 to 100, computed on the UI thread in onProgressUpdate.
     */
    private float progress;

    /**
     * Volatile because cancelDownload and onCancelled set these on the UI thread while
     * doInBackground and copyStream read them on the worker thread.
     */
    private volatile boolean stopped = false;
    private volatile boolean interrupted = false;
    /**
     * Re-read before each picture; when false and Wi-Fi is down, copyStream aborts with a
     * NetworkErrorException.
     */
    private boolean wifiAllowed = true;

    private String currentUrl;

    private Throwable lastError = null;

    private HttpURLConnection connection;

    private ApiComicPicturesResult pictureResult;

    /**
     * Index of the next picture; it only advances after a pass that was not retried.
     */
    private int pictureIndex = 0;

    public DownloadTask2(Context context, DownloadEpisodeInfo episodeInfo, DownloadListener2 listener) {
        this.context = context;
        this.episodeInfo = episodeInfo;
        this.listener = listener;
    }

    public final long getDownloadedBytes() {
        return downloadedBytes;
    }

    public final float getProgress() {
        return progress;
    }

    public DownloadEpisodeInfo getEpisodeInfo() {
        return episodeInfo;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Nulls the field so later calls, and openConnection3, skip an already closed connection.
     */
    private void disconnect() {
        if (null != connection) {
            connection.disconnect();
            connection = null;
        }
    }

    @Override
    protected void onPreExecute() {
        if (null != listener) {
            listener.onStart(this);
        }
    }

    @Override
    protected Long doInBackground(Void... params) {
        // A -1 result with lastError still null makes finish report onError with a null throwable.
        if (!DownloadManager.isDownloadAllowed(context)) {
            return -1L;
        }

        pictureResult = DownloadManager.getUnfinishedPictures(context, episodeInfo);

        // A fresh start fetches the list, records the picture count, inserts one row per picture
        // and sums their sizes into totalBytes.
        if (pictureResult == null ||
                pictureResult.pictures == null ||
                pictureResult.pictures.length <= 0) {
            pictureResult = ComicApi.getComicDownloadPictures(episodeInfo.pageCount);
            if (null == pictureResult || !"success".equals(pictureResult.status)
                    || null == pictureResult.pictures) {
                lastError = new NetworkErrorException("Getting Episode Url Return NULL.");
                return -1L;
            }
            DownloadManager.updatePictureCount(context, episodeInfo.episodeId,
                    episodeInfo.pageCount, pictureResult.pictures.length);
            int count = pictureResult.pictures.length;
            for (int i = 0; i < count; i++) {
                DownloadManager.insertPicture(context, pictureResult.pictures[i], episodeInfo);
                totalBytes += pictureResult.pictures[i].size;
            }
        } else {
            // On resume, if the stored total is 0 the full list is fetched again only to recompute
            // it; the rows are not reinserted, and pictures whose cache file exists are skipped
            // later.
            totalBytes = episodeInfo.downloadedBytes;
            downloadedBytes = DownloadManager.getDownloadedBytes(context, episodeInfo);

            if (totalBytes == 0) {
                pictureResult = ComicApi.getComicDownloadPictures(episodeInfo.pageCount);
                if (null == pictureResult || !"success".equals(pictureResult.status)
                        || null == pictureResult.pictures) {
                    lastError = new NetworkErrorException("Getting Episode Url Return NULL.");
                    return -1L;
                }
                DownloadManager.updatePictureCount(context, episodeInfo.episodeId,
                        episodeInfo.pageCount, pictureResult.pictures.length);
                int count = pictureResult.pictures.length;
                for (int i = 0; i < count; i++) {
                    totalBytes += pictureResult.pictures[i].size;
                }
            }
        }

        episodeInfo.downloadedBytes = totalBytes;

        // tryTime survives the continue statements, so it counts attempts on one picture and is
        // reset only once the loop moves on.
        int tryTime = 0;
        long downloadBytes = 0;
        while (pictureIndex < pictureResult.pictures.length) {
            ApiComicPicturesResult.ApiPictureResult pictureInfo = pictureResult.pictures[pictureIndex];

            wifiAllowed = AppPreferences.canDownloadBy3g(context);

            // The third failed attempt on one picture ends the whole task with -1.
            if (tryTime >= 3) {
                lastError = new NetworkErrorException("Out Of Try Time.");
                return -1L;
            }

            currentUrl = pictureInfo.imageUrl;

            String path = DownloadManager.tempFilePath(episodeInfo.path, pictureInfo.imageUrl);
            tempFile = new File(path);
            // RandomAccessFile in "rw" mode does not truncate, so the old temp file is deleted to
            // keep stale trailing bytes out of a new attempt.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            tempFile = new File(path);

            path = DownloadManager.cacheFilePath(episodeInfo.path, pictureInfo.imageUrl);
            targetFile = new File(path);

            // Loss of network, lack of space and bad indexes end the loop. Timeouts, IO errors and
            // state errors retry the same picture unless cancelDownload set interrupted. Example:
            // with 50,000 bytes done, a timeout after 8,192 new bytes rolls downloadedBytes back
            // from 58,192 to 50,000.
            try {
                lastError = null;
                downloadBytes = downloadFile();
            } catch (NetworkErrorException e) {
                lastError = e;
                break;
            } catch (SocketTimeoutException soTimeout) {
                if (!interrupted) {
                    lastError = soTimeout;
                    tryTime++;
                    downloadedBytes -= attemptBytes;
                    attemptBytes = 0;
                    continue;
                }
                break;
            } catch (IOException e) {
                if (!interrupted) {
                    tryTime++;
                    lastError = e;
                    downloadedBytes -= attemptBytes;
                    attemptBytes = 0;
                    continue;
                }
                break;
            } catch (DownloadStateException e) {
                if (!interrupted) {
                    tryTime++;
                    lastError = e;
                    downloadedBytes -= attemptBytes;
                    attemptBytes = 0;
                    continue;
                }
                break;
            } catch (DownloadTaskException e) {
                lastError = e;
                break;
            } catch (ArrayIndexOutOfBoundsException e) {
                lastError = e;
                break;
            } catch (DownloadParseException e) {
                // the file already exists, count it as downloaded
                lastError = null;
                // An existing cache file counts as done; the sum is clamped so the percentage
                // never passes 100, e.g. 95,000 + 8,000 against a total of 100,000 becomes
                // 100,000.
                downloadedBytes += contentLength;
                if (downloadedBytes >= totalBytes)
                    downloadedBytes = totalBytes;
                publishProgress((int) downloadedBytes, (int) totalBytes);
                downloadBytes = 0;
            }

            // Runs after every outcome that stays in the loop, including the existing-file path,
            // where startDownload leaves the connection open.
            disconnect();

            // 判断下载是否为手动关闭
            if (isStopped())
                break;

            pictureIndex++;
            if (!isStopped() && lastError == null) {
                episodeInfo.size = downloadedBytes;
                // State 1 while bytes remain and 2 once all are counted; the row is saved before
                // the temp file is renamed to its cache path.
                if (downloadedBytes < totalBytes) {
                    episodeInfo.state = 1;
                } else {
                    episodeInfo.size = totalBytes;
                    episodeInfo.state = 2;
                }

                episodeInfo.downloadedBytes = totalBytes;
                DownloadManager.updateEpisode(context, episodeInfo);
                tempFile.renameTo(targetFile);
                attemptBytes = 0;
            }

            tryTime = 0;
        }
        // This pause callback runs on the worker thread, unlike the callbacks fired from
        // onPreExecute and finish.
        if (interrupted && stopped) {
            if (null != listener)
                listener.onPause(this);
        }
        // Holds the byte count of the last picture only; finish just checks whether it equals -1.
        return downloadBytes;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        if (values.length > 1) {
            int currentBytes = values[0];
            int totalBytes = values[1];

            if (totalBytes > 0) {
                // Example: 25,000 of 100,000 bytes gives 25.0.
                progress = (float) ((currentBytes / (totalBytes * 1.0)) * 100);
                listener.onProgress(this);
            }
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        finish(result);
    }

    /**
     * An error wins over cancellation, which wins over completion; the temp file is deleted only
     * when a listener is present.
     */
    protected void finish(Long result) {
        if (result == -1 || lastError != null) {

            if (null != listener) {
                deleteTempFile();
                listener.onError(this, lastError);
            }
        } else {
            if (stopped) {
                if (null != listener) {
                    deleteTempFile();
                    listener.onCancel(this);
                }
            } else {
                if (null != listener)
                    listener.onComplete(this);
            }
        }
    }

    /**
     * The first call sets both flags, so copyStream stops at its next chunk and the retry handlers
     * break instead of retrying. A later call, once stopped, reports onPause directly.
     */
    public void cancelDownload() {
        super.onCancelled();
        if (stopped && null != listener) {
            listener.onPause(this);
        } else {
            interrupted = true;
            stopped = true;
        }
    }

    /**
     * AsyncTask calls this on the UI thread instead of onPostExecute after cancel(), so finish
     * does not run and onCancel is reported here.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        stopped = true;
        if (stopped && null != listener) {
            listener.onCancel(this);
        }
    }

    private long downloadFile() throws NetworkErrorException,
            DownloadParseException, DownloadTaskException, IOException {
        long downloadBytes = -1;

        downloadBytes = startDownload();

        return downloadBytes;
    }

    /**
     * Order matters: check the network, connect, read the length, skip an existing cache file
     * through DownloadParseException, check free space, then copy. With an unknown length of -1
     * the free-space check always passes.
     */
    private long startDownload() throws NetworkErrorException,
            DownloadParseException, DownloadTaskException, IOException {
        int count = -1;
        if (!AppConfig.networkConnected) {
            throw new NetworkErrorException("Network Blocked.");
        }

        connection = openConnection3(currentUrl);
        connection.connect();
        contentLength = connection.getContentLength();

        if (targetFile.exists()) {
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
            throw new DownloadParseException("file is exist, url = " + currentUrl);
        }

        long freeSize = StorageUtil.getFreeBytes();
        if (contentLength > freeSize) {
            disconnect();
            throw new DownloadTaskException("Sdcard No Memory.");
        }

        InputStream input = connection.getInputStream();
        RandomAccessFile raf = new ProgressFile(tempFile, "rw");
        count = copyStream(input, raf);

        return count;
    }

    /**
     * Copies in 8,192-byte chunks and updates the byte counters and progress after each one.
     * Checking stopped before each read ends the copy early but returns normally, so
     * doInBackground's isStopped check ends the loop. Losing the network, or losing Wi-Fi when
     * wifiAllowed is false, throws NetworkErrorException, which is not retried.
     */
    private int copyStream(InputStream inputStream, RandomAccessFile bf) throws NetworkErrorException,
            IOException {
        if (inputStream == null || bf == null)
            return -1;

        final int size = 8192;
        int total = 0;
        int count;
        byte[] buffer = new byte[size];

        BufferedInputStream bis = null;

        try {
            bis = new BufferedInputStream(inputStream, size);
            for (; ; ) {
                if (stopped)
                    break;

                try {
                    if ((count = bis.read(buffer, 0, size)) != -1) {
                        bf.write(buffer, 0, count);
                        total += count;
                        attemptBytes = total;
                        downloadedBytes += count;
                        publishProgress((int) downloadedBytes, (int) totalBytes);

                        if (!AppConfig.networkConnected) {
                            throw new NetworkErrorException("Network Blocked.");
                        }

                        if (AppConfig.networkConnected && !AppConfig.wifiConnected && !wifiAllowed) {
                            throw new NetworkErrorException("only Wifi download");
                        }

                    } else {
                        break;
                    }
                } catch (SocketTimeoutException soTimeout) {
                    // The new timeout passes through the IOException handler below, which closes
                    // the streams, and reaches doInBackground's timeout retry.
                    throw new SocketTimeoutException("copy socket timeout");
                }
            }

            // On success the connection and the streams are closed here and nulled, so nothing is
            // closed twice.
            disconnect();
            bf.close();
            bf = null;
            bis.close();
            bis = null;
            inputStream.close();
            inputStream = null;

            return total;

        } catch (IOException ex) {
            disconnect();
            closeAll(inputStream, bf, bis);
            throw ex;
        } catch (NetworkErrorException ex) {
            disconnect();
            closeAll(inputStream, bf, bis);
            throw ex;
        } catch (ArrayIndexOutOfBoundsException e) {
            disconnect();
            closeAll(inputStream, bf, bis);
            throw e;
        }
    }

    private void closeAll(InputStream inputStream, RandomAccessFile bf,
                          BufferedInputStream bis) throws IOException {
        if (bf != null) {
            bf.close();
        }
        if (inputStream != null) {
            inputStream.close();
        }
        if (bis != null) {
            bis.close();
        }
    }

    /**
     * Replaces any open connection. The read timeout raises SocketTimeoutException, which
     * doInBackground retries, and the identity encoding keeps the bytes on disk equal to the
     * reported length.
     */
    private HttpURLConnection openConnection3(String downloadUrl) throws IOException {
        if (connection != null)
            connection.disconnect();

        URL url = new URL(downloadUrl);
        connection = (HttpURLConnection) url.openConnection();
        // http header setting for avoid gzip
        connection.setRequestProperty("Connection", "keep-alive");
        connection.setRequestProperty("User-Agent", "stagefright/1.2 (Linux;Android 4.2.2)");
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setRequestProperty("Accept", "*/*");
        connection.setRequestProperty("x-GETzip", "supported");
        connection.setRequestProperty("Referer", downloadUrl);
        connection.setRequestProperty("Cache-Control", "no-cache");

        connection.setConnectTimeout(15 * 1000);
        connection.setReadTimeout(10 * 1000);

        return connection;

    }

    private void deleteTempFile() {
        if (null != tempFile && tempFile.exists())
            tempFile.delete();
    }

    /**
     * Only forwards write to RandomAccessFile, adding no behavior of its own.
     */
    private final class ProgressFile extends RandomAccessFile {

        public ProgressFile(File file, String mode) throws FileNotFoundException {
            super(file, mode);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            super.write(buffer, byteOffset, byteCount);
        }
    }
}
