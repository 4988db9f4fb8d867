/*
 * Router failure raised from a handler, message only.
 */
package router.error;

public class RouterHandlerException extends RouterException {
    public RouterHandlerException(String message) {
        super(message);
    }
}
