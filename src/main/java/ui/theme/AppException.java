/*
 * Unchecked exception that carries only a message.
 */
package ui.theme;

public class AppException extends RuntimeException {
    public AppException(String message) {
        super(message);
    }
}
