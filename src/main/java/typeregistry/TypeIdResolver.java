/*
 * Maps an item at a list position to an integer type id.
 */
package typeregistry;

public interface TypeIdResolver {
  int getTypeId(int position, Object item);
}
