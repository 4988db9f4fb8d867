/*
 * Unchecked exception that carries an int code beside its message, with both exposed as public
 * mutable fields and matching getters and setters.
 */
package com.bravovio.download;

public class DownloadException extends RuntimeException {

    public int code;

    public String msg;

    public DownloadException(int code, String msg) {
        super(msg);

        this.code = code;
        this.msg = msg;

    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Changes only this field; getMessage() still returns the text given to the constructor.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }
}
