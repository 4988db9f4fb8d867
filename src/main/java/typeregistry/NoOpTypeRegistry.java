/*
 * Resolves every position and item to type id 0, so all items share one type.
 */
package typeregistry;

public final class NoOpTypeRegistry implements TypeIdResolver {
  @Override
  public int getTypeId(int position, Object item) {
    return 0;
  }
}
