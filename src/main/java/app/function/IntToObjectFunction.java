/*
 * Declares a function from an int to an object without boxing.
 */
package app.function;

public interface IntToObjectFunction<R> {
  R apply(int value);
}
