/*
 * Checked base type for parse errors; it carries only a message.
 */
package cli;

public abstract class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
