/*
 * Supplies PriorHostRules with named groups of host pairs. initLineConfig first uses the
 * RuleListResult that WebTasks already holds. If that has no data, it parses the bundled
 * lines.conf asset as JSON. fetchLineConfig downloads a fresh copy and registers it when the
 * response arrives. Both paths end in applyConfig, which builds a names array and a matching hosts
 * array and passes them to PriorHostRules.registerRules.
 */
package app.comic.util2;

import android.content.Context;

import app.home.model.RuleListResult;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.PriorHostRules;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;
import com.bravovio.web.WebTasks;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class LineConfigLoader {

    static void applyLineConfig(final RuleListResult ruleListResult) {
        applyConfig(ruleListResult);
    }

    private static void applyConfig(final RuleListResult ruleListResult) {
        if (ruleListResult == null || ruleListResult.data == null) {
            return;
        }
        // The two arrays are parallel: array[i] holds rule item i's name and array2[i] its
        // flattened host pairs. An entry in array2 is null when that item has no usable rules.
        final int length = ruleListResult.data.length;
        final String[] array = new String[length];
        final String[][] array2 = new String[length][];
        for (int i = 0; i < length; i++) {
            final RuleListResult.RuleItem ruleItem = ruleListResult.data[i];
            array[i] = ruleItem.name;
            array2[i] = parseLineHosts(ruleItem.rules);
        }
        PriorHostRules.registerRules(array, array2);
    }

    /**
     * Any exception while opening, reading or parsing the asset yields null, and applyConfig then
     * ignores it.
     */
    private static RuleListResult loadLocalLineConfig(final Context context) {
        try {
            final InputStream open = context.getAssets().open("lines.conf");
            final byte[] buffer = new byte[8192];
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int read;
            // Copies the stream in 8 KB chunks until read returns -1 at end of stream.
            do {
                read = open.read(buffer);
                if (read > 0) {
                    byteArrayOutputStream.write(buffer, 0, read);
                }
            } while (read != -1);
            final RuleListResult ruleListResult = (RuleListResult)com.alibaba.fastjson2.JSON.parseObject(byteArrayOutputStream.toString(), RuleListResult.class);
            byteArrayOutputStream.close();
            open.close();
            return ruleListResult;
        }
        catch (final Exception ex) {
            return null;
        }
    }

    /**
     * A cached result without data counts as absent, so initLineConfig falls back to the asset.
     */
    private static RuleListResult loadCachedLineConfig() {
        final RuleListResult ruleListResult = (RuleListResult)WebTasks.getDefault(RuleListResult.class);
        if (ruleListResult != null && ruleListResult.data != null) {
            return ruleListResult;
        }
        return null;
    }

    /**
     * Splits each rule on single spaces and keeps only the first two tokens, as consecutive
     * entries. For example, "a b c" adds "a" and "b", so the result always has even length. Rules
     * with fewer than two tokens are skipped, and null is returned when nothing is kept.
     */
    private static String[] parseLineHosts(final String[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        final ArrayList<String> list = new ArrayList<String>();
        for (final String s : array) {
            final String[] split = s.split(" ");
            if (split.length >= 2) {
                list.add(split[0]);
                list.add(split[1]);
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        final String[] array2 = new String[list.size()];
        list.toArray(array2);
        return array2;
    }

    public static void fetchLineConfig() {
        WebTasks.fetchWithCallback(HttpRequest.create("https://config.example/api/configurations/manga_web_lines_conf.json").setSupportHttps(true), RuleListResult.class, new ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {
                // A failed request, or a result of another type, leaves the registered rules as
                // they were.
                if (response != null && response.result instanceof RuleListResult) {
                    applyLineConfig((RuleListResult) response.result);
                }
            }
        });
    }

    /**
     * Registers nothing when both the cached and the bundled configs are missing or unreadable.
     */
    public static void initLineConfig(final Context context) {
        RuleListResult ruleListResult;
        if ((ruleListResult = loadCachedLineConfig()) == null) {
            ruleListResult = loadLocalLineConfig(context);
        }
        applyConfig(ruleListResult);
    }

}
