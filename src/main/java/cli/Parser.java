/*
 * Contract for turning an argument array into a CommandLine, declaring three failure types.
 */
package cli;

public interface Parser {
    CommandLine parse(Options options, String[] arguments, boolean stopAtNonOption) throws MissingArgumentException, MissingOptionException, UnrecognizedOptionException;
}
