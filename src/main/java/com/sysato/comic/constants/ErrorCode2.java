package com.sysato.comic.constants;

/**
 * Error codes that request errors carry.
 */
public final class ErrorCode2 {
    /** The server refused the user's token (HTTP 401). */
    public static final int UNAUTHORIZED = 401;
    /** The request of the reader's purchase records (RecordActivity). */
    public static final int REQUEST_PURCHASE_RECORD = 3101;

    private ErrorCode2() {
    }
}
