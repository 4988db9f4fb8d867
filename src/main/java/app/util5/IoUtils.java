/*
 * Closes a resource after a block has run. A close failure either propagates or, if an earlier
 * failure is given, is attached to it as suppressed.
 */
package app.util5;

import java.io.Closeable;

import kotlin.ExceptionsKt;

public abstract class IoUtils {
   public static final void closeQuietly(Closeable closeable, Throwable cause) {
      try {
         if (closeable != null) {
            if (cause == null) {
               closeable.close();
            } else {
               try {
                  closeable.close();
               } catch (Throwable closeError) {
                  ExceptionsKt.addSuppressed(cause, closeError);
               }
            }
         }
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   // Rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original throwable is thrown unchanged, and the method
      // never returns normally.
      throw (T) thrown;
   }
}
