/*
 * Computes the same four-part favorites total as FavoriteCounter.countFavorites, summing comic,
 * watch-history, book and audio counts on an AsyncTask background thread. Only delivery differs:
 * onPostExecute, on the main thread, hands the total to
 * SystemMessageLoader.MessageCallback.onLoaded.
 */
package app.message;

import app.favorite.WatchHistoryRepository;

import android.content.Context;
import android.os.AsyncTask;

import com.sysato.comic.db.favorite.audio.FavoriteAudioDao;
import com.sysato.comic.db.favorite.book.FavoriteBookRepository2;
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository;

/**
 * 总的收藏数量
 */
public abstract class FavoriteTotalCounter {

    public static void countAllFavorites(final Context context, final SystemMessageLoader.MessageCallback callback) {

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
                // callback must be non-null, and it is called only after all four counts have been
                // read.
                callback.onLoaded(numbers);
            }
        }.execute(context);
    }
}
