package app.auth

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import app.context.AppContext
import java.io.File

/**
 * Where the app keeps its files: the app's external files folder when the device has one, else
 * its internal files folder.
 */
object AppEnvironment {

    private val context: Context
        get() = AppContext.getApplication()

    fun getInternalStorageDir(): String = context.filesDir.absolutePath

    fun getExternalStorageDir(): String = (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath

    fun useExternalStorage(): Boolean = context.getExternalFilesDir(null) != null

    fun useInternalStorage(): Boolean = !useExternalStorage()

    fun getRootPath(): String = if (useExternalStorage()) getExternalStorageDir() else getInternalStorageDir()

    fun getDownloadDir(): String = getRootPath() + File.separator + "download"

    fun getTempDir(): String = File(context.cacheDir, "temp").apply { mkdirs() }.absolutePath

    fun getCacheDirPath(): String = context.cacheDir.absolutePath

    @JvmStatic
    fun dataDir(): String = getInternalStorageDir()

    /** The media store selection of a picked document ("_id=<its id>"), or null for a plain content or file URI. */
    fun getSelection(uri: Uri): String? =
        if (DocumentsContract.isDocumentUri(context, uri) && uri.authority == "com.android.providers.media.documents") "_id=" + DocumentsContract.getDocumentId(uri).substringAfter(':') else null

    /** The file path of a picked picture: a file URI's own path, else the media store's data column. */
    fun getPathFromUri(uri: Uri, selection: String?): String? {
        if (uri.scheme == "file") return uri.path
        val table = if (selection != null) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else uri
        context.contentResolver.query(table, arrayOf(MediaStore.Images.Media.DATA), selection, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) return cursor.getString(0)
        }
        return null
    }
}
