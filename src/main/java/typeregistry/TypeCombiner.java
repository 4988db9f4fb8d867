/*
 * Merges any number of binding adapters into one combined adapter.
 */
package typeregistry;

public interface TypeCombiner {
  CombinedAdapter combine(BaseBindingAdapter... adapters);
}
