/*
 * DownloadException subtype whose only constructor takes a message and leaves extra null.
 */
package com.sysato.comic.download.error;

public class NoMemoryException extends DownloadException{
    
    private static final long serialVersionUID = 1L;

    public NoMemoryException(String msg){
        super(msg);
    }
}
