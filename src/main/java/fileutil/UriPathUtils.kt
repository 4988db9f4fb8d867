package fileutil

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore
import com.blankj.utilcode.util.Utils
import java.io.File

/**
 * The file behind a picked picture's Uri: the media store's data column when it names one, the
 * path of a file Uri, else a copy of the content in the app's cache.
 */
object UriPathUtils {

    /** The media store's data column of a content Uri, or null. */
    @JvmStatic
    fun getDataColumn(uri: Uri): String? {
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return null
        return try {
            Utils.getApp().contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                val column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (column >= 0 && cursor.moveToFirst()) cursor.getString(column) else null
            }
        } catch (e: Exception) {
            null
        }
    }

    /** A readable file path for the Uri, or "" when there is none. */
    @JvmStatic
    fun getFilePath(uri: Uri, dataColumn: String?): String {
        if (!dataColumn.isNullOrEmpty() && File(dataColumn).canRead()) return dataColumn
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) return uri.path ?: ""
        val app = Utils.getApp()
        val copy = File(app.cacheDir, "picked_" + (uri.lastPathSegment ?: "image").replace('/', '_'))
        return try {
            app.contentResolver.openInputStream(uri)?.use { input ->
                copy.outputStream().use { input.copyTo(it) }
                copy.absolutePath
            } ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
