/*
 * Message-only download error handed straight to the DownloadException constructor.
 */
package com.sysato.comic.download.error;

public class DownloadParseException extends DownloadException {

    public DownloadParseException(String msg) {
        super(msg);
    }
}
