/*
 * Checked base type for router failures, carrying only a message.
 */
package router.error;

public abstract class RouterException extends Exception {
    public RouterException(String message) {
        super(message);
    }
}
