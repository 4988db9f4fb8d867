/*
 * Checked download error with an optional extra string beside the message; extra stays null with
 * the one-argument constructor.
 */
package com.sysato.comic.download.error;

public class DownloadException extends Exception {
    private static final long serialVersionUID = 1L;
    public String extra;

    public DownloadException(String msg){
        super(msg);
    }
    public DownloadException(String msg,String extra){
        super(msg);
        this.extra = extra;
    }

    public String getExtra(){
        return extra;
    }
}
