/*
 * Holds registered PersonHeadItem types, found by index or by Class.
 */
package typeregistry;

public interface TypeRegistry {
  void registerType(PersonHeadItem type);

  int getTypeIndex(Class typeClass);

  boolean hasType(Class typeClass);

  PersonHeadItem getType(int typeIndex);
}
