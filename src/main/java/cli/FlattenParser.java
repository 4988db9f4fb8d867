/*
 * Splits each raw argument into the tokens a parser expects, using the given Options to decide
 * where an option name ends. After "--", or after an unknown option when stopAtNonOption is set,
 * the remaining arguments are copied untouched.
 */
package cli;

import java.util.ArrayList;
import java.util.List;

public class FlattenParser extends AbstractOptionParser {

    @Override
    protected String[] flatten(Options options, String[] arguments, boolean stopAtNonOption) {
        List result = new ArrayList();
        boolean eat = false;
        int offset = 0;
        while(offset < arguments.length) {
            String arg = arguments[offset];
            if("--".equals(arg)){
                eat = true;
                result.add(arg);
            } else if("-".equals(arg)){
                result.add(arg);
            } else if(arg.startsWith("-")) {
                String opt = OptionUtil.stripLeadingHyphens(arg);

                if(options.hasOption(opt)) {
                    result.add(arg);
                } else if((opt.indexOf('=') != -1)
                        && options.hasOption(opt.substring(0, opt.indexOf('=')))) {
                    result.add(arg.substring(0, arg.indexOf('=')));
                    result.add(arg.substring(arg.indexOf('=') + 1));
                } else if(options.hasOption(arg.substring(0, 2))) {
                    result.add(arg.substring(0, 2));
                    result.add(arg.substring(2));
                } else {
                    result.add(arg);
                    if(stopAtNonOption)
                        eat = true;
                }
            } else {
                result.add(arg);
            }
            // Once eat is set, this loop copies the rest and leaves offset past the end, so the
            // outer loop stops.
            if(eat)
                while (++offset < arguments.length)
                    result.add(arguments[offset]);
            ++offset;
        }
        return (String[]) result.toArray(new String[result.size()]);
    }
}
