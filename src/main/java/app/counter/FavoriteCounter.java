/*
 * Counts the user's favorite comics, watch-history entries, favorite books and favorite audio off
 * the main thread and reports their sum through CountCallback. Each countFavorites call starts a
 * new AsyncTask: doInBackground queries the four repositories in turn and adds the counts, then
 * onPostExecute passes the total on.
 */
package app.counter;

import app.favorite.WatchHistoryRepository;

import android.content.Context;
import android.os.AsyncTask;

import com.sysato.comic.db.favorite.audio.FavoriteAudioDao;
import com.sysato.comic.db.favorite.book.FavoriteBookRepository2;
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository;

/**
 * 总的收藏数量
 */
public abstract class FavoriteCounter {

    /** 统计回调 */
    public interface CountCallback {
        void onResult(Object numbers);
    }

    public static void countFavorites(final Context context, final CountCallback callback) {

        new AsyncTask<Context, Void, Integer>() {
            @Override
            protected Integer doInBackground(Context... params) {
                int comic = FavoriteComicRepository.countComics();
                int history = WatchHistoryRepository.count();
                int book = FavoriteBookRepository2.countBooks();
                int audio = FavoriteAudioDao.countAudios();
                return comic + history + book + audio;
            }

            @Override
            protected void onPostExecute(Integer numbers) {
                deliverResult(numbers);
            }

            private void deliverResult(Integer numbers) {
                // callback must be non-null; the Integer total reaches onResult typed as Object,
                // on the main thread where AsyncTask runs onPostExecute.
                callback.onResult(numbers);
            }
        }.execute(context);
    }
}
