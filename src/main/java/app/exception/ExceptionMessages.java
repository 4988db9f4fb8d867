/*
 * Returns the message of a ForegroundServiceStartNotAllowedException, which may be null.
 */
package app.exception;

import android.app.ForegroundServiceStartNotAllowedException;

public abstract class ExceptionMessages {

  public static String getExceptionMessage(ForegroundServiceStartNotAllowedException e) {
    return e.getMessage();
  }
}
