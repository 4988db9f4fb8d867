/*
 * Single method that returns an O8.c_2 for a C8.c_2 argument.
 */
package serialization2;

public interface SerializerFactory {
    public O8.c_2 create(C8.c_2 ctx);
}
