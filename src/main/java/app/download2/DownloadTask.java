/*
 * Downloads one book's two files as an Android AsyncTask and reports each stage to a
 * DownloadListener. onPreExecute fires onStart. runDownload, on the background thread, gets the
 * episode's two URLs from DownloadStore or EpisodeApi, then for each URL streams the response into
 * a temp file through copyStream and renames it to its final path, with up to three attempts per
 * URL. Progress goes through publishProgress to updateProgress, and onPostExecute passes the
 * result to handleResult, which chooses onFailed, onDelete, onPause or onComplete. The volatile
 * cancelled flag, set from other threads by onCancelled or cancelAndDelete, stops the copy loop
 * and the URL loop between chunks.
 */
package app.download2;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.sysato.comic.download.fiction.DownloadBookInfo;

import app.api2.EpisodeApi;
import app.auth.AppConfig;
import app.download.DownloadPrefs;
import app.download3.DownloadStore;
import app.download3.StorageInfo;
import net.valvovik.FileUploadResult;
import router.error.RouterHandlerException;
import router.error.RouterParseException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Raw AsyncTask type: doInBackground, onProgressUpdate and onPostExecute take Object and cast it
 * to Void[], Integer[] and Long.
 */
public class DownloadTask extends AsyncTask {
    private static final String TAG = EpisodeDownloadTask.class.getCanonicalName();
    private Context context;
    /**
     * Written from other threads by onCancelled and cancelAndDelete; copyStream and the URL loop
     * read it between chunks.
     */
    private volatile boolean cancelled = false;
    /**
     * While set, network and IO failures are not recorded as errors, so a deletion does not end in
     * onFailed.
     */
    private boolean deleteRequested = false;
    private volatile boolean deleteNotified = false;
    /**
     * Whether copying may go on without Wi-Fi; it is read from DownloadPrefs once the episode is
     * resolved.
     */
    private boolean mobileAllowed = true;
    private File tempFile;
    private File finalFile;
    /**
     * Book size used as the progress denominator; runDownload sets it from bookInfo.size at the
     * start.
     */
    private long totalBytes;
    /**
     * Length of this URL's response, compared with free storage. It is -1 when the server gives
     * none, and -1 always passes that check.
     */
    private long contentLength;
    /**
     * Running total across both URLs; a failed network or IO attempt resets it to its value before
     * that URL.
     */
    private long downloadedBytes;
    private float progress;
    private HttpURLConnection connection;
    private DownloadBookInfo bookInfo;
    private DownloadListener listener;
    private Throwable error = null;
    private String currentUrl;

    public DownloadTask(Context context, DownloadBookInfo bookInfo, DownloadListener listener) {
        this.context = context;
        this.bookInfo = bookInfo;
        this.listener = listener;
    }

    /**
     * Clearing the field lets later calls skip a connection that is already closed.
     */
    private void disconnectConnection() {
        if (this.connection != null) {
            this.connection.disconnect();
            this.connection = null;
        }

    }

    /**
     * Closes the file before the network streams; if one close throws, the later ones are skipped.
     */
    private void closeStreams(InputStream in, RandomAccessFile out, BufferedInputStream entityStream) throws IOException {
        if (out != null) {
            out.close();
        }

        if (in != null) {
            in.close();
        }

        if (entityStream != null) {
            entityStream.close();
        }

    }

    /**
     * Copies the response into out in 8 KB chunks, adds each chunk to downloadedBytes, publishes
     * progress, and returns the bytes copied in this call, or -1 if either stream is null. The
     * network checks run after each write, so losing the network, or losing Wi-Fi when mobile data
     * is not allowed, ends the attempt within one chunk.
     */
    private int copyStream(InputStream in, RandomAccessFile out) throws NetworkErrorException, IOException {
        if (in != null && out != null) {
            BufferedInputStream entityStream = null;
            try {
                byte[] buff = new byte[8192];
                entityStream = new BufferedInputStream(in, 8192);
                int remProgress = 0;

                // A cancel ends the loop between chunks. The streams are then closed and the
                // partial count returned as usual, and runDownload skips the rename because
                // cancelled is set.
                while (!this.cancelled) {
                    try {
                        int readSize = entityStream.read(buff, 0, 8192);
                        if (readSize != -1) {
                            out.write(buff, 0, readSize);
                            this.downloadedBytes += (long)readSize;
                            remProgress += readSize;
                            // Cast to int for AsyncTask's Integer values; counts above
                            // Integer.MAX_VALUE wrap.
                            this.publishProgress(new Integer[]{(int)this.downloadedBytes, (int)this.totalBytes});

                            if (!AppConfig.networkAvailable) {
                                throw new NetworkErrorException("Network Blocked.");
                            }

                            if (!AppConfig.wifiConnected && !this.mobileAllowed) {
                                throw new NetworkErrorException("only Wifi download");
                            }
                            continue;
                        }

                        // End of stream: one last progress update with the final count.
                        this.publishProgress(new Integer[]{(int)this.downloadedBytes, (int)this.totalBytes});
                    } catch (SocketTimeoutException e) {
                        // Rethrown with a fixed message; the outer catch still closes everything,
                        // and runDownload retries it like any timeout.
                        throw new SocketTimeoutException("copy socket timeout");
                    }
                    break;
                }

                this.disconnectConnection();
                out.close();
                entityStream.close();
                in.close();
                return remProgress;
            } catch (IOException | NetworkErrorException | ArrayIndexOutOfBoundsException e) {
                this.disconnectConnection();
                this.closeStreams(in, out, entityStream);
                throw e;
            }
        } else {
            return -1;
        }
    }

    /**
     * Deletes the two final files whose paths runDownload stored in author and filePath;
     * File.delete does nothing and returns false when a file is missing.
     */
    private void deleteFiles() {
        if (this.bookInfo != null) {
            if (!TextUtils.isEmpty(this.bookInfo.author)) {
                File dir = new File(this.bookInfo.author);
                dir.delete();
            }

            if (!TextUtils.isEmpty(this.bookInfo.filePath)) {
                File dir = new File(this.bookInfo.filePath);
                dir.delete();
            }

        }
    }

    /**
     * Only the temp file of the URL fetched last is removed.
     */
    private void deleteTempFile() {
        if (this.tempFile != null && this.tempFile.exists()) {
            this.tempFile.delete();
        }

    }

    private long attemptDownload() throws RouterParseException, RouterHandlerException, NetworkErrorException, IOException {
        return this.fetchFile();
    }

    /**
     * One attempt at currentUrl. It fails fast without network, then connects, then signals an
     * already complete final file with RouterParseException and too little storage with
     * RouterHandlerException, and only then copies into tempFile.
     */
    private long fetchFile() throws RouterParseException, RouterHandlerException, NetworkErrorException, IOException {
        if (!AppConfig.networkAvailable) {
            throw new NetworkErrorException("Network Blocked.");
        }

        this.connection = this.openConnection3(this.currentUrl);
        this.connection.connect();
        this.contentLength = (long)this.connection.getContentLength();
        // A final file that already has half the book size counts as already downloaded
        if (this.finalFile != null && this.finalFile.exists() && this.finalFile.length() == this.bookInfo.size >> 1) {
            if (this.tempFile != null && this.tempFile.exists()) {
                this.tempFile.delete();
            }

            // For a book of size 2,000,000, a final file counts as done at 1,000,000 bytes and
            // adds 1,000,000 here, so two existing files bring downloadedBytes to the full size.
            this.downloadedBytes += (long)(this.bookInfo.size >> 1);
            throw new RouterParseException("file is exist, url = " + this.currentUrl);
        }

        long available = StorageInfo.getAvailableBytes();
        if (this.contentLength > available) {
            throw new RouterHandlerException("Sdcard No Memory.");
        }

        InputStream inputStream = this.connection.getInputStream();
        // Opened in rw mode at offset zero, so a retry writes from the start over whatever a
        // failed attempt left in the temp file.
        DownloadTask.DownloadFile outStream = new DownloadTask.DownloadFile(this.tempFile, "rw");
        int readSize = this.copyStream(inputStream, outStream);
        // Only this attempt's copied count is returned; downloadedBytes keeps the running total.
        return (long)readSize;
    }

    /**
     * Builds, but does not connect, a GET connection with fixed headers, the Firebase Performance
     * wrapper, a 15 s connect timeout and a 10 s read timeout. Any previous connection is
     * disconnected first.
     */
    private HttpURLConnection openConnection3(String uri) throws IOException {
        if (this.connection != null) {
            this.connection.disconnect();
        }

        URL url = new URL(uri);
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        connection.setRequestProperty("Connection", "keep-alive");
        connection.setRequestProperty("User-Agent", "stagefright/1.2 (Linux;Android 4.2.2)");
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setRequestProperty("Accept", "*/*");
        connection.setRequestProperty("x-GETzip", "supported");
        connection.setRequestProperty("Referer", uri);
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(10000);
        return connection;
    }

    protected Long runDownload(Void... integers) {
        // When DownloadStore.canDownload refuses, -1 comes back with no error set, and
        // handleResult reports onFailed with a null error.
        if (!DownloadStore.canDownload(this.context)) {
            return -1L;
        } else {
            byte attemptCount = 0;
            long downloadedTemp = 0L;
            this.totalBytes = this.bookInfo.size;
            // Byte count and flags restart at zero for every run.
            this.bookInfo.timestamp = 0L;
            this.bookInfo.flags = 0;
            // A chapter found in the store is used as it is; only a freshly fetched one is checked
            // for success and for two non-empty URLs.
            FileUploadResult pictureChapter = DownloadStore.getPictureChapter(this.context, this.bookInfo.category);
            if (pictureChapter == null) {
                pictureChapter = EpisodeApi.getDownloadEpisode(this.bookInfo.category);
                if (pictureChapter != null && pictureChapter.isSuccess() && !TextUtils.isEmpty(pictureChapter.data) && !TextUtils.isEmpty(pictureChapter.simplifiedFileUrl)) {
                    this.mobileAllowed = DownloadPrefs.canDownloadBy3g(this.context);
                } else {
                    this.error = new NetworkErrorException("Getting Episode Url Return NULL.");
                    // Error code 1 gets its own message and sets flags to 1 in place of the
                    // generic failure.
                    if (pictureChapter != null && pictureChapter.errorCode == 1) {
                        this.bookInfo.flags = 1;
                        this.error = new NetworkErrorException("Getting Episode PAY CHECK FAILED.");
                    }

                    // Status 4 matches what onTaskFailed writes; the record is saved there, not
                    // here.
                    this.bookInfo.status = 4;
                    return -1L;
                }
            } else {
                this.mobileAllowed = DownloadPrefs.canDownloadBy3g(this.context);
            }

            File bookDir = new File(DownloadStore.buildBookDirectory(this.bookInfo.bookId));
            if (!bookDir.exists()) {
                bookDir.mkdirs();
            }

            // data is fetched first and its final path kept in author; simplifiedFileUrl comes
            // second, with its path in filePath. These are the two paths deleteFiles and
            // DownloadManager.deleteBook use.
            String[] urls = new String[]{pictureChapter.data, pictureChapter.simplifiedFileUrl};
            int urlIndex = 0;

            while(urlIndex < urls.length && !this.cancelled) {
                this.currentUrl = urls[urlIndex];
                String fileName = DownloadStore.buildBookTmpPath(this.bookInfo.bookId, this.currentUrl, urlIndex == 1);
                this.tempFile = new File(fileName);
                // A temp file left over from an earlier run is deleted, so a URL is never resumed
                // from a partial file.
                if (this.tempFile.exists()) {
                    this.tempFile.delete();
                }

                this.tempFile = new File(fileName);
                String finalPath = DownloadStore.buildBookFilePath(this.bookInfo.bookId, this.currentUrl, urlIndex == 1);
                // An empty final path ends the whole run as a failure before any request is made.
                if (TextUtils.isEmpty(finalPath)) {
                    this.error = new IllegalArgumentException("Url LENGTH < 2");
                    this.bookInfo.status = 4;
                    return -1L;
                }

                if (urlIndex == 0) {
                    this.bookInfo.author = finalPath;
                } else {
                    this.bookInfo.filePath = finalPath;
                }

                this.finalFile = new File(finalPath);
                Exception attemptException = null;
                // Each URL gets up to three attempts; urlStartBytes lets a failed attempt roll the
                // running byte total back.
                attemptCount = 0;
                int maxAttemptCount = 3;
                long urlStartBytes = this.downloadedBytes;

                // Setting the count to 4 ends the retries after a success or an existing file
                do {
                    attemptException = null;

                    try {
                        downloadedTemp = this.attemptDownload();
                        if (!this.cancelled) {
                            // Skipped when cancelled, so a partial temp file never becomes the
                            // final file.
                            this.tempFile.renameTo(this.finalFile);
                        }
                        attemptCount = 4;
                    } catch (NetworkErrorException e) {
                        // During a deletion the failure is not recorded, so the run ends without
                        // an error and handleResult takes the cancelled branch.
                        if (!this.deleteRequested) {
                            attemptException = e;
                        }
                        this.downloadedBytes = urlStartBytes;
                        ++attemptCount;
                        continue;
                    } catch (SocketTimeoutException e) {
                        if (!this.deleteRequested) {
                            attemptException = e;
                        }
                        this.downloadedBytes = urlStartBytes;
                        ++attemptCount;
                        continue;
                    } catch (IOException e) {
                        if (!this.deleteRequested) {
                            attemptException = e;
                        }

                        // Each failed copy attempt resets the byte count to its value before this URL.
                        this.downloadedBytes = urlStartBytes;
                        ++attemptCount;
                        continue;
                    } catch (RouterHandlerException | ArrayIndexOutOfBoundsException e) {
                        attemptException = e;
                        ++attemptCount;
                        continue;
                    } catch (RouterParseException e) {
                        this.publishProgress(new Integer[]{(int)this.downloadedBytes, (int)this.totalBytes});
                        attemptCount = 4;
                        attemptException = null;
                        downloadedTemp = 0L;
                        continue;
                    } finally {
                        // Runs after every attempt and reports its exception, or null on success.
                        app.analytics.ShareTrackerHub.reportDownloadingTask("fiction", this.bookInfo.category, attemptException);
                    }
                } while(attemptCount < maxAttemptCount);

                // Three failed attempts on a URL end the run with that error, and any remaining
                // URL is not tried.
                if (attemptException != null) {
                    this.error = attemptException;
                    break;
                }

                ++urlIndex;
            }

            this.disconnectConnection();
            this.isAborted();
            // Success is recorded here, on the background thread, before onPostExecute delivers
            // onComplete; timestamp is set to the full size.
            if (!this.isAborted() && this.error == null) {
                this.bookInfo.timestamp = this.bookInfo.size;
                this.bookInfo.status = 2;
                DownloadStore.updateBookRecord(this.context, this.bookInfo);
                DownloadStore.updateChapterPaths(this.context, pictureChapter, this.bookInfo);
            }

            if (this.deleteRequested && this.cancelled && !this.deleteNotified && this.listener != null) {
                this.listener.onDelete(this);
            }

            // Returns the count copied from the last URL, or 0 when that file already existed;
            // handleResult only tells -1 apart from other values.
            return downloadedTemp;
        }
    }

    protected Object doInBackground(Object[] voids) {
        return this.runDownload((Void[])voids);
    }

    public DownloadBookInfo getBookInfo() {
        return this.bookInfo;
    }

    public final float getProgress() {
        return this.progress;
    }

    public final long getDownloadedBytes() {
        return this.downloadedBytes;
    }

    public boolean isAborted() {
        return this.cancelled;
    }

    /**
     * Called from DownloadManager.removeBook on that caller's thread. The flags stop the run at
     * its next check, the final files are deleted at once, and onDelete fires right away, so the
     * manager removes the book without waiting for the run to end.
     */
    public void cancelAndDelete() {
        this.deleteRequested = true;
        this.cancelled = true;
        this.deleteFiles();
        if (this.listener != null) {
            this.deleteNotified = true;
            this.listener.onDelete(this);
        }

    }

    /**
     * Order of checks: a -1 result or any recorded error takes precedence over cancellation, and a
     * cancel becomes onDelete only when cancelAndDelete asked for it; otherwise it becomes
     * onPause.
     */
    protected void handleResult(Long integer) {
        app.analytics.ShareTrackerHub.reportDownloadEnd("audio_book", this.bookInfo.category, integer, this.error);
        if (integer == -1L || this.error != null) {
            if (this.listener != null) {
                this.deleteTempFile();
                this.listener.onFailed(this, this.error);
            }

        } else if (this.cancelled && this.listener != null) {
            // Only the current URL's temp file is removed; a pause keeps any final file that was
            // already renamed.
            this.deleteTempFile();
            if (this.deleteRequested) {
                this.deleteFiles();
                if (!this.deleteNotified) {
                    this.listener.onDelete(this);
                }
            } else {
                this.listener.onPause(this);
            }

        } else {
            if (this.listener != null) {
                this.listener.onComplete(this);
            }

        }
    }

    /**
     * Public so that DownloadManager.cancelTask can call it directly on a running task. It sets
     * the flag and fires onPause at once, and handleResult fires onPause again when the run
     * returns.
     */
    public void onCancelled() {
        super.onCancelled();
        this.cancelled = true;
        if (this.listener != null) {
            this.listener.onPause(this);
        }

    }

    protected void onPostExecute(Object aLong) {
        this.handleResult((Long)aLong);
    }

    /**
     * Runs on the main thread before doInBackground, so onStart reaches the manager before any
     * progress update.
     */
    protected void onPreExecute() {
        app.analytics.ShareTrackerHub.reportDownloadStart("fiction", this.bookInfo.category);
        if (this.listener != null) {
            this.listener.onStart(this);
        }

    }

    protected void onProgressUpdate(Object[] values) {
        this.updateProgress((Integer[])values);
    }

    protected void updateProgress(Integer... progressValues) {
        if (progressValues.length > 1) {
            int fileSize = progressValues[0];
            int total = progressValues[1];
            if (total > 0) {
                // Percentage of total: 512,000 of 2,048,000 bytes gives 25.0. With a total of zero
                // or less, nothing is reported.
                this.progress = (float)((double)fileSize / ((double)total * (double)1.0F) * (double)100.0F);
                this.listener.onProgress(this);
            }
        }

    }

    private final class DownloadFile extends RandomAccessFile {
        public DownloadFile(File file, String mode) throws FileNotFoundException {
            super(file, mode);
        }

        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
        }
    }
}
