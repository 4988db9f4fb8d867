package app.download;

/**
 * The actions that start the download services: comic episodes, book chapters and audio-book
 * chapters.
 */
public final class DownloadActions {
    public static final String EPISODE = "com.sysato.comic.action.DOWNLOAD_COMIC";
    public static final String BOOK = "com.sysato.comic.action.DOWNLOAD_BOOK";
    public static final String AUDIO = "com.sysato.comic.action.DOWNLOAD_AUDIO_BOOK";

    private DownloadActions() {
    }
}
