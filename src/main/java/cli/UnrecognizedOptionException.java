/*
 * Parse error for an option name the parser does not know, optionally recording that name.
 */
package cli;

public class UnrecognizedOptionException extends ParseException
{
    private String option;

    public UnrecognizedOptionException(String message) 
    {
        super(message);
    }

    public UnrecognizedOptionException(String message, String option) 
    {
        this(message);
        this.option = option;
    }
}
