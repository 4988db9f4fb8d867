package sdk.base.storage

import media.ake.showfun.ShowFunApplication

/**
 * ShowFun's folders on the device.
 */
object StoragePaths {
    /** A folder for files that live only while a screen works on them (the picked head image). */
    fun getTempDirPath(): String = ShowFunApplication.instance.cacheDir.absolutePath
}
