/*
 * Router failure raised while parsing, message only.
 */
package router.error;

public class RouterParseException extends RouterException {
    public RouterParseException(String message) {
        super(message);
    }
}
