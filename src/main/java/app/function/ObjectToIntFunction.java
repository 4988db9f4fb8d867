/*
 * Declares a function from an object to an int without boxing.
 */
package app.function;

public interface ObjectToIntFunction<T> {
  int applyAsInt(T value);
}
