/*
 * Parse error for an option that lacks its argument. The Option constructor names the option by
 * key in the message and keeps a reference to it.
 */
package cli;

public class MissingArgumentException extends ParseException {
    private Option missingOption;

    public MissingArgumentException(String message) {
        super(message);
    }

    public MissingArgumentException(Option option) {
        this(new StringBuffer().append("Missing argument for option: ").append(option.getKey()).toString());
        this.missingOption = option;
    }
}
