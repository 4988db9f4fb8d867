package app.picture

import app.context.AppContext
import java.io.File

object PictureCache {

    private fun fileName(path: String): String {
        return path.substring(path.lastIndexOf(File.separator) + 1)
    }

    private fun cacheDirectory(): String{
        val cacheDirectory = AppContext.getApplication().externalCacheDir?.absolutePath

        // With no external cache dir the prefix is empty, so pictures map under "/share/pics/".
        return cacheDirectory ?: ""
    }

    private fun picDirectory(): String = cacheDirectory()+"/share/pics/"

    fun getLocalPath(url: String): String {
        // An absolute path is already local and returned unchanged. Anything else maps by its
        // last segment, so "https://host/p/a.jpg" and "a.jpg" map to "<cache>/share/pics/a.jpg".
        if (url.startsWith(File.separator)) return url

        val name = fileName(url)
        val directory = picDirectory()
        val file = File(directory)
        if (!file.exists()) {
            file.mkdirs()
        }

        return file.toString() + File.separator + name
    }
}
