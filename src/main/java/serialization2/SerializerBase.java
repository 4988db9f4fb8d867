/*
 * Empty abstract class; it declares no fields or methods.
 */
package serialization2;

public abstract class SerializerBase {
}
