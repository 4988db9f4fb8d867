/*
 * Message-only download error handed straight to the DownloadException constructor.
 */
package com.sysato.comic.download.error;

public class DownloadTaskException extends DownloadException {

    public DownloadTaskException(String msg) {
        super(msg);
    }
}
