package app.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Routes every reflective construction failure into the checked ReflectionException, naming the
 * declaring class.
 */
public final class ConstructorWrapper {

	private final Constructor constructor;

	@SuppressWarnings("rawtypes")
	ConstructorWrapper(final Constructor constructor) {
		this.constructor = constructor;
	}

	/**
	 * Returns the <code>Class</code> object that represents the class of the constructor
	 * that is wrapped by this ConstructorWrapper class.
	 * @return the <code>Class</code> object that represents the class of the constructor.
	 */
	@SuppressWarnings("rawtypes")
	public Class getConstructorClass() {
		return constructor.getDeclaringClass();
	}

	public Object newInstance(final Object... initargs) throws ReflectionException {
		try {
			// A wrong argument count or wrong types throw IllegalArgumentException, and an
			// exception thrown by the constructor itself arrives wrapped as
			// InvocationTargetException.
			return constructor.newInstance(initargs);
		} catch (IllegalArgumentException e) {
			throw new ReflectionException("Illegal argument(s) supplied to constructor for class: " + getConstructorClass().getName(), e);
		} catch (InstantiationException e) {
			throw new ReflectionException("Could not instantiate instance of class: " + getConstructorClass().getName(), e);
		} catch (IllegalAccessException e) {
			throw new ReflectionException("Could not instantiate instance of class: " + getConstructorClass().getName(), e);
		} catch (InvocationTargetException e) {
			throw new ReflectionException("Exception occurred in constructor for class: " + getConstructorClass().getName(), e);
		}
	}

	/**
	 * Call this with true before newInstance on an inaccessible constructor, or creation fails
	 * with IllegalAccessException.
	 */
	public void setAccessible(final boolean flag) {
		constructor.setAccessible(flag);
	}

}
