/*
 * Shares one zero-length O8.c_2 array, returned by GeneratedSerializer's default child list.
 */
package serialization2;

public abstract class EmptyArrays {

    public static final O8.c_2[] EMPTY = new O8.c_2[0];
}
