/*
 * Casts any object to ForegroundServiceStartNotAllowedException, so callers can skip the cast at
 * the call site.
 */
package app.exception;

import android.app.ForegroundServiceStartNotAllowedException;

public abstract class ExceptionCast {

  /**
   * A null argument comes back as null, and any other type throws ClassCastException.
   */
  public static ForegroundServiceStartNotAllowedException asException(Object object) {
    return (ForegroundServiceStartNotAllowedException) object;
  }
}
