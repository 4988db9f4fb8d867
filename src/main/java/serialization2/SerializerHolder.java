/*
 * Holds one final O8.c_2 reference, set once by the constructor.
 */
package serialization2;

final class SerializerHolder {

    public final O8.c_2 serializer;

    public SerializerHolder(O8.c_2 serializer) {
        super();
        this.serializer = serializer;
    }
}
