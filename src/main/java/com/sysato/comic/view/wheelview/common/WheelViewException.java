/*
 * An unchecked exception for wheel view errors whose four constructors pass message and cause
 * straight to RuntimeException.
 */
package com.sysato.comic.view.wheelview.common;

public class WheelViewException extends RuntimeException {

    public WheelViewException() {
    }

    public WheelViewException(String message) {
        super(message);
    }

    public WheelViewException(String message, Throwable cause) {
        super(message, cause);
    }

    public WheelViewException(Throwable cause) {
        super(cause);
    }
}
