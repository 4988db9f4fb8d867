/*
 * Parses command-line tokens against an Options set into a CommandLine. parseWithProperties resets
 * the options and copies the required-option list, then walks the tokens returned by the
 * subclass's flatten. It hands each option to handleOption, which ticks off required options and
 * lets processArgs take its values. Afterwards it fills unset options from Properties and fails if
 * any required option was never seen. The current options, command line and required list are kept
 * in fields, so one instance parses one input at a time.
 */
package cli;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;

public abstract class AbstractOptionParser implements Parser
{
    protected CommandLine commandLine;
    
    private Options options;
    
    /**
     * Copy of the required option keys made by setOptions; handleOption removes each key it meets,
     * and whatever remains is reported as missing.
     */
    private List requiredOptions;

    @Override
    public CommandLine parse( final Options options, final String[] arguments, final boolean stopAtNonOption )
    throws MissingArgumentException, MissingOptionException,
    UnrecognizedOptionException
{
    return parseWithProperties(options, arguments, null, stopAtNonOption);
}
    
    protected void checkRequiredOptions() throws MissingOptionException
    {
        if (!getRequiredOptions().isEmpty())
        {
            throw new MissingOptionException(getRequiredOptions());
        }
    }

    protected abstract String[] flatten( final Options options, final String[] arguments, final boolean stopAtNonOption );

    protected Options getOptions()
{
    return options;
}
    
    protected List getRequiredOptions()
    {
        return requiredOptions;
    }

    public CommandLine parseWithProperties( final Options options,
            final String[] arguments, final Properties properties,
            boolean stopAtNonOption ) throws MissingArgumentException,
            MissingOptionException, UnrecognizedOptionException
    {
        // Clears values held on the Option objects from any earlier parse before this one starts.
        for (Option opt : (List<Option>) options.getOptions())
        {
            opt.clearValues();
        }
        this.setOptions(options);
        commandLine = new CommandLine();

        // once set, every remaining token is added as an argument
        boolean eatTheRest = false;
        String[] tokens = (arguments == null) ? new String[0] : arguments;
        ListIterator iterator = Arrays.asList(flatten(getOptions(), tokens, stopAtNonOption)).listIterator();
        // Example with stopAtNonOption true and flattened tokens -a, file, -b, where -a is known
        // and takes no argument: -a is handled as an option, file is added as an argument and sets
        // eatTheRest, so -b is then added as a plain argument too.
        while (iterator.hasNext())
        {
            String token = (String) iterator.next();
            if ("--".equals(token))
            {
                eatTheRest = true;
            }
            else if ("-".equals(token))
            {
                // A lone dash is kept as an argument, unless stopAtNonOption is set; then it is
                // not added and ends option parsing.
                if (!stopAtNonOption)
                {
                    commandLine.addArg(token);
                }
                else
                {
                    eatTheRest = true;
                }
            }
            else if (token.startsWith("-"))
            {
                // Without stopAtNonOption every dash token goes to handleOption, which throws for
                // unknown ones; with it, an unknown dash token becomes an argument and ends option
                // parsing.
                if (!stopAtNonOption || getOptions().hasOption(token))
                {
                    handleOption(token, iterator);
                }
                else
                {
                    commandLine.addArg(token);
                    eatTheRest = true;
                }
            }
            else
            {
                commandLine.addArg(token);
                if (stopAtNonOption)
                {
                    eatTheRest = true;
                }
            }

            if (eatTheRest)
            {
                // Every remaining token becomes an argument except any further "--" tokens, which
                // are dropped.
                while (iterator.hasNext())
                {
                    String str = (String) iterator.next();
                    if (!"--".equals(str))
                    {
                        commandLine.addArg(str);
                    }
                }
            }
        }

        processProperties(properties);
        checkRequiredOptions();
        return commandLine;
    }

     public void processArgs(Option opt, ListIterator iter)
            throws MissingArgumentException
    {
        // loop until an option is found
        while (iter.hasNext())
        {
            String str = (String) iter.next();

            // found an Option, not an argument
            if (getOptions().hasOption(str) && str.startsWith("-"))
            {
                iter.previous();
                break;
            }

            // found a value
            try
            {
                opt.addValueForProcessing(OptionUtil.unescape(str));
            }
            catch (RuntimeException exp)
            {
                // A value the option rejects is likewise left for the main loop instead of failing
                // here.
                iter.previous();
                break;
            }
        }

        // If the option holds no values and its argument is not optional, parsing fails.
        if ((opt.getValues() == null) && !opt.isOptionalArg())
        {
            throw new MissingArgumentException(opt);
        }
    }

    protected void handleOption(String opt, ListIterator iter)
            throws MissingArgumentException, UnrecognizedOptionException
    {
        if (!getOptions().hasOption(opt))
        {
            throw new UnrecognizedOptionException("Unrecognized option: " + opt, opt);
        }
        Option option = getOptions().getOption(opt);
        // Works on a clone, so the values gathered by processArgs go on the copy that is added to
        // the command line.
        option = (Option) option.clone();

        // if the option is a required option remove the key from
        // requiredOptions list
        if (option.isRequired())
        {
            getRequiredOptions().remove(option.getKey());
        }

        getOptions().selectOption(option);

        // if the option takes an argument value
        if (option.hasArg())
        {
            processArgs(option, iter);
        }

        // set the option on the command line
        commandLine.addOption(option);
    }

    protected void processProperties(Properties properties)
    {
        if (properties == null)
        {
            return;
        }

        for (Enumeration e = properties.propertyNames(); e.hasMoreElements();)
        {
            String option = e.nextElement().toString();

            // Only names not already set on the command line are taken from properties; names that
            // match no option are skipped.
            if (!commandLine.hasOption(option))
            {
                Option opt = getOptions().getOption(option);
                if (opt == null)
                {
                    continue;
                }

                // get the value from the properties instance
                String value = properties.getProperty(option);

                if (opt.hasArg())
                {
                    // A property value is added only when the option has no values yet; if adding
                    // it fails, the option is still added to the command line below.
                    if ((opt.getValues() == null) || (opt.getValues().length == 0))
                    {
                        try
                        {
                            opt.addValueForProcessing(value);
                        }
                        catch (RuntimeException exp)
                        {
                            // if we cannot add the value don't worry about it
                        }
                    }
                }
                else if (!("yes".equalsIgnoreCase(value) || "true"
                        .equalsIgnoreCase(value) || "1".equalsIgnoreCase(value)))
                {
                    // if the value is not yes, true or 1 then don't add the
                    // option to the CommandLine
                    continue;
                }

                commandLine.addOption(opt);
            }
        }
    }

    protected void setOptions(final Options options)
    {
        this.options = options;
        // Copied so that removals in handleOption leave the list held by Options untouched.
        this.requiredOptions = new ArrayList(options.getRequiredOptions());
    }
}
