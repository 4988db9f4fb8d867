package com.sysato.comic.constants;

/**
 * Error codes that request errors carry.
 */
public final class ErrorCode2 {
    /** The server refused the user's token (HTTP 401). */
    public static final int UNAUTHORIZED = 401;
    /** The request of the reader's purchase records (RecordActivity). */
    public static final int REQUEST_PURCHASE_RECORD = 3101;
    /** The missions the reader has left (the old "Me" page's badge). */
    public static final int REQUEST_MISSION_TODO_COUNT = 3102;
    /** The old "Me" page's "my centre" rows. */
    public static final int REQUEST_MY_CENTER = 3103;
    /** Whether the reader may pay now (the old "Me" page). */
    public static final int REQUEST_PAYMENT_STATE = 3104;

    private ErrorCode2() {
    }
}
