/*
 * Registry of options by key and by long name, plus a list of the keys of required options.
 * Lookups strip leading hyphens first, so "-v", "--v" and "v" name the same entry.
 */
package cli;

import androidx.appcompat.app.F_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Options implements Serializable {
    private Map shortOpts;
    private Map longOpts;
    private List requiredOpts;
    private Map optionGroups;

    public Options() {
        this.shortOpts = new HashMap();
        this.longOpts = new HashMap();
        this.requiredOpts = new ArrayList();
        this.optionGroups = new HashMap();
    }

    /**
     * Each option is stored under its key in shortOpts and, if it has one, under its long name in
     * longOpts. A later option with the same key or long name replaces the earlier one.
     */
    public Options addOption(Option option) {
        String key = option.getKey();
        if (option.hasLongOpt()) {
            this.longOpts.put(option.getLongOpt(), option);
        }

        if (option.isRequired()) {
            // Removing before adding keeps each required key listed once and moves a re-added key
            // to the end.
            if (this.requiredOpts.contains(key)) {
                List required = this.requiredOpts;
                required.remove(required.indexOf(key));
            }

            this.requiredOpts.add(key);
        }

        this.shortOpts.put(key, option);
        return this;
    }

    public Option getOption(String str) {
        str = OptionUtil.stripLeadingHyphens(str);
        // A name that is both a key and a long name resolves to the option stored by key.
        return this.shortOpts.containsKey(str) ? (Option) this.shortOpts.get(str) : (Option) this.longOpts.get(str);
    }

    public ValidationResult getOptionGroup(Option option) {
        F_2.a(this.optionGroups.get(option.getKey()));
        return null;
    }

    public List getRequiredOptions() {
        return this.requiredOpts;
    }

    public boolean hasOption(String str) {
        str = OptionUtil.stripLeadingHyphens(str);
        return this.shortOpts.containsKey(str) || this.longOpts.containsKey(str);
    }

    List getOptions() {
        return new ArrayList(this.shortOpts.values());
    }

    public String toString() {
        return new StringBuffer().append("[ Options: [ short ").append(this.shortOpts.toString()).append(" ] [ long ").append(this.longOpts).append(" ]").toString();
    }
}
