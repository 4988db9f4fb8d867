/*
 * Builds local paths for images and videos downloaded for sharing, under share/pics/ or
 * share/videos/ in the app's external cache directory, creating those folders when missing. Both
 * getters take the file name after the URL's last separator, and clearShare deletes the whole
 * share folder at once.
 */
package com.bravovio.thirdparty.vendors.facebook

import com.bravovio.context.AppContext
import java.io.File

object ShareFileUtils {
    private const val IMAGE_DOWNLOAD_PICS_PATH = "/share/pics/"
    private const val VIDEO_DOWNLOAD_PATH = "/share/videos/"

    /**
     * 通过url 可以截取到文件名称，也可以拼接下载路径。
     * 以"/"开头的url视为本地路径，直接返回。
     *
     * @param url 网址
     * @return 下载文件路径
     * 返回的路径格式：
     * 外部缓存目录/share/pics/url中的文件名
     */
    fun getImageDownloadPath(url: String): String {
        if (url.startsWith("/")) {
            return url
        }
        val imgName = getFileName(url)
        val imgPath = getImageDownloadDir()
        val fileDir = File(imgPath)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        return fileDir.toString() + File.separator + imgName
    }

    /** Download path of a video to share: the external cache's share/videos/ and the URL's file name. */
    fun getVideoDownloadPath(url: String): String {
        val fileDir = File(getRootDir() + VIDEO_DOWNLOAD_PATH)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        return fileDir.toString() + File.separator + getFileName(url)
    }

    /** Deletes every file downloaded for sharing. */
    fun clearShare() {
        File(getRootDir() + "/share").deleteRecursively()
    }

    /**
     * 下载图片的路径
     */
    private fun getImageDownloadDir(): String {
        return getRootDir() + IMAGE_DOWNLOAD_PICS_PATH
    }

    private fun getFileName(imgUrl: String): String {
        return imgUrl.substring(imgUrl.lastIndexOf(File.separator) + 1)
    }

    private fun getRootDir(): String {
        val cacheFile: File? = AppContext.getApplication().externalCacheDir
        // A null external cache directory leaves the root empty, so paths start at "/share/".
        val rootDirPath = if (null == cacheFile) {
            ""
        } else {
            cacheFile.absolutePath
        }
        return rootDirPath
    }
}
