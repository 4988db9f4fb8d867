package app.auth

import android.content.Context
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
}
