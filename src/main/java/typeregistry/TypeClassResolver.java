/*
 * Maps an item at a list position to the Class that represents its type.
 */
package typeregistry;

public interface TypeClassResolver {
  Class getTypeClass(int position, Object item);
}
