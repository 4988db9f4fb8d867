/*
 * Callback contract for download progress, reporting the URL, bytes received so far, total size
 * and throughput, plus a runtime-visible method marker annotation.
 */
package com.bravovio.download;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface DownloadingListener {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface MainThread {
    }

    void onDownloading(String url, long currentLength, long totalLength, long bytesPerSecond);
}
