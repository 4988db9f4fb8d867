/*
 * Checked exception carrying a reflection failure message with its cause.
 */
package app.reflect;

public class ReflectionException extends Exception {
	
	public ReflectionException(final String message, final Throwable cause) {
		super(message, cause);
	}
	
}
