/*
 * Declares a supplier that takes no argument and returns an object.
 */
package app.function;

public interface ObjectSupplier<R> {
  R get();
}
