/*
 * Tests whether an object is a ForegroundServiceStartNotAllowedException; a null argument gives
 * false.
 */
package app.exception;

import android.app.ForegroundServiceStartNotAllowedException;

public abstract class ExceptionCheck {

  public static boolean isException(Object object) {
    return object instanceof ForegroundServiceStartNotAllowedException;
  }
}
