package app.reflect;

import java.lang.reflect.Array;

/**
 * A utility class for creating array instances
 */
public abstract class ArrayFactory {

	/**
	 * Creates a new array with the given component type and length.
	 *
	 * @param componentCls
	 *            the class of the component of the array.
	 * @param length
	 *            the requested length of the array.
	 * @return the array of the requested length.
	 */
	public static Object newArray(final Class<?> componentCls, final int length) {
		// A length of zero gives an empty array; a negative length or a void component type
		// throws.
		return Array.newInstance(componentCls, length);
	}

}
