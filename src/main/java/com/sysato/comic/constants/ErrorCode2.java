package com.sysato.comic.constants;

/**
 * Error codes that request errors carry.
 */
public final class ErrorCode2 {
    /** The server refused the user's token (HTTP 401). */
    public static final int UNAUTHORIZED = 401;

    private ErrorCode2() {
    }
}
