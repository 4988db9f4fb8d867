/*
 * Holds the result of a parse: the plain arguments in the order they were added and the options
 * that were matched. The package-level add methods fill both lists, and callers read them back
 * through getArgs and hasOption.
 */
package cli;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CommandLine implements Serializable {
    private List args = new LinkedList();
    private List options = new ArrayList();

    CommandLine() {
    }

    /**
     * Strips hyphens once, then returns the first stored option whose short or long name equals
     * what is left, or null when none matches. For example, "-v" and "--verbose" both reach an
     * option with those names.
     */
    private Option findOption(String str) {
        String name = OptionUtil.stripLeadingHyphens(str);
        Iterator iterator = this.options.iterator();

        Option option;
        while (true) {
            if (iterator.hasNext()) {
                option = (Option) iterator.next();
                if (!name.equals(option.getOpt())) {
                    if (name.equals(option.getLongOpt())) {
                        break;
                    }
                    continue;
                }
                break;
            }
            option = null;
            break;
        }

        return option;
    }

    void addArg(String arg) {
        this.args.add(arg);
    }

    void addOption(Option option) {
        this.options.add(option);
    }

    public List getArgs() {
        return this.args;
    }

    public boolean hasOption(String str) {
        boolean found;
        if (this.options.contains(this.findOption(str))) {
            found = true;
        } else {
            found = false;
        }

        return found;
    }
}
