/*
 * Reads the stored picture rows for a downloaded episode from DownloadPictureProvider and copies
 * each row's image URL, status and size into a ComicPicturesResult array. The method is
 * synchronized on the class, so concurrent queries run one at a time.
 */
package app.download3;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.home.model.ComicPicturesResult;

import com.sysato.comic.db.DownloadPictureProvider;
import com.sysato.comic.download.models.DownloadEpisodeInfo;

/**
 * <h1>描述</h1>
 * <br>从DownloadPictureProvider加载数据到的{@link ComicPicturesResult} 结构中
 */
public abstract class DownloadPictureLoader {

    public static synchronized ComicPicturesResult queryPictures(Context context, DownloadEpisodeInfo episode) {
        Uri uri = DownloadPictureProvider.contentUri;
        // Selection matches rows whose episode_id equals the episode's cartoonId field and whose
        // download_status is not 2; the values are concatenated into the string rather than passed
        // as selection args.
        StringBuffer selection = new StringBuffer(3)
                .append("episode_id")
                .append("=")
                .append(episode.cartoonId).append(" AND ")
                .append("download_status")
                .append("<>")
                .append(2);

        Cursor cursor = context.getContentResolver().query(uri, projection, selection.toString(), null, null);

        // A null cursor yields null rather than an empty result.
        if (cursor != null) {
            cursor.moveToFirst();
            int count = cursor.getCount();
            ComicPicturesResult result = new ComicPicturesResult();
            // The array is sized from the cursor count, so with no rows the result holds an empty
            // array.
            ComicPicturesResult.PictureItem[] pictures = new ComicPicturesResult.PictureItem[count];
            for (int i = 0; i < count; i++, cursor.moveToNext()) {
                int downState = cursor.getInt(cursor.getColumnIndexOrThrow("download_status"));
                // The query already excludes status 2, so this is a second check; a row skipped
                // here leaves its slot null.
                if (downState == 2) continue;   //跳过状态为 2 的图片
                pictures[i] = new ComicPicturesResult.PictureItem();
                String imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
                pictures[i].imageUrl = imageUrl;
                pictures[i].downloadStatus = downState;
                pictures[i].size = cursor.getInt(cursor.getColumnIndexOrThrow("download_picture_size"));
            }

            cursor.close();
            result.data = pictures;
            return result;
        }
        return null;
    }

    private static final String[] projection = {
            "image_url", "download_status",
            "download_picture_size"
    };
}
