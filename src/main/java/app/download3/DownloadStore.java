/*
 * Keeps the app's offline-download records for three kinds of content (picture episodes, text
 * chapters and audio chapters), plus one detail row per title. initializeDownloads fills four
 * static lists on a background queue. The item lists come from content providers and AudioBookDao,
 * and the detail list from a provider. Each entry's status is then checked against the files on
 * disk, and unfinished work may be restarted. After that, finders, progress queries and detail
 * builders read the in-memory lists, while the create, update and remove methods change a list and
 * the matching database rows together. Work goes to the download services as package-restricted
 * Intents that carry an integer type and the info objects, and files live under
 * DownloadPathHelper's root, keyed by title id and md5 of their URLs.
 */
package app.download3;

import access.AccessChecker;
import app.auth.AppConfig;
import app.dormenix.ComicCache;
import app.dormenix.EpisodeCache;
import app.comic.util2.Logger;
import app.context.AppContext;
import app.data.ProbeRecord;
import app.download.DownloadActions;
import app.download.DownloadPrefs;
import app.font.LanguageUtils;
import app.home.model.ComicPicturesResult;
import app.home.model.LikeStatusResult;
import app.storage.ForegroundServiceHelper;
import app.storage.HashUtils;
import net.valvovik.FileUploadResult;
import task.ManagedTask;
import task.TaskQueues;

import android.accounts.NetworkErrorException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.sysato.comic.db.download.audio.AudioBookDao;
import com.sysato.comic.db.download.audio.DownloadAudioBookInfo;
import com.sysato.comic.db.DownloadChapterProvider;
import com.sysato.comic.db.DownloadEpisodeProvider;
import com.sysato.comic.db.DownloadPictureProvider;
import com.sysato.comic.download.db.DownloadDetailProvider;
import com.sysato.comic.download.fiction.DownloadBookInfo;
import com.sysato.comic.download.models.DownloadDetailInfo;
import com.sysato.comic.download.models.DownloadEpisodeInfo;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;
import com.bravovio.comic.base.download.helper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Has no instance state: every member is static, so the lists and locks below are shared by all
 * callers in the process.
 */
public abstract class DownloadStore {
    /**
     * Tag passed to Logger.debug in initAudioBooks.
     */
    private static final String logTag = "P3.c";

    /**
     * Column projections for the provider queries. The existence checks (hasDetailRecord,
     * hasEpisodeRecord, hasPictureRecord, hasPicturesForEpisode) only look at getCount, so the
     * columns they name do not affect their result. queryLanguage, getPictureChapter and
     * getDownloadedPictureSize read named columns through getColumnIndexOrThrow, so those
     * projections must include what they read.
     */
    private static final String[] detailProjection = {"cartoon_id", "language"};
    private static final String[] typeProjection = {"type"};
    private static final String[] detailIdProjection = {"cartoon_id"};
    private static final String[] pictureEpisodeProjection = {"episode_id"};
    private static final String[] bookIdProjection = {"book_id"};
    private static final String[] chapterEpisodeProjection = {"episode_id"};
    private static final String[] totalEpisodeSizeProjection = {"total_episode_size"};
    private static final String[] pictureSizeProjection = {"image_url", "download_picture_size"};
    private static final String[] chapterUrlProjection = {"download_status", "download_url", "simplified_download_url"};
    private static final String[] episodeSizeProjection = {"episode_size"};

    /**
     * In-memory mirrors of the download tables, filled by initializeDownloads and then changed in
     * place by the create, replace and remove methods. They are raw ArrayLists that each hold one
     * info type, and readers cast on every get. getBookList, getAudioBookList and getEpisodeList
     * hand out these same objects.
     */
    private static final ArrayList bookList = new ArrayList();
    private static final ArrayList audioBookList = new ArrayList();
    private static final ArrayList episodeList = new ArrayList();
    private static final ArrayList detailList = new ArrayList();

    /**
     * episodeLock guards episodeList changes. bookLock guards both bookList and audioBookList:
     * getAudioProgress, createAudioChapters and removeAudioBook take it for audio. Many methods
     * are also static synchronized, which locks DownloadStore.class. Where both monitors are held,
     * the class monitor is taken first and the list lock second, as in updateEpisodeRecordFull,
     * insertPicture and removeEpisode.
     */
    private static Object episodeLock = new Object();
    private static Object bookLock = new Object();

    /**
     * Scans the episodes in order and returns at the first one that decides the answer: 2 when
     * feeInfo.feeType is 6, 1 when EpisodeCache.canRead reports it cannot be read, and 0 when no
     * episode matched. An empty list gives 0. Order matters: for [readable, unreadable, feeType 6]
     * the result is 1, because the unreadable episode is met first. ctx is only passed on to
     * canRead.
     */
    public static int countUnavailable(Context ctx, ArrayList arrayList){
        for (int i = 0; i < arrayList.size(); i++) {
            ComicDetailEpisodesResult.Episode epi = (ComicDetailEpisodesResult.Episode) arrayList.get(i);
            if (epi != null && epi.feeInfo != null && epi.feeInfo.feeType == 6) {
                return 2;
            }
            boolean canRead = EpisodeCache.canRead(ctx, epi);
            if (!canRead) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Directory for one title: download root, then the id, then '/'. With a root of R and id 42
     * the result is R + '42/', so the root must already end with a separator. The 3 is only an
     * initial buffer capacity. saveAudioBooks uses this for audio titles, and it builds the same
     * string as buildDetailDirectory and buildBookDirectory.
     */
    public static String buildEpisodeDirectory(int cartoonId) {
        return new StringBuffer(3).append(DownloadPathHelper.getDownloadDirectory()).append(cartoonId).append("/").toString();
    }

    /**
     * Per-episode directory nested in the title directory: for title 42 and episode 7 it is R +
     * '42/7/'. createEpisodes stores it in info.path, insertPicture puts md5-named picture files
     * inside it, and initEpisodes later counts the files there through checkDirStatus.
     */
    public static String buildEpisodeDir(int cartoonId, int episodeId) {
        return new StringBuffer(5).append(DownloadPathHelper.getDownloadDirectory()).append(cartoonId).append("/")
                .append(episodeId).append("/").toString();
    }

    /**
     * Same layout as buildEpisodeDirectory. getOrCreateDetail stores it as the detail's
     * episodePath, and saveComicDownload creates it on disk.
     */
    private static String buildDetailDirectory(int cartoonId) {
        return new StringBuffer(3).append(DownloadPathHelper.getDownloadDirectory()).append(cartoonId).append("/").toString();
    }

    /**
     * Book chapter files sit directly in this directory, with no per-chapter subdirectory, and
     * buildBookFilePath supplies the chapter-specific file name.
     */
    public static String buildBookDirectory(int bookId) {
        return new StringBuffer(3).append(DownloadPathHelper.getDownloadDirectory()).append(bookId).append("/").toString();
    }

    /**
     * Final episode file path: the title directory plus the md5 of the URL, with no extension. The
     * same URL always maps to the same name, and the matching buildEpisodeTmpPath result differs
     * only by its '.tmp' suffix.
     */
    public static String buildEpisodeFilePath(int cartoonId, String url) {
        return DownloadPathHelper.getDownloadDirectory()  + cartoonId + "/" + HashUtils.md5(url);
    }

    public static String buildBookFilePath(int bookId, String url, boolean isSimplified) {
        String[] split = url.split("/");
        int len = split.length;
        if (len >= 2) {
            return new StringBuffer().append(DownloadPathHelper.getDownloadDirectory()).append(bookId).append("/")
                    .append(split[len - 2]).append(isSimplified ? 1 : 0).append(HashUtils.md5(url)).toString();
        }
        return null;
    }

    /**
     * Temporary sibling of buildEpisodeFilePath's path. checkFileStatus and checkDirStatus treat
     * any path containing '.tmp' as unfinished.
     */
    public static String buildEpisodeTmpPath(int cartoonId, String url) {
        return DownloadPathHelper.getDownloadDirectory() + cartoonId + "/" + HashUtils.md5(url) + ".tmp";
    }

    /**
     * Unlike buildBookFilePath, this omits the URL path piece, so the temp name is the book
     * directory plus '0' or '1' plus md5(url) plus '.tmp'. The final and temp names for one URL
     * therefore do not share a prefix.
     */
    public static String buildBookTmpPath(int bookId, String url, boolean isSimplified) {
        return new StringBuffer().append(DownloadPathHelper.getDownloadDirectory()).append(bookId).append("/")
                .append(isSimplified ? 1 : 0).append(HashUtils.md5(url)).append(".tmp").toString();
    }

    /**
     * cachePath is prefixed as given, so it needs its own trailing separator for the result to
     * land inside that directory.
     */
    public static String buildTmpPath(String cachePath, String url) {
        return new StringBuffer().append(cachePath).append(HashUtils.md5(url)).append(".tmp").toString();
    }

    /**
     * fileDir comes from buildEpisodeDir and already ends in '/', so the picture is placed inside
     * the episode directory under the md5 of its URL. insertPicture stores this path in
     * download_file_path.
     */
    public static String buildPictureFilePath(String fileDir, String imageUrl) {
        return new StringBuffer().append(fileDir).append(HashUtils.md5(imageUrl)).toString();
    }

    /**
     * Existence test on the detail table by cartoon_id. The int id is concatenated into the
     * selection, so no selection arguments are needed. A null cursor counts as no record.
     */
    private static boolean hasDetailRecord(Context ctx, int cartoonId) {
        String sql = "cartoon_id" + "=" + cartoonId;
        Cursor cursor = ctx.getContentResolver().query(DownloadDetailProvider.contentUri, detailProjection, sql, null, null);
        boolean hasRecord = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                hasRecord = true;
            }
            cursor.close();
        }
        return hasRecord;
    }

    /**
     * Returns the language column of the first matching detail row, or -1 when there is no row or
     * no cursor. saveDetail compares this with getLanguage, which only returns 1 or 2, so -1
     * always compares unequal.
     */
    private static int queryLanguage(Context ctx, int cartoonId) {
        int language = -1;
        String sql = "cartoon_id=" + cartoonId;
        Cursor cursor = ctx.getContentResolver().query(DownloadDetailProvider.contentUri, detailProjection, sql, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                language = cursor.getInt(cursor.getColumnIndexOrThrow("language"));
            }
            cursor.close();
        }
        return language;
    }

    /**
     * Matches the episode table on both keys. The episodeId argument is compared to cartoon_id and
     * chapterId to episode_id, following the field mapping described at initEpisodes, so callers
     * pass info.episodeId and then info.cartoonId.
     */
    private static boolean hasEpisodeRecord(Context ctx, int episodeId, int chapterId) {
        String sql = "cartoon_id" + "=" + episodeId + " AND " + "episode_id" + "=" + chapterId;
        Cursor cursor = ctx.getContentResolver().query(DownloadEpisodeProvider.contentUri, detailIdProjection, sql, null, null);
        boolean hasRecord = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                hasRecord = true;
            }
            cursor.close();
        }
        return hasRecord;
    }

    /**
     * The image URL is bound as a ? argument instead of being concatenated, because URLs can hold
     * characters that would break the selection text. String.valueOf turns a null URL into the
     * text 'null', so the query still runs. This is static synchronized, and insertPicture calls
     * it while already holding the same class monitor.
     */
    private static synchronized boolean hasPictureRecord(Context ctx, int episodeId, String imagePath) {
        StringBuffer sb = new StringBuffer(6);
        String sql = sb.append("episode_id").append("=").append(episodeId)
                .append(" AND ").append("image_url").append("=?").toString();
        Cursor cursor = ctx.getContentResolver().query(DownloadPictureProvider.contentUri, pictureEpisodeProjection, sql,
                new String[]{String.valueOf(imagePath)}, null);
        boolean hasRecord = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                hasRecord = true;
            }
            cursor.close();
        }
        return hasRecord;
    }

    /**
     * Checks the chapter table (DownloadChapterProvider), not the picture table, for any row with
     * this episode_id. saveBooks and saveBookRecord use it so that a chapter row is inserted at
     * most once per episode id.
     */
    private static synchronized boolean hasPicturesForEpisode(Context ctx, int episodeId) {
        String sql = "episode_id" + "=" + episodeId;
        Cursor cursor = ctx.getContentResolver().query(DownloadChapterProvider.contentUri, chapterEpisodeProjection, sql, null, null);
        boolean hasPictures = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                hasPictures = true;
            }
            cursor.close();
        }
        return hasPictures;
    }

    /**
     * Filters on info.episodeId, which holds the title id (cartoon_id), so the cartoonId argument
     * is a title id. sortEpisodes then orders the matches with DownloadEpisodeInfo's comparator.
     * The list is read without episodeLock, and the result is a new list the caller may change
     * freely.
     */
    public static ArrayList getSortedEpisodes(int cartoonId) {
        ArrayList l1 = new ArrayList();
        DownloadEpisodeInfo info = null;
        int size = episodeList.size();
        int i = 0;
        while (i < size) {
            info = (DownloadEpisodeInfo) episodeList.get(i);
            if (info != null && cartoonId == info.episodeId) {
                l1.add(info);
            }
            i++;
        }
        return sortEpisodes(l1);
    }

    /**
     * Filters bookList by title id and orders the matches with DownloadBookInfo's comparator. The
     * returned list is new, so changing it does not touch bookList.
     */
    public static ArrayList getSortedBooks(int comicId) {
        ArrayList l1 = new ArrayList();
        DownloadBookInfo info = null;
        int size = bookList.size();
        int i = 0;
        while (i < size) {
            info = (DownloadBookInfo)bookList.get(i);
            if (info != null && comicId == info.bookId) {
                l1.add(info);
            }
            i++;
        }
        return sortBooks(l1);
    }

    /**
     * Same filter-then-sort as getSortedBooks, for audio chapters, matched on audioBookId.
     */
    public static ArrayList getAudioBookListByComic(int comicId) {
        ArrayList l1 = new ArrayList();
        DownloadAudioBookInfo info = null;
        int size = audioBookList.size();
        int i = 0;
        while (i < size) {
            info = (DownloadAudioBookInfo) audioBookList.get(i);
            if (info != null && comicId == info.audioBookId) {
                l1.add(info);
            }
            i++;
        }
        return sortAudioBooks(l1);
    }

    /**
     * ProbeRecord fields carry the columns read in queryEpisodePictures: x0 is width, x1 is
     * height, text is the local download_file_path, mode is status and value is size. imageUrl
     * therefore receives the local file path.
     */
    private static ComicPicturesResult toPictureSet(List list) {
        // The array is sized from the list before filling, and each PictureItem is created fresh.
        // An empty list therefore yields a non-null, zero-length data array.
        ComicPicturesResult result = new ComicPicturesResult();
        result.data = new ComicPicturesResult.PictureItem[list.size()];
        int size = list.size();
        int i = 0;
        while (i < size) {
            result.data[i] = new ComicPicturesResult.PictureItem();
            ProbeRecord data = (ProbeRecord) list.get(i);
            result.data[i].width = data.x0;
            result.data[i].height = data.x1;
            result.data[i].imageUrl = data.text;
            result.data[i].downloadStatus = data.mode;
            result.data[i].size = data.value;
            i++;
        }
        return result;
    }

    /**
     * Copies a cached detail row into the response and returns the same object. getComicDetail,
     * getAudioComicDetail and getBookComicDetail always pass a freshly created ComicDetail here.
     */
    private static ComicDetailResult fillComicDetail(ComicDetailResult detail, DownloadDetailInfo info) {
        detail.data.id = info.comicId;
        detail.data.author = info.author;
        // isUrgeMore() reads detail.data before urgeMore is copied from info below. Moving that
        // assignment above this test would change which count is chosen.
        if (detail.data.isUrgeMore()) {
            detail.data.totalEpisodesCount = info.episodeCount;
        } else {
            detail.data.totalEpisodesCount = info.totalCount;
        }
        // episodesCount always gets episodeCount, whichever branch ran above, so after the
        // urge-more branch both counts hold the same value.
        detail.data.episodesCount = info.episodeCount;
        detail.data.title = info.title;
        detail.data.imgUrl = info.imageUrl;
        detail.data.type = info.type;
        detail.data.urgeMore = info.urgeMore;
        detail.data.status = info.status;
        detail.timestamp = info.timestamp;
        return detail;
    }

    /**
     * Stored indexes are zero-based because createAudioChapters subtracts 1 from episode.index,
     * and adding 1 here restores the one-based value. A stored 0 becomes 1 in both episodeIndex
     * and index.
     */
    private static ComicDetailEpisodesResult.Episode audioToEpisodeItem(DownloadAudioBookInfo info) {
        ComicDetailEpisodesResult.Episode item = new ComicDetailEpisodesResult.Episode();
        item.id = info.episodeId;
        item.title = info.title;
        item.downloadState = info.downloadStatus;
        item.episodeIndex = info.episodeIndex + 1;
        item.index = info.episodeIndex + 1;
        return item;
    }

    /**
     * item.id takes info.category, which initBooks reads from episode_id and createBookChapters
     * sets from episode.id, so the server episode id survives the round trip.
     */
    private static ComicDetailEpisodesResult.Episode bookToEpisodeItem(DownloadBookInfo info) {
        ComicDetailEpisodesResult.Episode item = new ComicDetailEpisodesResult.Episode();
        item.id = info.category;
        item.title = info.title;
        item.downloadState = info.status;
        item.episodeIndex = info.sortOrder + 1;
        item.index = info.sortOrder + 1;
        return item;
    }

    /**
     * item.id takes info.cartoonId, which holds episode_id under this class's field mapping, not
     * the title id.
     */
    private static ComicDetailEpisodesResult.Episode episodeToEpisodeItem(DownloadEpisodeInfo info) {
        ComicDetailEpisodesResult.Episode item = new ComicDetailEpisodesResult.Episode();
        item.id = info.cartoonId;
        item.title = info.title;
        item.downloadState = info.status;
        item.episodeIndex = info.sortIndex + 1;
        item.index = info.sortIndex + 1;
        return item;
    }

    /**
     * Searches detailList from the end, so if a comicId were present twice the later entry would
     * be used. Episodes come from the whole episodeList, sorted first and then filtered by title
     * id, which gives the same order as filtering first.
     */
    public static ComicDetailResult getComicDetail(int comicId) {
        ComicDetailResult detail = new ComicDetailResult();
        detail.data = new ComicDetailResult.ComicDetail();
        int size = detailList.size();
        int i = size - 1;
        while (i >= 0) {
            DownloadDetailInfo info = (DownloadDetailInfo) detailList.get(i);
            if (info.comicId == comicId) {
                detail = fillComicDetail(detail, info);
                break;
            }
            i--;
        }
        ArrayList items = new ArrayList();
        ArrayList sorted = sortEpisodes(episodeList);
        int size1 = sorted.size();
        for (int index = 0; index < size1; index++) {
            DownloadEpisodeInfo info2 = (DownloadEpisodeInfo) sorted.get(index);
            if (info2 != null && info2.episodeId == comicId) {
                items.add(episodeToEpisodeItem(info2));
            }
        }
        // The episodes array is set only when at least one episode matched; otherwise it is left
        // as ComicDetail's constructor gives it.
        if (!items.isEmpty()) {
            detail.data.episodes = new ComicDetailEpisodesResult.Episode[items.size()];
            items.toArray(detail.data.episodes);
        }
        // A result is returned only when a detail row was found: without one, data.id stays at its
        // initial value, and comic id 0 therefore also reads as not found.
        if (detail.data.id != 0) {
            return detail;
        }
        return null;
    }

    /**
     * Unlike getComicDetail, this never returns null. data.id starts at -1 and stays -1 when no
     * detail matches, so callers need to test for -1.
     */
    public static ComicDetailResult getAudioComicDetail(int bookId) {
        ComicDetailResult detail = new ComicDetailResult();
        detail.data = new ComicDetailResult.ComicDetail();
        detail.data.id = -1;
        int size = detailList.size();
        int i = size - 1;
        while (i >= 0) {
            DownloadDetailInfo info = (DownloadDetailInfo) detailList.get(i);
            if (info != null && info.comicId == bookId) {
                detail = fillComicDetail(detail, info);
                break;
            }
            i--;
        }
        ArrayList items = new ArrayList();
        ArrayList sorted = sortAudioBooks(audioBookList);
        int size1 = sorted.size();
        for (int index = 0; index < size1; index++) {
            DownloadAudioBookInfo info2 = (DownloadAudioBookInfo) sorted.get(index);
            if (info2 != null && info2.audioBookId == bookId) {
                items.add(audioToEpisodeItem(info2));
            }
        }
        if (!items.isEmpty()) {
            detail.data.episodes = new ComicDetailEpisodesResult.Episode[items.size()];
            items.toArray(detail.data.episodes);
        }
        return detail;
    }

    /**
     * Also never returns null. With no detail match, data.id keeps whatever ComicDetail's
     * constructor sets, and episodes are built from bookList in comparator order.
     */
    public static ComicDetailResult getBookComicDetail(int bookId) {
        ComicDetailResult detail = new ComicDetailResult();
        detail.data = new ComicDetailResult.ComicDetail();
        int size = detailList.size();
        int i = size - 1;
        while (i >= 0) {
            DownloadDetailInfo info = (DownloadDetailInfo) detailList.get(i);
            if (info != null && info.comicId == bookId) {
                detail = fillComicDetail(detail, info);
                break;
            }
            i--;
        }
        ArrayList items = new ArrayList();
        ArrayList sorted = sortBooks(bookList);
        int size1 = sorted.size();
        for (int index = 0; index < size1; index++) {
            DownloadBookInfo info2 = (DownloadBookInfo) sorted.get(index);
            if (info2 != null && info2.bookId == bookId) {
                items.add(bookToEpisodeItem(info2));
            }
        }
        if (!items.isEmpty()) {
            detail.data.episodes = new ComicDetailEpisodesResult.Episode[items.size()];
            items.toArray(detail.data.episodes);
        }
        return detail;
    }

    /**
     * Holds the class monitor, the same one as the static synchronized methods. It returns true at
     * the first entry whose status is 1, 5 or 6, checking episodes, then books, then audio
     * chapters, and returns false when none qualifies or all lists are empty.
     */
    public static boolean hasActiveDownload() {
        synchronized (DownloadStore.class) {
            List episodes = getEpisodeList();
            if (episodes != null && !episodes.isEmpty()) {
                int size1 = episodes.size();
                for (int i = 0; i < size1; i++) {
                    DownloadEpisodeInfo episodeInfo = (DownloadEpisodeInfo) episodes.get(i);
                    if (episodeInfo != null && (1 == episodeInfo.status || 6 == episodeInfo.status || 5 == episodeInfo.status)) {
                        return true;
                    }
                }
            }
            List books = getBookList();
            if (books != null && !books.isEmpty()) {
                int size1 = books.size();
                for (int i = 0; i < size1; i++) {
                    DownloadBookInfo bookInfo = (DownloadBookInfo) books.get(i);
                    if (bookInfo != null && (1 == bookInfo.status || 6 == bookInfo.status || 5 == bookInfo.status)) {
                        return true;
                    }
                }
            }
            List audios = getAudioBookList();
            if (audios != null && !audios.isEmpty()) {
                int size1 = audios.size();
                for (int i = 0; i < size1; i++) {
                    DownloadAudioBookInfo audioBookInfo = (DownloadAudioBookInfo) audios.get(i);
                    if (audioBookInfo != null && (1 == audioBookInfo.downloadStatus || 6 == audioBookInfo.downloadStatus || 5 == audioBookInfo.downloadStatus)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Every entry with status 1 is reset to 0 and written back: episodes through
     * updateEpisodeRecordFull (all progress columns), books through updateBookRecord, and audio
     * through saveAudioBook (merged into the DAO copy). Each list is walked from the end, and one
     * type-9 refresh intent is sent per kind even when nothing changed.
     */
    public static void resumeQueuedDownloads(Context ctx) {
        if (episodeList != null) {
            int size = episodeList.size();
            int i = size - 1;
            while (i >= 0) {
                DownloadEpisodeInfo info = (DownloadEpisodeInfo) episodeList.get(i);
                if (info.status == 1) {
                    info.status = 0;
                    updateEpisodeRecordFull(ctx, info);
                }
                i--;
            }
            notifyEpisodeRefresh(ctx);
        }

        if (bookList != null) {
           int size = bookList.size();
            int i = size - 1;
            while (i >= 0) {
                DownloadBookInfo info = (DownloadBookInfo) bookList.get(i);
                if (info.status == 1) {
                    info.status = 0;
                    updateBookRecord(ctx, info);
                }
                i--;
            }
            notifyBookRefresh(ctx);
        }


        if (audioBookList != null) {
            int size = audioBookList.size();
            int i = size - 1;
            while (i >= 0) {
                DownloadAudioBookInfo info = (DownloadAudioBookInfo) audioBookList.get(i);
                if (info.downloadStatus == 1) {
                    info.downloadStatus = 0;
                    saveAudioBook(info);
                }
                i--;
            }
            notifyAudioRefresh(ctx);
        }
    }

    /**
     * Re-sends action 7 for entries with status 5: books when type is 3 and episodes when type is
     * 1. Any other type does nothing, and audio chapters are never handled here. At most 100
     * intents go out per call, because the method returns right after the hundredth send; with 150
     * waiting books, only the first 100 in list order are sent.
     */
    public static synchronized void resumeWaitingDownloads(Context ctx, int type) {
        if (type == 3) {
            int count = 0;
            for (int i = 0; i < bookList.size(); i++) {
                DownloadBookInfo info = (DownloadBookInfo) bookList.get(i);
                if (5 == info.status) {
                    count++;
                    sendBookChapterAction(ctx, 7, info);
                    if (count == 100) {
                        return;
                    }
                }
            }
            return;
        }
        if (type == 1) {
            int count = 0;
            for (int i = 0; i < episodeList.size(); i++) {
                DownloadEpisodeInfo info = (DownloadEpisodeInfo) episodeList.get(i);
                if (5 == info.status) {
                    count++;
                    sendEpisodeBroadcast(ctx, 7, info);
                    if (count == 100) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Sends action 6 for each episode whose title has a detail row in the current language. It
     * skips status 2, and skips status 4 when flag (download_error_code) is 1. For example, status
     * 4 with flag 0 is re-sent and status 4 with flag 1 is not. Titles with no detail row are
     * skipped entirely.
     */
    private static void resumeEpisodeTasks(Context ctx) {
        int language = getLanguage(ctx);
        DownloadDetailInfo detailInfo = null;
        int size = episodeList.size();
        int i = 0;
        while (i < size) {
            DownloadEpisodeInfo info = (DownloadEpisodeInfo) episodeList.get(i);
            detailInfo = findDetailByComicId(info.episodeId);
            if (detailInfo != null && detailInfo.language == language && 2 != info.status && (4 != info.status || info.flag != 1)) {
                sendEpisodeBroadcast(ctx, 6, info);
            }
            i++;
        }
    }

    /**
     * Audio version of resumeEpisodeTasks without the error-code test: every chapter not at status
     * 2 whose title is in the current language is re-sent with action 6.
     */
    private static void resumeAudioDownloads(Context ctx) {
        int language = getLanguage(ctx);
        DownloadDetailInfo detailInfo = null;
        int size = audioBookList.size();
        int i = 0;
        while (i < size) {
            DownloadAudioBookInfo info = (DownloadAudioBookInfo) audioBookList.get(i);
            detailInfo = findDetailByComicId(info.audioBookId);
            if (detailInfo != null && detailInfo.language == language && 2 != info.downloadStatus) {
                sendAudioChapterAction(ctx, 6, info);
            }
            i++;
        }
    }

    /**
     * Book version. It reads the error code from info.flags, the field updateBookRecord writes to
     * download_error_code, and applies the same status 2 and status-4-with-code-1 exclusions as
     * episodes.
     */
    private static void resumeBookDownloads(Context ctx) {
        int language = getLanguage(ctx);
        DownloadDetailInfo detailInfo = null;
        int size = bookList.size();
        int i = 0;
        while (i < size) {
            DownloadBookInfo info = (DownloadBookInfo) bookList.get(i);
            detailInfo = findDetailByComicId(info.bookId);
            if (detailInfo != null && detailInfo.language == language && 2 != info.status && (4 != info.status || info.flags != 1)) {
                sendBookChapterAction(ctx, 6, info);
            }
            i++;
        }
    }

    /**
     * Same status set (1, 5, 6) as hasActiveDownload, limited to audio chapters, and read without
     * taking any lock.
     */
    public static boolean hasActiveAudio() {
        int size = audioBookList.size();
        int i = 0;
        for (i = 0; i < size; i++) {
            int status = ((DownloadAudioBookInfo) audioBookList.get(i)).downloadStatus;
            if (status == 1 || status == 6 || status == 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Episode-only form of the same status test.
     */
    public static boolean hasActiveEpisode() {
        int size = episodeList.size();
        int i = 0;
        for (i = 0; i < size; i++) {
            int status = ((DownloadEpisodeInfo) episodeList.get(i)).status;
            if (status == 1 || status == 6 || status == 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Book-only form of the same status test.
     */
    public static boolean hasActiveBook() {
        int size = bookList.size();
        int i = 0;
        for (i = 0; i < size; i++) {
            int status = ((DownloadBookInfo) bookList.get(i)).status;
            if (status == 1 || status == 6 || status == 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collapses the saved setting to this store's two language values: 2 when LanguageUtils
     * reports 3, otherwise 1. Detail rows are tagged with this value when saved, and
     * getDetailsByType and the resume methods filter on it.
     */
    public static int getLanguage(Context ctx) {
        if (LanguageUtils.helper.getSavedLanguage(ctx,2) == 3) {
            return 2;
        }
        return 1;
    }

    /**
     * Runs the whole startup load through TaskQueues.execute2 instead of on the caller's thread.
     * The order matters: the three item lists must load before loadDetails, and details must load
     * before the loops below, because findDetailByComicId only sees what loadDetails has added.
     * The lists are never cleared here, so a second call would append a second copy of every row.
     */
    public static void initializeDownloads(final Context ctx) {
        TaskQueues.execute2(new ManagedTask() {
            @Override
            protected void runTask() {
                initEpisodes(ctx);
                initBooks(ctx);
                initAudioBooks();
                loadDetails(ctx);

                // Only episodes whose title has a detail row and whose status is not 2 get their
                // directory path checked. This happens before any resume, so restarted tasks carry
                // the corrected path.
                if (episodeList.size() > 0) {
                    DownloadEpisodeInfo info = null;
                    int size = episodeList.size();
                    int i = 0;
                    while (i < size) {
                        info = (DownloadEpisodeInfo) episodeList.get(i);
                        DownloadDetailInfo detailInfo = findDetailByComicId(info.episodeId);
                        if (detailInfo != null && 2 != info.status) {
                            refreshEpisodeFilePath(ctx, info);
                        }
                        i++;
                    }

                    boolean download3g = DownloadPrefs.canDownloadBy3g(ctx);
                    // Downloads resume at startup only when wifiConnected is set, or when
                    // networkAvailable is set and the 3G preference allows it. canDownload also
                    // passes when networkAvailable is false, so the two conditions are not the
                    // same.
                    if (AppConfig.wifiConnected || (AppConfig.networkAvailable && download3g)) {
                        resumeEpisodeTasks(ctx);
                    }
                }

                // Books and audio chapters use the same network condition as episodes, and the 3G
                // preference is read again for each kind.
                if (bookList.size() > 0) {
                    boolean download3g = DownloadPrefs.canDownloadBy3g(ctx);
                    if (AppConfig.wifiConnected || (AppConfig.networkAvailable && download3g)) {
                        resumeBookDownloads(ctx);
                    }
                }

                if (audioBookList.size() > 0) {
                    boolean download3g = DownloadPrefs.canDownloadBy3g(ctx);
                    if (AppConfig.wifiConnected || (AppConfig.networkAvailable && download3g)) {
                        resumeAudioDownloads(ctx);
                    }
                }
            }
        });
    }

    /**
     * True when there is no network, when on wifi, or when the 3G preference is on. It is false
     * only for a non-wifi connection with the preference off, for example networkAvailable=true,
     * wifiConnected=false and download3g=false.
     */
    public static boolean canDownload(Context ctx) {
        boolean download3g = DownloadPrefs.canDownloadBy3g(ctx);
        if (!AppConfig.networkAvailable || AppConfig.wifiConnected || download3g) {
            return true;
        }
        return false;
    }

    /**
     * Broadcasts intent_action_download_error only for a NetworkErrorException while on a non-wifi
     * network, with download notifications enabled and 3G downloads off. Any other throwable,
     * including null, is ignored. The broadcast has no extras and no package set.
     */
    public static void notifyNetworkError(Context ctx, Throwable t) {
        if (t != null && (t instanceof NetworkErrorException)) {
            if (AppConfig.networkAvailable && !AppConfig.wifiConnected && DownloadPrefs.isDownloadNotifyEnabled(ctx)) {
                boolean download3g = DownloadPrefs.canDownloadBy3g(ctx);
                if (!download3g) {
                    ctx.sendBroadcast(new Intent("intent_action_download_error"));
                }
            }
        }
    }

    /**
     * Reconciles each DAO row with its file. A complete file (check result 0) sets status 2,
     * downloadSize = size and 100 percent. A .tmp file (1) or a missing file (2) resets status to
     * 0 with zero progress. fileStatus keeps the raw check result, each row is saved back, and
     * then the whole list is appended to audioBookList.
     */
    private static void initAudioBooks() {
        List list = AudioBookDao.getInstance().getAll();
        if (list != null && list.size() > 0) {
            for (DownloadAudioBookInfo info : (List<DownloadAudioBookInfo>) list) {
                int fileStatus = checkFileStatus(info.filePath);
                info.fileStatus = fileStatus;
                Logger.debug(logTag, "initDownloadAudioBookChapterList: filePath = " + info.filePath);
                Logger.debug(logTag, "initDownloadAudioBookChapterList: fileStatus = " + fileStatus);
                if (fileStatus == 2) {
                    info.downloadPercent = 0.0F;
                    info.downloadSize = 0L;
                    info.downloadStatus = 0;
                } else if (fileStatus == 1) {
                    info.downloadStatus = 0;
                    info.downloadSize = 0L;
                    info.downloadPercent = 0.0F;
                } else {
                    info.downloadStatus = 2;
                    info.downloadSize = info.size;
                    info.downloadPercent = 100.0F;
                }
                saveAudioBook(info);
            }
            audioBookList.addAll(list);
            Logger.debug(logTag, "initDownloadAudioBookChapterList: audioBookInfoList size = " + list.size());
        }
    }

    /**
     * Loads chapter rows ordered by episode_index descending and reconciles them the same way as
     * initAudioBooks. DownloadBookInfo fields carry other columns: author holds
     * download_file_path, coverUrl download_url, category episode_id, timestamp
     * download_chapter_size, progress download_precent, and totalCount the file check result.
     */
    private static void initBooks(Context ctx) {
        Cursor cursor = ctx.getContentResolver().query(DownloadChapterProvider.contentUri, null, null, null, "episode_index DESC");
        if (cursor != null) {
            // On an empty cursor moveToFirst fails and count is 0, so the loop body never runs.
            cursor.moveToFirst();
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                DownloadBookInfo info = new DownloadBookInfo();
                info.bookId = cursor.getInt(cursor.getColumnIndexOrThrow("book_id"));
                info.category = cursor.getInt(cursor.getColumnIndexOrThrow("episode_id"));
                info.size = cursor.getLong(cursor.getColumnIndexOrThrow("episode_size"));
                info.author = cursor.getString(cursor.getColumnIndexOrThrow("download_file_path"));
                info.coverUrl = cursor.getString(cursor.getColumnIndexOrThrow("download_url"));
                info.status = cursor.getInt(cursor.getColumnIndexOrThrow("download_status"));
                info.progress = cursor.getFloat(cursor.getColumnIndexOrThrow("download_precent"));
                info.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("download_chapter_size"));
                info.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                info.sortOrder = cursor.getInt(cursor.getColumnIndexOrThrow("episode_index"));
                int fileStatus = checkFileStatus(info.author);
                info.totalCount = fileStatus;
                if (fileStatus == 2) {
                    info.progress = 0.0F;
                    info.timestamp = 0L;
                    info.status = 0;
                } else if (fileStatus == 1) {
                    info.status = 0;
                    info.timestamp = 0L;
                    info.progress = 0.0F;
                } else {
                    info.status = 2;
                    info.timestamp = info.size;
                    info.progress = 100.0F;
                }
                // The info is added to bookList before updateBookRecord, because replaceBook
                // inside it only replaces entries already in the list.
                bookList.add(info);
                updateBookRecord(ctx, info);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Fields here hold other columns than their names suggest: episodeId holds cartoon_id,
     * cartoonId holds episode_id, language holds episode_pictures_count, downloadTime holds
     * download_progress, label holds download_language and flag holds download_error_code.
     * Every query and update in this class relies on this mapping.
     */
    private static void initEpisodes(Context ctx) {
        Cursor cursor = ctx.getContentResolver().query(DownloadEpisodeProvider.contentUri, null, null, null, "episode_index DESC");
        if (cursor != null) {
            cursor.moveToFirst();
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                DownloadEpisodeInfo info = new DownloadEpisodeInfo();
                info.episodeId = cursor.getInt(cursor.getColumnIndexOrThrow("cartoon_id"));
                info.cartoonId = cursor.getInt(cursor.getColumnIndexOrThrow("episode_id"));
                info.size = cursor.getLong(cursor.getColumnIndexOrThrow("total_episode_size"));
                info.path = cursor.getString(cursor.getColumnIndexOrThrow("download_file_path"));
                info.language = cursor.getInt(cursor.getColumnIndexOrThrow("episode_pictures_count"));
                info.status = cursor.getInt(cursor.getColumnIndexOrThrow("download_status"));
                info.downloadTime = cursor.getInt(cursor.getColumnIndexOrThrow("download_progress"));
                info.progress = cursor.getFloat(cursor.getColumnIndexOrThrow("download_percent_progress"));
                info.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                info.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
                info.sortIndex = cursor.getInt(cursor.getColumnIndexOrThrow("episode_index"));
                info.label = cursor.getString(cursor.getColumnIndexOrThrow("download_language"));
                info.flag = cursor.getInt(cursor.getColumnIndexOrThrow("download_error_code"));
                // language (episode_pictures_count) is the expected number of files for
                // checkDirStatus, and pageCount keeps the check result.
                int dirStatus = checkDirStatus(info.path, info.language);
                info.pageCount = dirStatus;
                // A missing or empty directory resets the episode to status 0 with no progress.
                // updateEpisodeRecordFull runs before episodeList.add, so its replaceEpisode finds
                // nothing and only the database row changes.
                if (dirStatus == 2) {
                    info.downloadTime = 0L;
                    info.progress = 0.0F;
                    info.status = 0;
                    updateEpisodeRecordFull(ctx, info);
                } else if (dirStatus == 1) {
                    long downloaded = getPathSize(info.path);
                    info.status = 0;
                    info.downloadTime = downloaded;
                    info.progress = (float) (downloaded * 1.0 / info.size * 100.0);
                    updateEpisodeRecordFull(ctx, info);
                }
                // A complete directory (result 0) keeps its stored status and progress and is not
                // written back.
                episodeList.add(info);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Orders rows newest first by timestaps, so detailList starts with the most recently saved
     * titles. getOrCreateDetail inserts new details at index 0 to keep that order.
     */
    private static void loadDetails(Context ctx) {
        Cursor cursor = ctx.getContentResolver().query(DownloadDetailProvider.contentUri, null, null, null, "timestaps DESC");
        if (cursor != null) {
            cursor.moveToFirst();
            DownloadDetailInfo info = null;
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                info = new DownloadDetailInfo();
                info.comicId = cursor.getInt(cursor.getColumnIndexOrThrow("cartoon_id"));
                info.title = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                info.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
                info.episodeCount = cursor.getInt(cursor.getColumnIndexOrThrow("episode_count"));
                info.totalCount = cursor.getInt(cursor.getColumnIndexOrThrow("total_count"));
                info.author = cursor.getString(cursor.getColumnIndexOrThrow("author"));
                info.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                info.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                info.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestaps"));
                info.episodePath = cursor.getString(cursor.getColumnIndexOrThrow("download_episode_path"));
                info.language = cursor.getInt(cursor.getColumnIndexOrThrow("language"));
                info.urgeMore = cursor.getInt(cursor.getColumnIndexOrThrow("is_urge_more"));
                detailList.add(info);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Writes a new row for an info built by createEpisodes, using the same mapping as
     * initEpisodes: info.episodeId goes to cartoon_id and info.cartoonId to episode_id. Only
     * saveEpisodes calls it, after hasEpisodeRecord found no row.
     */
    private static void insertEpisode(Context ctx, DownloadEpisodeInfo info) {
        ContentValues values = new ContentValues();
        values.put("cartoon_id", info.episodeId);
        values.put("download_status", info.status);
        values.put("download_progress", info.downloadTime);
        values.put("episode_id", info.cartoonId);
        values.put("episode_index", info.sortIndex);
        values.put("episode_pictures_count", info.language);
        values.put("title", info.title);
        values.put("image_url", info.imageUrl);
        values.put("download_file_path", info.path);
        values.put("download_percent_progress", info.downloadTime);
        ctx.getContentResolver().insert(DownloadEpisodeProvider.contentUri, values);
    }

    /**
     * Returns the first matching detail from the front of detailList, or null when none matches.
     */
    public static DownloadDetailInfo findDetailByComicId(int comicId) {
        int size = detailList.size();
        for (int i = 0; i < size; i++) {
            if (comicId == ((DownloadDetailInfo) detailList.get(i)).comicId) {
                return (DownloadDetailInfo) detailList.get(i);
            }
        }
        return  null;
    }

    /**
     * Picks the progress snapshot by queryType: 0 for episodes, 1 for books, 3 for audio, and an
     * empty list for anything else. The first pass looks for a three-element entry whose status is
     * 3 or 4 and whose error code is 1; if one exists, the error text is returned at once. Audio
     * entries have only two elements, so they never take this path.
     */
    public static SpannableString buildStatusText(Context context, int queryType, int cartoonId) {
        ArrayList list;
        if (queryType == 0) {
            list = getEpisodeProgress(cartoonId);
        } else if (queryType == 1) {
            list = getBookProgress(cartoonId);
        } else if (queryType == 3) {
            list = getAudioProgress(cartoonId);
        } else {
            list = new ArrayList();
        }
        for (long[] progress : (ArrayList<long[]>) list) {
            if (progress.length == 3) {
                long progressStatus = progress[0];
                if ((progressStatus != 3 && progressStatus != 4) || progress[2] != 1) {
                    continue;
                }
                String resumeText = context.getResources().getString(R.string.download_status_error);
                SpannableString resumeSpan = new SpannableString(resumeText);
                int color = context.getResources().getColor(com.bravovio.comic.base.res.R.color.colorRef12);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, and the span covers the whole string.
                resumeSpan.setSpan(colorSpan, 0, resumeText.length(), 33);
                return resumeSpan;
            }
        }
        // Second pass tallies the entries. Status 2 adds its size and counts as downloaded, 0 sets
        // stopped, 3 or 4 set paused, and any other value sets downloading.
        long completedSize = 0;
        int downloaded = 0;
        boolean downloading = false;
        boolean stopped = false;
        boolean paused = false;
        for (long[] progress : (ArrayList<long[]>) list) {
            int i = (int) progress[0];
            if (i != 0) {
                if (i != 2) {
                    if (i == 3 || i == 4) {
                        paused = true;
                    } else {
                        downloading = true;
                    }
                } else {
                    completedSize += progress[1];
                    downloaded++;
                }
            } else {
                stopped = true;
            }
        }
        // Priority is complete, then downloading, then stopped, then paused. For example, statuses
        // [2, 2, 0, 5] give the downloading text with '2/4', because 5 outranks the 0. An empty
        // list counts as complete (0 equals 0) and shows 0 items. The empty fallback string is
        // never returned for a non-complete list, since every status other than 2 sets one of the
        // flags.
        String statusText = "";
        if (downloaded == list.size()) {
            statusText = String.format(context.getResources().getString(R.string.download_status_complete),
                    Integer.valueOf(downloaded), StorageInfo.formatSize(completedSize, 2));
        } else if (downloading) {
            statusText = String.format(context.getResources().getString(R.string.download_status_downloading),
                    downloaded + "/" + list.size());
        } else if (stopped) {
            statusText = String.format(context.getResources().getString(R.string.download_status_stopped),
                    downloaded + "/" + list.size());
        } else if (paused) {
            statusText = String.format(context.getResources().getString(R.string.download_status_paused),
                    downloaded + "/" + list.size());
        }
        return new SpannableString(statusText);
    }

    /**
     * Keeps details of the given type tagged with the current language. Titles saved under the
     * other language are hidden but not deleted, and saveDetail retags a title when it is
     * downloaded again.
     */
    public static ArrayList getDetailsByType(int type) {
        ArrayList l1 = new ArrayList();
        DownloadDetailInfo info = null;
        int language = getLanguage(AppContext.getApplication());
        int size = detailList.size();
        int i = 0;
        while (i < size) {
            info = (DownloadDetailInfo) detailList.get(i);
            if (type == info.type && language == info.language) {
                l1.add(info);
            }
            i++;
        }
        return l1;
    }

    /**
     * Each match becomes a new long[3] {status, size, flag}, built under episodeLock.
     * buildStatusText therefore works on copies taken at one moment, not on live info objects.
     */
    public static ArrayList getEpisodeProgress(int id) {
        ArrayList l2;
        DownloadEpisodeInfo info = null;
        synchronized (episodeLock) {
            l2 = new ArrayList();
            int size = episodeList.size();
            for (int i = 0; i < size; i++) {
                info = (DownloadEpisodeInfo) episodeList.get(i);
                if (info != null && id == info.episodeId) {
                    l2.add(new long[]{(long) info.status, info.size, (long) info.flag});
                }
            }
        }
        return l2;
    }

    /**
     * Book snapshot with the same three slots as episodes: {status, size, flags}.
     */
    public static ArrayList getBookProgress(int id) {
        ArrayList l2;
        DownloadBookInfo downloadBookInfo = null;
        synchronized (bookLock)
        {
            l2 = new ArrayList();
            int size = bookList.size();
            for (int i = 0; i < size; i++)
            {
                downloadBookInfo = (DownloadBookInfo)bookList.get(i);
                if (downloadBookInfo != null && id == downloadBookInfo.bookId)
                {
                    l2.add(new long[] {(long)downloadBookInfo.status, downloadBookInfo.size, (long)downloadBookInfo.flags});

                }
            }
        }
        return l2;
    }

    /**
     * Audio snapshots are only {downloadStatus, size}, so buildStatusText's error check, which
     * needs length 3, never applies to them. It uses bookLock, the lock that guards audioBookList
     * elsewhere.
     */
    public static ArrayList getAudioProgress(int id) {
        ArrayList l2;
        DownloadAudioBookInfo downloadBookInfo = null;
        synchronized (bookLock)
        {
            l2 = new ArrayList();
            int size = audioBookList.size();
            for (int i = 0; i < size; i++)
            {
                downloadBookInfo = (DownloadAudioBookInfo) audioBookList.get(i);
                if (downloadBookInfo != null && id == downloadBookInfo.audioBookId)
                {
                    l2.add(new long[] {(long)downloadBookInfo.downloadStatus, downloadBookInfo.size});

                }
            }
        }
        return l2;
    }

    /**
     * Returns 4 when no chapter matches, so a missing chapter reads the same as a stored status 4.
     */
    public static int getBookStatus(int cartoonId, int episodeId) {
        int i = 0;
        while (i < bookList.size()) {
            DownloadBookInfo info = (DownloadBookInfo)bookList.get(i);
            if (info != null && info.bookId == cartoonId && info.category == episodeId) {
                return info.status;
            }
            i++;
        }
        return 4;
    }

    /**
     * Matches on the zero-based episodeIndex stored by createAudioChapters, while findAudioBook
     * matches on the episode id instead.
     */
    public static int getAudioStatus(int cartoonId, int index) {
        int i = 0;
        while (i < audioBookList.size()) {
            DownloadAudioBookInfo info = (DownloadAudioBookInfo) audioBookList.get(i);
            if (info != null && info.audioBookId == cartoonId && info.episodeIndex == index) {
                return info.downloadStatus;
            }
            i++;
        }
        return 4;
    }

    /**
     * pid is compared to episodeId (the title id) and eid to cartoonId (the episode id), following
     * the mapping described at initEpisodes.
     */
    public static DownloadEpisodeInfo findEpisode(int pid, int eid) {
        int size = episodeList.size();
        int i = 0;
        while (i < size) {
            DownloadEpisodeInfo info = (DownloadEpisodeInfo) episodeList.get(i);
            if (info != null && pid == info.episodeId && eid == info.cartoonId) {
                return info;
            }
            i++;
        }
        return null;
    }

    /**
     * Same lookup as findDetailByComicId. getOrCreateDetail uses it to reuse a cached detail.
     */
    private static DownloadDetailInfo findDetailInCache(int comicId) {
        int size = detailList.size();
        for (int i = 0; i < size; i++) {
            if (comicId == ((DownloadDetailInfo) detailList.get(i)).comicId) {
                return (DownloadDetailInfo) detailList.get(i);
            }
        }
        return null;
    }

    /**
     * index is one-based while sortIndex is zero-based, so index 3 finds sortIndex 2 and index 0
     * can never match.
     */
    public static DownloadEpisodeInfo findEpisodeByIndex(int episodeId, int index) {
        int i = 0;
        while (i < episodeList.size()) {
            DownloadEpisodeInfo info = (DownloadEpisodeInfo) episodeList.get(i);
            if (info != null && info.episodeId == episodeId && info.sortIndex == index - 1) {
                return info;
            }
            i++;
        }
        return null;
    }

    /**
     * category holds the episode id, as in initBooks and createBookChapters.
     */
    public static DownloadBookInfo findBook(int bookId, int category) {
        int size = bookList.size();
        int i = 0;
        while (i < size) {
            DownloadBookInfo info = (DownloadBookInfo)bookList.get(i);
            if (info != null && bookId == info.bookId && category == info.category) {
                return info;
            }
            i++;
        }
        return null;
    }

    /**
     * Matches title id and episode id. findAudioBookByChapter matches the stored zero-based index
     * instead.
     */
    public static DownloadAudioBookInfo findAudioBook(int comicId, int episodeId) {
        int size = audioBookList.size();
        int i = 0;
        while (i < size) {
            DownloadAudioBookInfo info = (DownloadAudioBookInfo) audioBookList.get(i);
            if (info != null && comicId == info.audioBookId && episodeId == info.episodeId) {
                return info;
            }
            i++;
        }
        return null;
    }

    /**
     * index is compared directly with the stored zero-based episodeIndex, with no adjustment.
     */
    public static DownloadAudioBookInfo findAudioBookByChapter(int comicId, int index) {
        int size = audioBookList.size();
        int i = 0;
        while (i < size) {
            DownloadAudioBookInfo audioBookInfo = (DownloadAudioBookInfo) audioBookList.get(i);
            if (audioBookInfo != null && comicId == audioBookInfo.audioBookId && index == audioBookInfo.episodeIndex) {
                return audioBookInfo;
            }
            i++;
        }
        return null;
    }

    /**
     * Returns the shared list itself, not a copy. Changes made through it skip the database and
     * the locks.
     */
    public static List getBookList() {
        return bookList;
    }

    public static List getAudioBookList() {
        return audioBookList;
    }

    public static List getEpisodeList() {
        return episodeList;
    }

    /**
     * Copies into an array and sorts that with a fresh DownloadBookInfo as the Comparator, so the
     * input list is never reordered. Arrays.sort with a Comparator is stable, so entries that
     * compare equal keep their input order.
     */
    private static ArrayList sortBooks(ArrayList books) {
        DownloadBookInfo[] array = null;
        DownloadBookInfo comparator = new DownloadBookInfo();
        int size = books.size();
        array = new DownloadBookInfo[size];
        books.toArray(array);
        Arrays.sort(array, comparator);
        ArrayList l2 = new ArrayList(size);
        int i2 = 0;
        while (i2 < size) {
            l2.add(array[i2]);
            i2++;
        }
        return l2;
    }

    /**
     * Audio counterpart of sortBooks, using DownloadAudioBookInfo as its own comparator.
     */
    private static ArrayList sortAudioBooks(ArrayList books) {
        DownloadAudioBookInfo[] array = null;
        DownloadAudioBookInfo comparator = new DownloadAudioBookInfo();
        int size = books.size();
        array = new DownloadAudioBookInfo[size];
        books.toArray(array);
        Arrays.sort(array, comparator);
        ArrayList l2 = new ArrayList(size);
        int i2 = 0;
        while (i2 < size) {
            l2.add(array[i2]);
            i2++;
        }
        return l2;
    }

    /**
     * Episode counterpart. getComicDetail passes the whole episodeList, which stays unchanged
     * because only the copy is sorted.
     */
    private static ArrayList sortEpisodes(ArrayList episodes) {
        DownloadEpisodeInfo[] array = null;
        DownloadEpisodeInfo comparator = new DownloadEpisodeInfo();
        int size = episodes.size();
        array = new DownloadEpisodeInfo[size];
        episodes.toArray(array);
        Arrays.sort(array, comparator);
        ArrayList l2 = new ArrayList(size);
        int i2 = 0;
        while (i2 < size) {
            l2.add(array[i2]);
            i2++;
        }
        return l2;
    }

    /**
     * Despite the name, this does not call sendBroadcast. It hands a package-restricted intent to
     * ForegroundServiceHelper.startForegroundCompat, with the action type and the info stored as a
     * Parcelable under detail_episode_info.
     */
    public static void sendEpisodeBroadcast(Context ctx, int type, DownloadEpisodeInfo info) {
        Intent i = new Intent(DownloadActions.EPISODE);
        Bundle b = new Bundle(2);
        b.putInt("type", type);
        b.putParcelable("detail_episode_info", info);
        i.putExtras(b);
        i.setPackage(ctx.getPackageName());
        ForegroundServiceHelper.startForegroundCompat(ctx, i);
    }

    /**
     * Book and audio senders share the detail_chapter_info key and differ only in the intent
     * action.
     */
    public static void sendBookChapterAction(Context ctx, int type, DownloadBookInfo info) {
        Intent i = new Intent(DownloadActions.BOOK);
        Bundle b = new Bundle(2);
        b.putInt("type", type);
        b.putParcelable("detail_chapter_info", info);
        i.putExtras(b);
        i.setPackage(ctx.getPackageName());
        ForegroundServiceHelper.startForegroundCompat(ctx, i);
    }

    public static void sendAudioChapterAction(Context ctx, int type, DownloadAudioBookInfo info) {
        Intent i = new Intent(DownloadActions.AUDIO);
        Bundle b = new Bundle(2);
        b.putInt("type", type);
        b.putParcelable("detail_chapter_info", info);
        i.putExtras(b);
        i.setPackage(ctx.getPackageName());
        ForegroundServiceHelper.startForegroundCompat(ctx, i);
    }

    /**
     * Type 14 puts a whole list under the same detail_episode_info key that the single-item
     * senders use, here as a parcelable ArrayList.
     */
    public static void sendEpisodeList(Context ctx, ArrayList list) {
        Intent i = new Intent(DownloadActions.EPISODE);
        i.putExtra("type", 14);
        i.putParcelableArrayListExtra("detail_episode_info", list);
        i.setPackage(ctx.getPackageName());
        ForegroundServiceHelper.startForegroundCompat(ctx, i);
    }

    public static void sendAudioChapterList(Context ctx, ArrayList list) {
        Intent i = new Intent(DownloadActions.AUDIO);
        i.putExtra("type", 14);
        i.putParcelableArrayListExtra("detail_chapter_info", list);
        i.setPackage(ctx.getPackageName());
        ForegroundServiceHelper.startForegroundCompat(ctx, i);
    }

    /**
     * DownloadEpisodeInfo is Parcelable (sendEpisodeBroadcast stores it with putParcelable), so
     * putExtra writes the same kind of extra as the Bundle path.
     */
    public static void sendEpisodeAction(Context ctx, DownloadEpisodeInfo episodeInfo, int type) {
        Intent i = new Intent(DownloadActions.EPISODE);
        i.putExtra("type", type);
        i.putExtra("detail_episode_info", episodeInfo);
        i.setPackage(ctx.getPackageName());
        ForegroundServiceHelper.startForegroundCompat(ctx, i);
    }

    /**
     * sendEpisodeAction with the type fixed at 4.
     */
    public static void sendEpisodeUpdate(Context ctx, DownloadEpisodeInfo episodeInfo) {
        Intent i = new Intent(DownloadActions.EPISODE);
        i.putExtra("type", 4);
        i.putExtra("detail_episode_info", episodeInfo);
        i.setPackage(ctx.getPackageName());
        ForegroundServiceHelper.startForegroundCompat(ctx, i);
    }

    /**
     * Lists go in as a Serializable under detail_episode_info_list, while
     * sendAudioChapterListAction uses putParcelableArrayList, so the receiving side must read each
     * kind the matching way.
     */
    public static void sendEpisodeListAction(Context ctx, int type, ArrayList list) {
        Intent i = new Intent(DownloadActions.EPISODE);
        Bundle b = new Bundle(2);
        b.putInt("type", type);
        b.putSerializable("detail_episode_info_list", list);
        i.putExtras(b);
        i.setPackage(ctx.getPackageName());
        ForegroundServiceHelper.startForegroundCompat(ctx, i);
    }

    /**
     * Type 12 list action for episodes.
     */
    public static void sendEpisodeListAll(Context ctx, ArrayList list) {
        sendEpisodeListAction(ctx, 12, list);
    }

    /**
     * Type 13 list action for episodes.
     */
    public static void sendEpisodeListBroadcast13(Context ctx, ArrayList list) {
        sendEpisodeListAction(ctx, 13, list);
    }

    /**
     * Book chapter with type fixed at 4, the same shape as sendEpisodeUpdate.
     */
    public static void sendBookChapterUpdate(Context ctx, DownloadBookInfo info) {
        Intent i = new Intent(DownloadActions.BOOK);
        i.putExtra("type", 4);
        i.putExtra("detail_chapter_info", info);
        i.setPackage(ctx.getPackageName());
        ForegroundServiceHelper.startForegroundCompat(ctx, i);
    }

    public static void sendAudioChapterUpdate(Context ctx, DownloadAudioBookInfo info) {
        Intent i = new Intent(DownloadActions.AUDIO);
        i.putExtra("type", 4);
        i.putExtra("detail_chapter_info", info);
        i.setPackage(ctx.getPackageName());
        ForegroundServiceHelper.startForegroundCompat(ctx, i);
    }

    /**
     * Type 14 list for books under detail_chapter_info, the same key as the single-chapter
     * senders.
     */
    public static void sendBookChapterList(Context ctx, ArrayList list) {
        Intent i = new Intent(DownloadActions.BOOK);
        i.putExtra("type", 14);
        i.putParcelableArrayListExtra("detail_chapter_info", list);
        i.setPackage(ctx.getPackageName());
        ForegroundServiceHelper.startForegroundCompat(ctx, i);
    }

    /**
     * The audio list goes in with putParcelableArrayList, while the book and episode list actions
     * use putSerializable.
     */
    public static void sendAudioChapterListAction(Context ctx, int type, ArrayList list) {
        Intent i = new Intent(DownloadActions.AUDIO);
        Bundle b = new Bundle(2);
        b.putInt("type", type);
        b.putParcelableArrayList("detail_chapter_info_list", list);
        i.putExtras(b);
        i.setPackage(ctx.getPackageName());
        ForegroundServiceHelper.startForegroundCompat(ctx, i);
    }

    public static void sendBookChapterListAction(Context ctx, int type, ArrayList list) {
        Intent i = new Intent(DownloadActions.BOOK);
        Bundle b = new Bundle(2);
        b.putInt("type", type);
        b.putSerializable("detail_chapter_info_list", list);
        i.putExtras(b);
        i.setPackage(ctx.getPackageName());
        ForegroundServiceHelper.startForegroundCompat(ctx, i);
    }

    /**
     * Type-9 intents carry only the type and no info object. resumeQueuedDownloads sends one per
     * kind after resetting statuses.
     */
    public static void notifyAudioRefresh(Context ctx) {
        Intent i = new Intent(DownloadActions.AUDIO);
        i.putExtra("type", 9);
        i.setPackage(ctx.getPackageName());
        ForegroundServiceHelper.startForegroundCompat(ctx, i);
    }

    public static void notifyBookRefresh(Context ctx) {
        Intent i = new Intent(DownloadActions.BOOK);
        i.putExtra("type", 9);
        i.setPackage(ctx.getPackageName());
        ForegroundServiceHelper.startForegroundCompat(ctx, i);
    }

    public static void notifyEpisodeRefresh(Context ctx) {
        Intent i = new Intent(DownloadActions.EPISODE);
        i.putExtra("type", 9);
        i.setPackage(ctx.getPackageName());
        ForegroundServiceHelper.startForegroundCompat(ctx, i);
    }

    /**
     * Delete-all intents use ctx.startService directly instead of startForegroundCompat, with type
     * 5 and the list under delete_all_download_list. Audio uses a parcelable list, while books and
     * episodes below use Serializable.
     */
    public static void sendAudioDeleteAll(Context ctx, ArrayList list) {
        Intent i = new Intent(DownloadActions.AUDIO);
        i.putExtra("type", 5);
        Bundle b = new Bundle(1);
        b.putParcelableArrayList("delete_all_download_list", list);
        i.putExtras(b);
        i.setPackage(ctx.getPackageName());
        ctx.startService(i);
    }

    public static void sendBookDeleteAll(Context ctx, ArrayList list) {
        Intent i = new Intent(DownloadActions.BOOK);
        i.putExtra("type", 5);
        Bundle b = new Bundle(1);
        b.putSerializable("delete_all_download_list", list);
        i.putExtras(b);
        i.setPackage(ctx.getPackageName());
        ctx.startService(i);
    }

    public static void sendEpisodeDeleteAll(Context ctx, ArrayList list) {
        Intent i = new Intent(DownloadActions.EPISODE);
        i.putExtra("type", 5);
        Bundle b = new Bundle(1);
        b.putSerializable("delete_all_download_list", list);
        i.putExtras(b);
        i.setPackage(ctx.getPackageName());
        ctx.startService(i);
    }

    public static void sendAudioChapterListAll(Context ctx, ArrayList list) {
        sendAudioChapterListAction(ctx, 12, list);
    }

    public static void sendBookChapterListAll(Context ctx, ArrayList list) {
        sendBookChapterListAction(ctx, 12, list);
    }

    public static void sendAudioListBroadcast13(Context ctx, ArrayList list) {
        sendAudioChapterListAction(ctx, 13, list);
    }

    public static void sendBookListBroadcast13(Context ctx, ArrayList list) {
        sendBookChapterListAction(ctx, 13, list);
    }

    public static void sendAudioChapterBroadcast(Context ctx, DownloadAudioBookInfo info, int type) {
        Intent i = new Intent(DownloadActions.AUDIO);
        i.putExtra("type", type);
        i.putExtra("detail_chapter_info", info);
        i.setPackage(ctx.getPackageName());
        ForegroundServiceHelper.startForegroundCompat(ctx, i);
    }

    public static void sendBookChapterBroadcast(Context ctx, DownloadBookInfo info, int type) {
        Intent i = new Intent(DownloadActions.BOOK);
        i.putExtra("type", type);
        i.putExtra("detail_chapter_info", info);
        i.setPackage(ctx.getPackageName());
        ForegroundServiceHelper.startForegroundCompat(ctx, i);
    }

    /**
     * A real broadcast with no package set, carrying the removed DownloadDetailInfo. removeDetail
     * sends it after the detail row is deleted.
     */
    private static synchronized void sendDetailDeleted(Context ctx, DownloadDetailInfo info) {
        Intent broadcast = new Intent("download_delete_detail_broadcast");
        broadcast.putExtra("download_detail_info", info);
        ctx.sendBroadcast(broadcast);
    }

    /**
     * Both variants queue a DeleteFilesTask under the tag download_delete, so the files are
     * removed later on TaskQueues, not before the call returns.
     */
    public static void deleteFileInBackground(Context ctx, String filePath) {
        TaskQueues.executeTagged("download_delete", new DeleteFilesTask(ctx, filePath));
    }

    public static void deleteFilePathsInBackground(Context ctx, String... filePaths) {
        TaskQueues.executeTagged("download_delete", new DeleteFilesTask(ctx, filePaths));
    }

    /**
     * Picture rows are keyed by the episode id (insertPicture stores info.cartoonId as
     * episode_id), so pass that id here. Returns null only when the provider gives no cursor; zero
     * rows give a result with an empty data array.
     */
    public static synchronized ComicPicturesResult queryEpisodePictures(Context ctx, int episodeId) {
        StringBuffer sb = new StringBuffer(3);
        String sql = sb.append("episode_id").append("=").append(episodeId).toString();
        Cursor cursor = ctx.getContentResolver().query(DownloadPictureProvider.contentUri, null, sql, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int count = cursor.getCount();
            List list = new ArrayList(count);
            for (int i = 0; i < count; i++) {
                ProbeRecord record = new ProbeRecord();
                record.k = cursor.getInt(cursor.getColumnIndexOrThrow("episode_id"));
                record.mode = cursor.getInt(cursor.getColumnIndexOrThrow("download_status"));
                record.text = cursor.getString(cursor.getColumnIndexOrThrow("download_file_path"));
                record.x1 = cursor.getInt(cursor.getColumnIndexOrThrow("download_picture_height"));
                record.x0 = cursor.getInt(cursor.getColumnIndexOrThrow("download_picture_width"));
                record.value = cursor.getInt(cursor.getColumnIndexOrThrow("download_picture_size"));
                list.add(record);
                cursor.moveToNext();
            }
            cursor.close();
            return toPictureSet(list);
        }
        return null;
    }

    /**
     * Reads the two stored local paths from the first chapter row with this episode_id into data
     * and simplifiedFileUrl. Returns null when there is no row or no cursor, and closes the cursor
     * on both paths.
     */
    public static synchronized FileUploadResult queryChapterPaths(Context ctx, int episodeId) {
        StringBuffer sb = new StringBuffer(3);
        String sql = sb.append("episode_id").append("=").append(episodeId).toString();
        ContentResolver cr = ctx.getContentResolver();
        FileUploadResult result = new FileUploadResult();
        Cursor cursor = cr.query(DownloadChapterProvider.contentUri, null, sql, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            result.data = cursor.getString(cursor.getColumnIndexOrThrow("download_file_path"));
            result.simplifiedFileUrl = cursor.getString(cursor.getColumnIndexOrThrow("simplified_download_file_path"));
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            result = null;
        }
        return result;
    }

    /**
     * Looks the chapter up in AudioBookDao by episode id and wraps its url in a LikeStatusResult,
     * or returns null when the DAO has no such row.
     */
    public static synchronized LikeStatusResult getAudioPrecent(int episodeId) {
        DownloadAudioBookInfo info = AudioBookDao.getInstance().getById(episodeId);
        if (info != null) {
            LikeStatusResult result = new LikeStatusResult();
            result.data = info.url;
            return result;
        }
        return null;
    }

    /**
     * Does nothing if either argument is null. When the DAO already holds the chapter, info is
     * merged into the stored object and that object is saved with the new url, so the caller's
     * info object is not the one persisted.
     */
    public static synchronized void updateAudioPrecent(LikeStatusResult lResult, DownloadAudioBookInfo info) {
        if (lResult == null || info == null) {
            return;
        }
        DownloadAudioBookInfo original = AudioBookDao.getInstance().getById(info.episodeId);
        if (original != null) {
            original.mergeFrom(info);
            info = original;
        }
        info.url = lResult.data;
        AudioBookDao.getInstance().save(info);
    }

    /**
     * episodeId is the title id and cartoonId the episode id, matching the in-memory fields of
     * those names. The count goes into info.language for the first match, and then into the
     * database only when the row exists, so no row is created here.
     */
    public static synchronized void updateEpisodePictureCount(Context ctx, int episodeId, int cartoonId, int count) {
        DownloadEpisodeInfo info = null;
        int size = episodeList.size();
        for (int i = 0; i < size; i++) {
            info = (DownloadEpisodeInfo) episodeList.get(i);
            if (episodeId == info.episodeId && cartoonId == info.cartoonId) {
                info.language = count;
                break;
            }
        }
        if (hasEpisodeRecord(ctx, episodeId, cartoonId)) {
            StringBuffer sb = new StringBuffer();
            String sql = sb.append("cartoon_id").append("=").append(episodeId).append(" AND ")
                    .append("episode_id").append("=").append(cartoonId).toString();
            ContentValues values = new ContentValues(1);
            values.put("episode_pictures_count", count);
            ctx.getContentResolver().update(DownloadEpisodeProvider.contentUri, values, sql, null);
        }
    }

    /**
     * A stored path that does not contain 'Android/data' is rebuilt from the current download root
     * through buildEpisodeDir and written back. A path already containing it is kept as it is.
     */
    private static void refreshEpisodeFilePath(Context ctx, DownloadEpisodeInfo info) {
        if (!info.path.contains("Android/data")) {
            info.path = buildEpisodeDir(info.episodeId, info.cartoonId);
            new StringBuilder().append("updateInfoFilePathIfNeed: after").append(info.path);
            updateEpisodeRecord(ctx, info);
        }
    }

    /**
     * Writes only download_file_path. replaceEpisode first puts this info object into episodeList
     * so that memory and the row agree.
     */
    private static void updateEpisodeRecord(Context ctx, DownloadEpisodeInfo info) {
        synchronized (episodeLock) {
            replaceEpisode(info);
            ContentValues values = new ContentValues(1);
            values.put("download_file_path", info.path);
            StringBuffer sb = new StringBuffer(7);
            String sql = sb.append("cartoon_id").append("=").append(info.episodeId).append(" AND ")
                    .append("episode_id").append("=").append(info.cartoonId).toString();
            ctx.getContentResolver().update(DownloadEpisodeProvider.contentUri, values, sql, null);
        }
    }

    /**
     * Replaces the first entry with the same title and episode id by the given object. If none
     * matches, the list is unchanged, so this never adds entries. The lock is reentrant, so taking
     * it again from callers that already hold episodeLock does not block.
     */
    private static void replaceEpisode(DownloadEpisodeInfo info) {
        synchronized (episodeLock){
            int size = episodeList.size();
            for (int i = 0; i < size; i++) {
                DownloadEpisodeInfo mInfo = (DownloadEpisodeInfo) episodeList.get(i);
                if (mInfo.episodeId == info.episodeId && mInfo.cartoonId == info.cartoonId) {
                    episodeList.set(i, info);
                    return;
                }
            }
        }
    }

    /**
     * Takes no lock itself; updateBookRecord, its caller here, already holds bookLock.
     */
    private static void replaceBook(DownloadBookInfo info) {
            int size = bookList.size();
            for (int i = 0; i < size; i++) {
                DownloadBookInfo mInfo = (DownloadBookInfo) bookList.get(i);
                if (mInfo.bookId == info.bookId && mInfo.category == info.category) {
                    bookList.set(i, info);
                    return;
                }
            }
    }

    /**
     * Writes six columns: total size, status, progress bytes (downloadTime), percent,
     * download_language from label, and download_error_code from flag. The capacity 4 is only a
     * hint. The path and title are not written.
     */
    public static synchronized void updateEpisodeRecordFull(Context ctx, DownloadEpisodeInfo info) {
        synchronized (episodeLock) {
            replaceEpisode(info);
            ContentValues values = new ContentValues(4);
            values.put("total_episode_size", info.size);
            values.put("download_status", info.status);
            values.put("download_progress", info.downloadTime);
            values.put("download_percent_progress", info.progress);
            values.put("download_language", info.label);
            values.put("download_error_code", info.flag);
            StringBuffer sb = new StringBuffer(7);
            String sql = sb.append("cartoon_id").append("=").append(info.episodeId).append(" AND ")
                    .append("episode_id").append("=").append(info.cartoonId).toString();
            ctx.getContentResolver().update(DownloadEpisodeProvider.contentUri, values, sql, null);
        }
    }

    /**
     * Writes status, percent, the chapter byte count held in timestamp, and the error code held in
     * flags, for the row keyed by book_id and episode_id (category).
     */
    public static synchronized void updateBookRecord(Context ctx, DownloadBookInfo info) {
        synchronized (bookLock)
        {
            replaceBook(info);
            ContentValues values = new ContentValues(4);
            values.put("download_status", info.status);
            values.put("download_precent", info.progress);
            values.put("download_chapter_size", info.timestamp);
            values.put("download_error_code", info.flags);
            StringBuffer sb = new StringBuffer(7);
            String sql = sb.append("book_id").append("=").append(info.bookId).append(" AND ")
                    .append("episode_id").append("=").append(info.category).toString();
            ctx.getContentResolver().update(DownloadChapterProvider.contentUri, values, sql, null);
        }
    }

    /**
     * Walks from the end and handles only the first match: it removes the cached detail, deletes
     * the detail row, then broadcasts the removal. When nothing matches, no row is touched and
     * nothing is broadcast.
     */
    public static synchronized void removeDetail(Context ctx, int cartoonId) {
          int size = detailList.size();
          int i = size - 1;
           DownloadDetailInfo info = null;
           while (i >= 0) {
            info = (DownloadDetailInfo)detailList.get(i);
            if (info.comicId == cartoonId) {
               detailList.remove(info);
               deleteDetailRows(ctx, cartoonId);
               sendDetailDeleted(ctx, info);
               break;
            }
             i--;
        }
    }

    /**
     * Drops the episode from the list, deletes its episode row, and deletes its picture rows by
     * episode id (info.cartoonId). The title's detail is removed only when no other episode of
     * that title remains, because the scan returns at the first sibling it finds. No files are
     * deleted here.
     */
    public static synchronized void removeEpisode(Context context, DownloadEpisodeInfo info) {
        synchronized (episodeLock) {
            episodeList.remove(info);
            deleteEpisodeRows(context, info.episodeId, info.cartoonId);
            deletePicturesByEpisode(info.cartoonId);
        int size = episodeList.size();
        int i = 0;
        while (i < size) {
            DownloadEpisodeInfo item = (DownloadEpisodeInfo)episodeList.get(i);
            if (item.episodeId == info.episodeId) {
                return;
            }
            i++;
        }
            removeDetail(context, info.episodeId);
        }
    }

    /**
     * Same pattern as removeEpisode. The loop stops either at a sibling chapter (i < size) or past
     * the end, and only the second case removes the title's detail.
     */
    public static synchronized void removeBook(Context context, DownloadBookInfo info) {
      synchronized (bookLock) {
          bookList.remove(info);
          deleteBookChapter(context, info.bookId, info.category);
          int i = 0;
          int size;
          while(true) {
              size = bookList.size();
              if(i >= size) {
                  break;
              }
              if(((DownloadBookInfo)bookList.get(i)).bookId == info.bookId) {
                  break;
              }
              i++;
          }
          if(i >= size) {
              removeDetail(context, info.bookId);
          }
      }
    }

    /**
     * Null info is ignored. Otherwise the DAO row is deleted by title and episode id, and the
     * detail is removed once no chapter of that title is left in audioBookList.
     */
    public static synchronized void removeAudioBook(Context context, DownloadAudioBookInfo info) {
        if (info == null) {
            return;
        }
        synchronized (bookLock) {
        audioBookList.remove(info);
        AudioBookDao.getInstance().delete(info.audioBookId, info.episodeId);
        int size = audioBookList.size();
        int i = 0;
        while (i < size) {
            DownloadAudioBookInfo item = (DownloadAudioBookInfo) audioBookList.get(i);
            if (item.audioBookId == info.audioBookId) {
                return;
            }
            i++;
        }
        removeDetail(context, info.audioBookId);
        }
    }

    /**
     * The existence check and the insert both run while holding the class monitor and episodeLock,
     * so two concurrent calls through this method cannot both insert the same (episode id, image
     * URL) pair. New rows start at status 1, with a path from buildPictureFilePath under
     * info.path.
     */
    public static synchronized void insertPicture(Context ctx, ComicPicturesResult.PictureItem pic, DownloadEpisodeInfo info) {
        synchronized (episodeLock) {
            if (!hasPictureRecord(ctx, info.cartoonId, pic.imageUrl)) {
                ContentValues values = new ContentValues(6);
                values.put("episode_id", info.cartoonId);
                values.put("download_status", 1);
                values.put("download_file_path", buildPictureFilePath(info.path, pic.imageUrl));
                values.put("download_picture_height", pic.height);
                values.put("download_picture_width", pic.width);
                values.put("download_picture_size", pic.size);
                values.put("image_url", pic.imageUrl);
                ctx.getContentResolver().insert(DownloadPictureProvider.contentUri, values);
            }
        }
    }

    /**
     * The selection has no episode_id, so every picture row with this image URL is updated, in all
     * episodes.
     */
    public static synchronized void updatePictureFilePath(Context ctx, String url, String filePath) {
        StringBuffer sb = new StringBuffer();
        String sql = sb.append("image_url").append("=?").toString();
        ContentResolver cr = ctx.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put("download_file_path", filePath);
        cr.update(DownloadPictureProvider.contentUri, values, sql, new String[]{String.valueOf(url)});
    }

    /**
     * Changes the status of every picture row of one episode except those already at 2. For
     * example, statuses [2, 1, 0] with a new status of 3 become [2, 3, 3].
     */
    public static synchronized void updatePictureStatus(Context ctx, int status, int id) {
        synchronized (episodeLock) {
            StringBuffer sb = new StringBuffer();
            String sql = sb.append("episode_id").append("=").append(id).append(" AND ")
                    .append("download_status").append("<>").append(2).toString();
            ContentResolver cr = ctx.getContentResolver();
            ContentValues values = new ContentValues(1);
            values.put("download_status", status);
            cr.update(DownloadPictureProvider.contentUri, values, sql, null);
        }
    }

    /**
     * Uses the application context instead of a caller's, and binds the id as a string selection
     * argument.
     */
    private static synchronized void deletePicturesByEpisode(int episodeId) {
        AppContext.getApplication().getContentResolver().delete(DownloadPictureProvider.contentUri, "episode_id=?", new String[]{String.valueOf(episodeId)});
    }

    /**
     * Reads the chapter table (not pictures), limited to rows whose status is not 2. Returns null
     * when there is no row or when either URL in the first row is empty; otherwise it returns both
     * URLs.
     */
    public static synchronized FileUploadResult getPictureChapter(Context ctx, int episodeId) {
        StringBuffer sb = new StringBuffer(3);
        String sql = sb.append("episode_id").append("=").append(episodeId).append(" AND ")
                .append("download_status").append("<>").append(2).toString();
        Cursor cursor = ctx.getContentResolver().query(DownloadChapterProvider.contentUri, chapterUrlProjection, sql, null, null);
        FileUploadResult result = null;
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            result = new FileUploadResult();
            int status = cursor.getInt(cursor.getColumnIndexOrThrow("download_status"));
            if (status != 2) {
                String url = cursor.getString(cursor.getColumnIndexOrThrow("download_url"));
                String simpUrl = cursor.getString(cursor.getColumnIndexOrThrow("simplified_download_url"));
                if (TextUtils.isEmpty(url)) {
                    cursor.close();
                    return null;
                }
                if (TextUtils.isEmpty(simpUrl)) {
                    cursor.close();
                    return null;
                }
                result.data = url;
                result.simplifiedFileUrl = simpUrl;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the number of rows deleted. Arguments are the title id and then the episode id,
     * matched to cartoon_id and episode_id.
     */
    public static synchronized int deleteEpisodeRows(Context ctx, int episodeId, int chapterId) {
        StringBuffer sb = new StringBuffer();
        String sql = sb.append("cartoon_id").append("=").append(episodeId).append(" AND ")
                .append("episode_id").append("=").append(chapterId).toString();
        return ctx.getContentResolver().delete(DownloadEpisodeProvider.contentUri, sql, null);
    }

    /**
     * Deletes all detail rows for the title and returns how many were removed.
     */
    private static synchronized int deleteDetailRows(Context ctx, int cartoonId) {
        StringBuffer sb = new StringBuffer();
        String sql = sb.append("cartoon_id").append("=").append(cartoonId).toString();
        return ctx.getContentResolver().delete(DownloadDetailProvider.contentUri, sql, null);
    }


    /**
     * Chapter rows are matched on both book_id and episode_id, and the return value is the delete
     * count.
     */
    public static synchronized int deleteBookChapter(Context ctx, int bookId, int episodeId) {
        StringBuffer sb = new StringBuffer();
        String sql = sb.append("book_id").append("=").append(bookId).append(" AND ")
                .append("episode_id").append("=").append(episodeId).toString();
        return ctx.getContentResolver().delete(DownloadChapterProvider.contentUri, sql, null);
    }

    /**
     * Stores both URLs and their derived local paths. The simplified path carries '1' and the
     * other '0' in its name. The selection uses episode_id only, so every chapter row with that id
     * is updated, whatever its book_id.
     */
    public static synchronized void updateChapterPaths(Context ctx, FileUploadResult fileResult, DownloadBookInfo bookInfo) {
        synchronized (bookLock) {
            ContentValues values = new ContentValues();
            values.put("download_url", fileResult.data);
            values.put("download_file_path", buildBookFilePath(bookInfo.bookId, fileResult.data, false));
            values.put("simplified_download_url", fileResult.simplifiedFileUrl);
            values.put("simplified_download_file_path", buildBookFilePath(bookInfo.bookId, fileResult.simplifiedFileUrl, true));
            StringBuffer sb = new StringBuffer();
            String sql = sb.append("episode_id").append("=").append(bookInfo.category).toString();
            ctx.getContentResolver().update(DownloadChapterProvider.contentUri, values, sql, null);
        }
    }

    /**
     * Inserts a chapter row at status 1 only if none exists for the episode id. With a null
     * fileResult, as saveBooks passes, the URL and path columns are left unset; updateChapterPaths
     * writes those columns.
     */
    public static synchronized void saveBookRecord(Context ctx, FileUploadResult fileResult, DownloadBookInfo bookInfo) {
        synchronized (bookLock) {
            if (!hasPicturesForEpisode(ctx, bookInfo.category)) {
                ContentValues values = new ContentValues();
                values.put("episode_id", bookInfo.category);
                values.put("download_status", 1);
                values.put("book_id", bookInfo.bookId);
                values.put("episode_index", bookInfo.sortOrder);
                values.put("episode_size", bookInfo.size);
                if (fileResult != null) {
                    values.put("download_url", fileResult.data);
                    values.put("download_file_path", buildBookFilePath(bookInfo.bookId, fileResult.data, false));
                    values.put("simplified_download_url", fileResult.simplifiedFileUrl);
                    values.put("simplified_download_file_path", buildBookFilePath(bookInfo.bookId, fileResult.simplifiedFileUrl, true));
                }
                values.put("title", bookInfo.title);
                ctx.getContentResolver().insert(DownloadChapterProvider.contentUri, values);
            }
        }
    }

    /**
     * When the DAO already has this episode id, info is merged into the stored copy and that copy
     * is saved; otherwise info is saved as given. The object held in audioBookList is not swapped
     * for the merged copy.
     */
    public static synchronized void saveAudioBook(DownloadAudioBookInfo info) {
        if (info == null) {
            return;
        }
        DownloadAudioBookInfo browserBookInfo = AudioBookDao.getInstance().getById(info.episodeId);
        if (browserBookInfo != null) {
            browserBookInfo.mergeFrom(info);
            info = browserBookInfo;
        }
        AudioBookDao.getInstance().save(info);
    }

    /**
     * Handles a new download request. It finds or creates the detail, saves it and creates the
     * title directory. It then builds one record per requested episode for the kind AccessChecker
     * reports, saves them, sends action 7 for each, and finally broadcasts the title id. A comic
     * matching none of the three kinds only gets its detail saved.
     */
    public static void saveComicDownload(Context ctx, ComicDetailResult.ComicDetail comic, ArrayList list) {
        DownloadDetailInfo detailInfo = getOrCreateDetail(comic);
        if (detailInfo != null) {
            saveDetail(ctx, detailInfo);
            File dir = new File(buildDetailDirectory(comic.id));
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        List newType;
        // The kind checks run in the order cartoon, book, audio, so a comic that matches more than
        // one is handled only as the first kind it matches.
        if (AccessChecker.isCartoonItem(comic)) {
            newType = createEpisodes(list, comic.id);
            saveEpisodes(ctx, newType);
            int size = newType.size();
            int i = 0;
            while (i < size) {
                if (newType.get(i) != null) {
                    sendEpisodeBroadcast(ctx, 7, (DownloadEpisodeInfo) newType.get(i));
                }
                i++;
            }

            Intent broadcast = new Intent("download_update_comic_broadcast");
            broadcast.putExtra("download_detail_info", detailInfo.comicId);
            ctx.sendBroadcast(broadcast);

        } else if (AccessChecker.isBookItem(comic)) {
            newType = createBookChapters(list, comic.id);
            saveBooks(ctx, newType);
            int size = newType.size();
            int i = 0;
            while (i < size) {
                if (newType.get(i) != null) {
                    sendBookChapterAction(ctx, 7, (DownloadBookInfo) newType.get(i));
                }
                i++;
            }

            Intent broadcast = new Intent("download_update_book_broadcast");
            broadcast.putExtra("download_detail_info", detailInfo.comicId);
            ctx.sendBroadcast(broadcast);
        } else if (AccessChecker.isAudioItem(comic)) {
            newType = createAudioChapters(list, comic.id);
            saveAudioBooks(ctx, newType);
            int size = newType.size();
            int i = 0;
            while (i < size) {
                if (newType.get(i) != null) {
                    sendAudioChapterAction(ctx, 7, (DownloadAudioBookInfo) newType.get(i));
                }
                i++;
            }

            Intent broadcast = new Intent("download_update_audio_book_broadcast");
            broadcast.putExtra("download_detail_info", detailInfo.comicId);
            ctx.sendBroadcast(broadcast);
        }

    }

    /**
     * Updates every cached detail with this id, since the loop does not stop at the first match,
     * and then the database row. A null comic does nothing. Type, language, timestamp and path
     * keep their old values.
     */
    public static void updateDetail(ComicDetailResult.ComicDetail comic) {
        DownloadDetailInfo info = null;
        int size;
        int i = 0;
        if (comic != null) {
            size = detailList.size();
            i = 0;
            while (i < size) {
                info = (DownloadDetailInfo)detailList.get(i);
                if (info.comicId == comic.id) {
                    info.title = comic.title;
                    info.author = comic.author;
                    info.imageUrl = comic.imgUrl;
                    info.status = comic.status;
                    info.episodeCount = comic.episodesCount;
                    info.totalCount = comic.totalEpisodesCount;
                    info.urgeMore = comic.urgeMore;
                }
                i++;
            }
            updateDetailRecord(comic);
        }
    }

    /**
     * Only rewrites an existing row, as decided by DownloadDetailProvider.hasDownloadRecord, so
     * nothing is inserted for a title that was never downloaded.
     */
    private static void updateDetailRecord(ComicDetailResult.ComicDetail comic) {
        if (DownloadDetailProvider.hasDownloadRecord(comic.id)) {
            ContentValues values = new ContentValues();
            values.put("name", comic.title);
            values.put("author", comic.author);
            values.put("image_url", comic.imgUrl);
            values.put("status", comic.status);
            values.put("episode_count", comic.episodesCount);
            values.put("total_count", comic.totalEpisodesCount);
            values.put("is_urge_more", comic.urgeMore);
            DownloadDetailProvider.updateDownloadDetail(values, "cartoon_id=?", new String[]{String.valueOf(comic.id)});
        }
    }

    /**
     * Byte total for a file or a whole directory tree, used by initEpisodes to measure a partial
     * episode.
     */
    public static long getPathSize(String path) {
        return getFileSize(new File(path));
    }

    /**
     * Adds each child's total recursively, then the entry's own length(), so directories also add
     * their own length() value. A path that does not exist gives 0.
     */
    public static long getFileSize(File file) {
        long totalSize = 0;
        if (file.exists()) {
            File[] children;
            if (file.isDirectory()) {
                children = file.listFiles();
                int length = children.length;
                int i = 0;
                while (i < length) {
                    totalSize += getFileSize(children[i]);
                    i++;
                }
            }
            totalSize += file.length();
        }
        return totalSize;
    }

    /**
     * Deletes children before the entry itself, because File.delete fails on a directory that is
     * not empty. Results of delete are not checked.
     */
    private static void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            int length = children.length;
            int i = 0;
            while (i < length) {
                deleteRecursively(children[i]);
                i++;
            }
        }
        file.delete();
    }

    /**
     * Sums download_picture_size over the picture rows of this episode (info.cartoonId) that have
     * status 2. The column index is looked up on every pass, but its value does not change.
     */
    public static synchronized long getDownloadedPictureSize(Context ctx, DownloadEpisodeInfo info) {
        long totalSize = 0;
        StringBuffer sb = new StringBuffer(2);
        String sql = sb.append("episode_id").append("=").append(info.cartoonId).append(" AND ")
                .append("download_status").append("=").append(2).toString();
        Cursor cursor2 = ctx.getContentResolver().query(DownloadPictureProvider.contentUri, pictureSizeProjection, sql, null, null);
        if (cursor2 != null) {
            cursor2.moveToFirst();
            int count = cursor2.getCount();
            int index = 0;
            int i = 0;
            while (i < count) {
                index = cursor2.getColumnIndexOrThrow("download_picture_size");
                totalSize += cursor2.getLong(index);
                cursor2.moveToNext();
                i++;
            }
            cursor2.close();
        }
        return totalSize;
    }

    /**
     * A new title gets a full row tagged with the current language. An existing title only has its
     * language column rewritten when it differs, and its other columns are not refreshed here;
     * updateDetail does that.
     */
    private static void saveDetail(Context ctx, DownloadDetailInfo info) {
        ContentValues values;
        ContentResolver cr;
        if (!hasDetailRecord(ctx, info.comicId)) {
            values = new ContentValues();
            values.put("cartoon_id", info.comicId);
            values.put("author", info.author);
            values.put("type", info.type);
            values.put("episode_count", info.episodeCount);
            values.put("total_count", info.totalCount);
            values.put("image_url", info.imageUrl);
            values.put("name", info.title);
            values.put("status", info.status);
            values.put("download_episode_path", info.episodePath);
            values.put("timestaps", info.timestamp);
            values.put("language", getLanguage(ctx));
            values.put("is_urge_more", info.urgeMore);
            ctx.getContentResolver().insert(DownloadDetailProvider.contentUri, values);
        } else if (queryLanguage(ctx, info.comicId) != getLanguage(ctx)) {
            values = new ContentValues();
            values.put("language", Integer.valueOf(getLanguage(ctx)));
            cr = ctx.getContentResolver();
            String str = "cartoon_id = " + info.comicId;
            cr.update(DownloadDetailProvider.contentUri, values, str, null);
        }
    }

    /**
     * For each chapter, inserts a row without URLs if none exists, and makes sure the book
     * directory exists. saveBookRecord repeats the existence check under bookLock.
     */
    private static void saveBooks(Context ctx, List books) {
        int size = books.size();
        int i2 = 0;
        while (i2 < size) {
            DownloadBookInfo info = (DownloadBookInfo)books.get(i2);
            if (info != null) {
                if (!hasPicturesForEpisode(ctx, info.category)) {
                    saveBookRecord(ctx, null, info);
                }
                File dir = new File(buildBookDirectory(info.bookId));
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
            i2++;
        }
    }

    /**
     * The episode directory is created even when the row already existed, so a directory deleted
     * from disk is recreated.
     */
    private static void saveEpisodes(Context ctx, List episodes) {
        int size = episodes.size();
        int i2 = 0;
        while (i2 < size) {
            DownloadEpisodeInfo info = (DownloadEpisodeInfo)episodes.get(i2);
            if (info != null) {
                if (!hasEpisodeRecord(ctx, info.episodeId, info.cartoonId)) {
                    insertEpisode(ctx, info);
                }
                File dir = new File(buildEpisodeDir(info.episodeId, info.cartoonId));
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
            i2++;
        }
    }

    /**
     * Saves each chapter straight to the DAO with no existence check or merge, unlike
     * saveAudioBook, and creates the title directory.
     */
    private static void saveAudioBooks(Context ctx, List books) {
        int size = books.size();
        int i2 = 0;
        while (i2 < size) {
            DownloadAudioBookInfo info = (DownloadAudioBookInfo)books.get(i2);
            if (info != null) {
                AudioBookDao.getInstance().save(info);
                File dir = new File(buildEpisodeDirectory(info.audioBookId));
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
            i2++;
        }
    }

    /**
     * Turns each requested Episode into a chapter record under bookLock and appends it to
     * audioBookList. Nothing checks for an entry that already exists, so requesting a chapter
     * already present adds a second copy to the list.
     */
    private static List createAudioChapters(ArrayList list, int comicId) {
        List chapters;
        int size;
        synchronized (bookLock) {
            chapters = new ArrayList();
            size = list.size();
            int i2 = 0;
            for (i2 = 0; i2 < size; i2++) {
                ComicDetailEpisodesResult.Episode episode = (ComicDetailEpisodesResult.Episode) list.get(i2);
                DownloadAudioBookInfo info = new DownloadAudioBookInfo();
                info.audioBookId = comicId;
                info.episodeId = episode.id;
                // Indexes are stored zero-based, so a server index of 1 becomes 0.
                // audioToEpisodeItem adds the 1 back.
                info.episodeIndex = episode.index - 1;
                info.fileStatus = 2;
                info.title = episode.title;
                info.downloadStatus = 6;
                info.filePath = null;
                info.size = episode.size;
                audioBookList.add(info);
                chapters.add(info);
            }
        }
        return chapters;
    }

    /**
     * Book counterpart of createAudioChapters: records start at status 6 with no file path and are
     * appended to bookList under bookLock.
     */
    private static List createBookChapters(ArrayList list, int comicId) {
        List chapters;
        int size;
        synchronized (bookLock) {
            chapters = new ArrayList();
            size = list.size();
            int i2 = 0;
            for (i2 = 0; i2 < size; i2++) {
                ComicDetailEpisodesResult.Episode episode = (ComicDetailEpisodesResult.Episode) list.get(i2);
                DownloadBookInfo info = new DownloadBookInfo();
                info.bookId = comicId;
                info.category = episode.id;
                info.sortOrder = episode.index - 1;
                // 2 is the same value initBooks stores in totalCount when a chapter's file is
                // missing.
                info.totalCount = 2;
                info.title = episode.title;
                info.status = 6;
                info.author = null;
                // The size is doubled with a left shift: an episode size of 1,500 becomes 3,000.
                info.size = episode.size << 1;
                bookList.add(info);
                chapters.add(info);
            }
        }
        return chapters;
    }

    /**
     * Each record gets its path from buildEpisodeDir in advance, so insertPicture later places
     * picture files in the per-episode directory. The picture count (language) is not set here;
     * updateEpisodePictureCount sets it.
     */
    private static List createEpisodes(ArrayList list, int cartoonId) {
        List episodes;
        synchronized (episodeLock) {
            episodes = new ArrayList();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ComicDetailEpisodesResult.Episode episode = (ComicDetailEpisodesResult.Episode) list.get(i);
                DownloadEpisodeInfo info = new DownloadEpisodeInfo();
                info.episodeId = cartoonId;
                info.cartoonId = episode.id;
                info.sortIndex = episode.index - 1;
                info.pageCount = 0;
                info.title = episode.title;
                info.downloadTime = 0L;
                info.status = 6;
                info.path = buildEpisodeDir(cartoonId, episode.id);
                info.imageUrl = episode.imgUrl;
                episodeList.add(info);
                episodes.add(info);
            }
        }
        return episodes;
    }

    /**
     * A cached detail is returned with only its language refreshed, and the other fields from
     * comic are ignored. A new detail goes to the front of detailList with the current time as
     * timestamp, matching loadDetails' newest-first order. The result is never null.
     */
    private static DownloadDetailInfo getOrCreateDetail(ComicDetailResult.ComicDetail comic) {
        DownloadDetailInfo info = findDetailInCache(comic.id);
        if (info == null) {
            info = new DownloadDetailInfo();
            info.comicId = comic.id;
            info.title = comic.title;
            info.type = comic.type;
            info.author = comic.author;
            info.status = comic.status;
            info.episodeCount = comic.episodesCount;
            info.totalCount = comic.totalEpisodesCount;
            info.imageUrl = comic.imgUrl;
            info.timestamp = System.currentTimeMillis();
            info.episodePath = buildDetailDirectory(comic.id);
            info.language = getLanguage(AppContext.getApplication());
            info.urgeMore = comic.urgeMore;
            detailList.add(0, info);
            return info;
        }
        info.language = getLanguage(AppContext.getApplication());
        return info;
    }

    // 0 = complete file, 1 = temporary file, 2 = missing
    private static int checkFileStatus(String path) {
        // An empty path, a missing file and a directory all give 2. The .tmp test matches anywhere
        // in the path, not only at the end.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && !file.isDirectory()) {
                if (path.contains(".tmp")) {
                    return 1;
                }
                return 0;
            }
        }
        return 2;
    }

    // 0 = all files present, 1 = incomplete, 2 = missing or empty
    private static int checkDirStatus(String dirPath, int size) {
        // size is the expected file count. With 10 expected, an empty directory gives 2, 7 files
        // give 1, and 10 files give 1 if any name contains .tmp and 0 otherwise. A path that is
        // not a directory, or one that listFiles cannot read, gives 2.
        File file = new File(dirPath);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                int length = files.length;
                if (length == 0) {
                    return 2;
                }
                if (length < size) {
                    return 1;
                }
                if (length >= size) {
                    for (File f : files) {
                        if (f.getPath().contains(".tmp")) {
                            return 1;
                        }
                    }
                    return 0;
                }
            }
        }
        return 2;
    }

    /**
     * Changes only the cached ComicDetailResult from ComicCache, setting downloadState to -1 on
     * the chapter with this episode id (category). It searches from the end and stops at the first
     * match. Nothing happens when the title is not cached or has no episodes, and nothing is
     * persisted.
     */
    public static void markBookChapterUnavailable(Context context, DownloadBookInfo bookInfo) {
        ComicDetailResult mainData = ComicCache.getCached(bookInfo.bookId);
        if (mainData == null) {
            return;
        }
        ComicDetailResult.ComicDetail comicDetail = mainData.data;
        if (comicDetail == null) {
            return;
        }
        ComicDetailEpisodesResult.Episode[] episodes = comicDetail.episodes;
        if (episodes == null) {
            return;
        }
        int len = episodes.length;
        for (int i = len - 1; i >= 0; i--) {
            ComicDetailEpisodesResult.Episode episode = episodes[i];
            if (episode != null && bookInfo.category == episode.id) {
                episode.downloadState = -1;
                break;
            }
        }
    }

    /**
     * Same as markBookChapterUnavailable for a picture episode, matched on cartoonId (the episode
     * id) in the title cached under episodeId.
     */
    public static void markEpisodeUnavailable(Context context, DownloadEpisodeInfo epInfo) {
        ComicDetailResult mainData = ComicCache.getCached(epInfo.episodeId);
        if (mainData == null) {
            return;
        }
        ComicDetailResult.ComicDetail comicDetail = mainData.data;
        if (comicDetail == null) {
            return;
        }
        ComicDetailEpisodesResult.Episode[] episodes = comicDetail.episodes;
        if (episodes == null) {
            return;
        }
        int len = episodes.length;
        for (int i = len - 1; i >= 0; i--) {
            ComicDetailEpisodesResult.Episode episode = episodes[i];
            if (episode != null && epInfo.cartoonId == episode.id) {
                episode.downloadState = -1;
                break;
            }
        }
    }

    /**
     * Audio form, matched on the chapter's episodeId within the title cached under audioBookId.
     */
    public static void markAudioChapterUnavailable(Context context, DownloadAudioBookInfo audioInfo) {
        ComicDetailResult mainData = ComicCache.getCached(audioInfo.audioBookId);
        if (mainData == null) {
            return;
        }
        ComicDetailResult.ComicDetail comicDetail = mainData.data;
        if (comicDetail == null) {
            return;
        }
        ComicDetailEpisodesResult.Episode[] episodes = comicDetail.episodes;
        if (episodes == null) {
            return;
        }
        int len = episodes.length;
        for (int i = len - 1; i >= 0; i--) {
            ComicDetailEpisodesResult.Episode episode = episodes[i];
            if (episode != null && audioInfo.episodeId == episode.id) {
                episode.downloadState = -1;
                break;
            }
        }
    }

    /**
     * Holds either one path or several, depending on which constructor built it. runTask handles
     * both fields, so only the field that was set gets deleted.
     */
    public static class DeleteFilesTask extends ManagedTask {
        private String[] filePaths;
        private String filePath;

        public DeleteFilesTask(Context context, String filePath) {
            super(context);
            this.filePath = filePath;
        }

        /**
         * A call with exactly one String goes to the single-path constructor, because Java picks a
         * non-varargs match first. This constructor receives zero paths, several paths or an
         * explicit array.
         */
        public DeleteFilesTask(Context context, String... filePaths) {
            super(context);
            this.filePaths = filePaths;
        }

        /**
         * A null or empty single path is skipped, and each array entry is deleted recursively,
         * tree included.
         */
        @Override
        protected void runTask() {
            if (!TextUtils.isEmpty(this.filePath)) {
                deleteRecursively(new File(this.filePath));
            }
            if (this.filePaths != null && this.filePaths.length > 0) {
                for (String path : this.filePaths) {
                    deleteRecursively(new File(path));
                }
            }
        }
    }


}
