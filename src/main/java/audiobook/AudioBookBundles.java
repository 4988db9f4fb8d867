package audiobook;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;

import app.dormenix.HistoryDb;
import audio.history.AudioBookHistory;
import com.sysato.comic.db.download.audio.DownloadAudioBookInfo;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;

/**
 * The extras bundle of the audio book being played: the book, the episode index (1-based) and
 * count, the episode itself, and the poster and title shown by the float button and the
 * notification. MusicService's session carries it to every screen connected to it.
 */
public final class AudioBookBundles {
    private static final String CARTOON_ID = "COMIC_DETAIL_INFO_ID_KEY";
    private static final String EPISODE_INDEX = "CURRENT_INDEX_KEY";
    private static final String EPISODE_COUNT = "EPISODE_COUNT_KEY";
    private static final String EPISODE = "EPISODE_KEY";
    private static final String FORCE_REFRESH = "FORCE_REFRESH_KEY";
    private static final String POSTER_URL = "POSTER_URL_KEY";
    private static final String TITLE = "TITLE_KEY";

    private AudioBookBundles() {
    }

    public static int getCartoonId(Bundle extras) {
        return extras == null ? 0 : extras.getInt(CARTOON_ID);
    }

    public static int getEpisodeIndex(Bundle extras) {
        return extras.getInt(EPISODE_INDEX);
    }

    public static int getEpisodeCount(Bundle extras) {
        return extras.getInt(EPISODE_COUNT);
    }

    public static boolean isForceRefresh(Bundle extras) {
        return extras.getBoolean(FORCE_REFRESH);
    }

    public static String getPosterUrl(Bundle extras) {
        return extras.getString(POSTER_URL);
    }

    public static String getTitle(Bundle extras) {
        return extras.getString(TITLE);
    }

    public static ComicDetailEpisodesResult.Episode getEpisode(Bundle extras) {
        return (ComicDetailEpisodesResult.Episode) extras.getSerializable(EPISODE);
    }

    /** A copy of the launch's extras for an episode of a book, as the audio book page asks for it. */
    public static Bundle buildBookBundle(int cartoonId, int index, Bundle extras) {
        Bundle bundle = buildBundleForIndex(index, extras);
        bundle.putInt(CARTOON_ID, cartoonId);
        return bundle;
    }

    /** The same for a book whose details are loaded: its episode count, title and poster go along. */
    public static Bundle buildBookBundle(ComicDetailResult.ComicDetail book, int index, Bundle extras) {
        Bundle bundle = buildBookBundle(book.id, index, extras);
        bundle.putInt(EPISODE_COUNT, book.episodesCount);
        bundle.putString(TITLE, book.title);
        bundle.putString(POSTER_URL, book.imgUrl);
        return bundle;
    }

    /** A copy of the bundle that carries the loaded episode. */
    public static Bundle buildEpisodeBundle(Bundle extras, ComicDetailEpisodesResult.Episode episode) {
        Bundle bundle = new Bundle(extras);
        bundle.putSerializable(EPISODE, episode);
        return bundle;
    }

    /** A copy of the bundle that carries a downloaded episode (its chapter is 0-based). */
    public static Bundle buildBundle(Bundle extras, DownloadAudioBookInfo info) {
        ComicDetailEpisodesResult.Episode episode = new ComicDetailEpisodesResult.Episode();
        episode.id = info.episodeId;
        episode.index = info.episodeIndex + 1;
        episode.title = info.title;
        return buildEpisodeBundle(extras, episode);
    }

    /** A copy of the bundle for another episode of the same book; that episode is loaded anew. */
    public static Bundle buildBundleForIndex(int index, Bundle extras) {
        Bundle bundle = new Bundle(extras);
        bundle.putInt(EPISODE_INDEX, index);
        bundle.remove(EPISODE);
        return bundle;
    }

    public static void updateBundleFlag(Bundle extras, boolean forceRefresh) {
        extras.putBoolean(FORCE_REFRESH, forceRefresh);
    }

    /** Records the book in the audio book history, at the episode and position being played. */
    public static void saveHistory(Context context, Bundle extras, long position) {
        AudioBookHistory history = new AudioBookHistory(getCartoonId(extras));
        history.name = getTitle(extras);
        history.cover = getPosterUrl(extras);
        history.episodeCount = getEpisodeCount(extras);
        history.episodeIndex = getEpisodeIndex(extras);
        ComicDetailEpisodesResult.Episode episode = getEpisode(extras);
        if (episode != null) {
            history.episodeId = episode.id;
        }
        history.position = position;
        history.recentDate = System.currentTimeMillis();
        HistoryDb.postHistoryEntry(history);
    }

    public static MediaMetadataCompat metadataForDuration(long duration) {
        return new MediaMetadataCompat.Builder().putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration).build();
    }
}
