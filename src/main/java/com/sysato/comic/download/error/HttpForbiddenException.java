/*
 * Message-only DownloadException subtype; its constructor leaves extra null.
 */
package com.sysato.comic.download.error;

/**
 * http 状态码为 403错误
 */
public class HttpForbiddenException  extends DownloadException{

    public HttpForbiddenException(String msg) {
        super(msg);
    }

}
