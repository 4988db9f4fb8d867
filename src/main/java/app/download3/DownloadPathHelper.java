/*
 * Resolves the download folder as a subdirectory of AppEnvironment's root path, ending with a
 * separator.
 */
package app.download3;

import app.auth.AppEnvironment;

import java.io.File;

public abstract class DownloadPathHelper {

    public static String getDownloadDirectory() { // 根目录下的 download 子目录
        return AppEnvironment.INSTANCE.getRootPath() + File.separator + "download" + File.separator;
    }
}
