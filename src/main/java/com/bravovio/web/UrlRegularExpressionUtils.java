/*
 * Rewrites URLs with per-host regular-expression rules kept in memory, and keeps an ordered list
 * of hosts stored in SharedPrefs as one comma-joined string. The list is loaded lazily from prefs
 * whenever it is found empty, and each read or change of it holds the list's own lock. setRules
 * adds new hosts to the end of the list, setRulePrior moves one host to the front, and parseUrl
 * applies a host's rules to a URL.
 */
package com.bravovio.web;

import android.text.TextUtils;

import com.bravovio.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.PatternSyntaxException;

public class UrlRegularExpressionUtils {
    private static final String PREF_RULE_PRIOR = "pref_rule_prior";
    private static final ArrayList<String> sRulePrior = new ArrayList<String>();
    /**
     * Maps a host to a flat array of regex and replacement pairs.
     */
    private static final HashMap<String, String[]> sUrlRules = new HashMap<String, String[]>();

    public static String[] getRulePrior() {
        synchronized (sRulePrior) {
            if (sRulePrior.isEmpty()) {
                loadRulePrior();
            }

            // Returns a copy of the list, or null when it is still empty after loading.
            String[] priors = null;
            int size = sRulePrior.size();
            if (size > 0) {
                priors = sRulePrior.toArray(new String[size]);
            }

            return priors;
        }
    }

    // a null list or an empty host counts as already present
    private static boolean hasRule(ArrayList<String> mRulePrior, String host) {
        if (mRulePrior != null && !TextUtils.isEmpty(host)) {
            int size = mRulePrior.size();
            for (int i = 0; i < size; ++i) {
                if (host.equals(mRulePrior.get(i))) {
                    return true;
                }
            }
            return false;
        }

        return true;
    }

    private static void loadRulePrior() {
        String pref = SharedPrefs.getString(PREF_RULE_PRIOR, null);
        if (!TextUtils.isEmpty(pref)) {
            String[] priors = pref.split(",");
            // Appends, so it is called only when the list is empty; "a,b" yields a then b.
            Collections.addAll(sRulePrior, priors);
        }
    }

    // applies the host's rules in order and stops at the first one that changes the url
    public static String parseUrl(String host, String url) {
        String tmp = url;
        String[] pattern = sUrlRules.get(host);
        if (pattern != null) {
            // An odd trailing entry is ignored. With [r1, s1, r2, s2], if r1 changes the URL then
            // r2 is never tried; a pattern that fails to compile is skipped, and an unknown host
            // gets the URL back unchanged.
            int size = pattern.length / 2;
            for (int i = 0; i < size; ++i) {
                try {
                    tmp = tmp.replaceAll(pattern[i * 2], pattern[i * 2 + 1]);
                } catch (PatternSyntaxException ex) {
                }
                if (!url.equals(tmp)) {
                    break;
                }
            }
        }
        return tmp;
    }

    private static void saveRulePrior() {
        int size = sRulePrior.size();
        // An empty list writes nothing, leaving the stored string as it was.
        if (size > 0) {
            StringBuilder pref = new StringBuilder();
            pref.append(sRulePrior.get(0));
            for (int i = 1; i < size; ++i) {
                pref.append(",").append(sRulePrior.get(i));
            }
            SharedPrefs.putString(PREF_RULE_PRIOR, pref.toString());
        }
    }

    public static void setRulePrior(String host) {
        if (!TextUtils.isEmpty(host)) {
            synchronized (sRulePrior) {
                if (sRulePrior.isEmpty()) {
                    loadRulePrior();
                }

                int size = sRulePrior.size();
                int index = 0;
                while (index < size && !host.equals(sRulePrior.get(index))) {
                    ++index;
                }

                // move the host to the front unless it is already there
                if (index != 0 || size == 0) {
                    if (index < size) {
                        sRulePrior.remove(index);
                    }
                    sRulePrior.add(0, host);
                    saveRulePrior();
                }
            }
        }
    }

    /**
     * @param hosts hosts the rules belong to
     * @param rules for each host, pairs of regular expression and replacement
     */
    public static void setRules(String[] hosts, String[][] rules) {
        if (hosts != null && hosts.length > 0 && rules != null && rules.length > 0) {
            // Hosts and rule arrays are paired by index up to the shorter array; a host already
            // mapped has its rules replaced.
            int size = Math.min(hosts.length, rules.length);
            for (int index = 0; index < size; ++index) {
                sUrlRules.put(hosts[index], rules[index]);
            }

            boolean hasRule;
            synchronized (sRulePrior) {
                if (sRulePrior.isEmpty()) {
                    loadRulePrior();
                }
                // All hosts are scanned, including ones left without rules; each new host is
                // appended once even if repeated in hosts, and null or empty hosts are skipped.
                size = hosts.length;
                for (int index = 0; index < size; ++index) {
                    String host = hosts[index];
                    hasRule = hasRule(sRulePrior, host);
                    if (hasRule) {
                        continue;
                    }
                    sRulePrior.add(host);
                }

                saveRulePrior();
            }
        }
    }
}
