/*
 * Routes saved-item operations to one of four stores, chosen by content kind: video, cartoon, book
 * or audio. The kind comes from AccessChecker predicates on a detail object or from an integer
 * type. Write operations then send a MessageSender event and some open a Navigator screen. The
 * class holds no state; the sync timestamp lives in Preferences under one shared key.
 */
package app.dormenix;

import android.app.Activity;
import android.content.Context;

import app.comic.util2.MessageSender;
import app.favorite.WatchHistoryRepository;
import app.navigate.Navigator;
import app.storage.Preferences;
import com.sysato.comic.db.favorite.audio.FavoriteAudioDao;
import com.sysato.comic.db.favorite.book.FavoriteBookRepository2;
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository;
import com.sysato.comic.db.favorite.folder.FavoriteFolderRepository;
import com.sysato.comic.models.ComicDetailResult;
import access.AccessChecker;

/**
 * 收藏管理器
 *
 * <p>应用内收藏操作的统一入口，根据内容类型把增删查改分派到对应的存储，
 * 并在操作完成后发送事件。
 */
public abstract class FavoriteManager {
    /**
     * Kinds are tested in the order video, cartoon, book, audio, and the first match wins.
     * Navigation runs even when no kind matches and nothing is saved.
     */
    public static void removeFavorite(Activity activity, ComicDetailResult.ComicDetail comicDetail) {
        if (AccessChecker.isVideoItem(comicDetail)) {
            WatchHistoryRepository.saveComicDetail(comicDetail);
            MessageSender.sendEvent7();
        } else if (AccessChecker.isCartoonItem(comicDetail)) {
            FavoriteComicRepository.saveComic(comicDetail);
            MessageSender.sendEvent262Or3();
        } else if (AccessChecker.isBookItem(comicDetail)) {
            FavoriteBookRepository2.saveBook(comicDetail);
            MessageSender.sendEvent10();
        } else if (AccessChecker.isAudioItem(comicDetail)) {
            FavoriteAudioDao.saveAudio(comicDetail);
            MessageSender.sendEvent221();
        }
        Navigator.openType9(activity, comicDetail.id);
    }

    /**
     * Types 1 to 4 select the store; the audio store is the only one not given the type. Any other
     * type writes nothing, yet the same event and navigation still happen.
     */
    public static void addFavorite(Context context, int id, int type, String title, String cover, String extra, int position) {
        if (type == 1) {
            FavoriteComicRepository.saveReadRecord(id, type, title, cover, extra, position);
        } else if (type == 2) {
            WatchHistoryRepository.record(id, type, title, cover, extra, position);
        } else if (type == 3) {
            FavoriteBookRepository2.updateBookRecord(id, type, title, cover, extra, position);
        } else if (type == 4) {
            FavoriteAudioDao.updateAudioRecord(id, title, cover, extra, position);
        }
        MessageSender.sendEvent10();
        Navigator.openType9(context, id);
    }

    /**
     * Clears all four stores and the folder data. No event is sent, so any listeners are not told
     * about it.
     */
    public static void deleteAllFavorites() {
        FavoriteComicRepository.clearFavorites();
        WatchHistoryRepository.clearTable();
        FavoriteBookRepository2.clearAll();
        FavoriteAudioDao.clearAll();
        FavoriteFolderRepository.clearAllFolderData();
    }

    /**
     * Calls one clearing method on each of the four stores; folder data is left untouched.
     */
    public static void clearFavoriteDirtyFlags() {
        FavoriteComicRepository.clearHistory();
        WatchHistoryRepository.clearCache();
        FavoriteBookRepository2.clearDeleted();
        FavoriteAudioDao.clearDeleted();
    }

    /**
     * Joins the four id strings with no separator, in a fixed order (cartoon, video, book, audio),
     * so signatures can only be compared if that order is kept.
     */
    public static String favoriteSignature() {
        return FavoriteComicRepository.exportIds() + WatchHistoryRepository.getFavoriteIdsString() + FavoriteBookRepository2.joinAllIds() + FavoriteAudioDao.joinIds();
    }

    /**
     * Gives 0 until setSyncTimestamp has stored a value under the same key.
     */
    public static long getSyncTimestamp() {
        return Preferences.getLong("synchronous_timestamp", 0L);
    }

    /**
     * Tests types in the order cartoon, book, video, audio, and an unknown type gives an empty
     * string.
     */
    public static String getFavoriteDetail(int type, int id) {
        return AccessChecker.isCartoonType(type) ? FavoriteComicRepository.getComicName(id) : AccessChecker.isBookType(type) ? FavoriteBookRepository2.getBookTitle(id) : AccessChecker.isVideoType(type) ? WatchHistoryRepository.getFavoriteId(id) : AccessChecker.isAudioType(type) ? FavoriteAudioDao.getAudioTitle(id) : "";
    }

    /**
     * The context is not used. An item that matches none of the four kinds reports false.
     */
    public static boolean isFavorited(Context context, ComicDetailResult.ComicDetail comicDetail) {
        if (AccessChecker.isVideoItem(comicDetail)) {
            return WatchHistoryRepository.hasFavorite(comicDetail.id);
        }
        if (AccessChecker.isCartoonItem(comicDetail)) {
            return FavoriteComicRepository.isFavorite(comicDetail.id);
        }
        if (AccessChecker.isBookItem(comicDetail)) {
            return FavoriteBookRepository2.isFavorite(comicDetail.id);
        }
        if (AccessChecker.isAudioItem(comicDetail)) {
            return FavoriteAudioDao.isFavorite(comicDetail.id);
        }
        return false;
    }

    /**
     * Makes one call on the store for the item's kind, and then removes the id from folders
     * whatever the kind, including when no kind matched.
     */
    public static void deleteFavorite(ComicDetailResult.ComicDetail comicDetail) {
        if (AccessChecker.isVideoItem(comicDetail)) {
            WatchHistoryRepository.markReaded(comicDetail.id);
        } else if (AccessChecker.isCartoonItem(comicDetail)) {
            FavoriteComicRepository.touchComic(comicDetail.id);
        } else if (AccessChecker.isBookItem(comicDetail)) {
            FavoriteBookRepository2.touchBook(comicDetail.id);
        } else if (AccessChecker.isAudioItem(comicDetail)) {
            FavoriteAudioDao.touchAudio(comicDetail.id);
        }
        FavoriteFolderRepository.removeFromFolder(comicDetail.id);
    }

    public static void setSyncTimestamp(long timestamp) {
        Preferences.putLong("synchronous_timestamp", timestamp);
    }
}
