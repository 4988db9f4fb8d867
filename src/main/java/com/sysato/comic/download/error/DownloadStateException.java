/*
 * Download error with no message, which only subclasses and this package can construct.
 */
package com.sysato.comic.download.error;

/**
 * Download state exception
 */

public class DownloadStateException extends DownloadException {

    protected DownloadStateException() {
        super(null);
    }
}
