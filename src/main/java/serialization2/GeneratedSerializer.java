/*
 * Extends O8.c_2 with child and type-parameter serializer arrays; Defaults returns the shared
 * empty array for children.
 */
package serialization2;

public interface GeneratedSerializer extends O8.c_2 {
    public O8.c_2[] childSerializers();
    public O8.c_2[] typeParametersSerializers();

    abstract class Defaults {
        public static O8.c_2[] defaultChildSerializers(GeneratedSerializer $this) {
            return EmptyArrays.EMPTY;
        }
    }
}
