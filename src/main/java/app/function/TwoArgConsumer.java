/*
 * Declares a consumer that takes two arguments and returns nothing.
 */
package app.function;

public interface TwoArgConsumer<T1, T2> {
  void accept(T1 t1, T2 t2);
}
