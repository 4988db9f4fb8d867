/*
 * Declares a function from a long to an object without boxing.
 */
package app.function;

public interface LongToObjectFunction<R> {
  R apply(long value);
}
