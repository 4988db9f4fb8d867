/*
 * Keeps two static stores: per-host regex replacement rules stored as pattern/replacement pairs,
 * and an ordered list of preferred hosts persisted as one comma-joined string under
 * "pref_rule_prior". The host list is reloaded from preferences whenever it is found empty, and is
 * guarded by synchronizing on itself. promoteHost moves a host to the front and registerRules
 * appends unseen hosts, each saving the list afterwards.
 */
package com.bravovio.web;

import android.text.TextUtils;

import app.storage.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.PatternSyntaxException;

public abstract class PriorHostRules
{
    private static final HashMap replaceRules = new HashMap();
    private static final ArrayList priorHosts = new ArrayList();

    /**
     * Returns true for a null list or an empty host, so registerRules never adds empty or null
     * domains.
     */
    private static boolean containsHost(ArrayList hosts, String host)
    {
        if (hosts == null || TextUtils.isEmpty(host))
            return true;

        int size = hosts.size();
        for (int i = 0; i < size; i++)
        {
            if (host.equals(hosts.get(i)))
                return true;
        }
        return false;
    }

    private static void loadPriorHosts()
    {
        // A missing or blank preference leaves the list empty, so the next caller tries to load it
        // again.
        String spec = Preferences.getString("pref_rule_prior", null);
        if (TextUtils.isEmpty(spec))
            return;

        String[] hosts = spec.split(",");
        Collections.addAll(priorHosts, hosts);
    }

    /**
     * 正则替换内容
     *
     * @param host  主机名
     * @param value 所有内容
     * @return 处理后的内容
     */
    public static String applyReplaceRules(String host, String value)
    {
        // Rules are matched by exact host string, then applied as (pattern, replacement) pairs in
        // order until one changes the text. Example: rules {"a","b","c","d"} on "cat" turn it into
        // "cbt" at the first pair and stop. A bad pattern is skipped, and an odd trailing element
        // is ignored because of the division by 2.
        String[] rules = (String[]) replaceRules.get(host);
        if (rules == null)
            return value;

        int rule_count = rules.length / 2;
        String content = value;
        for (int i = 0; i < rule_count; i++)
        {
            int pos = i * 2;
            try
            {
                content = content.replaceAll(rules[pos], rules[pos + 1]);
                if (!value.equals(content))
                    break;
            }
            catch (PatternSyntaxException ignored)
            {

            }
        }
        return content;
    }

    /**
     * 获取优先域名
     *
     * @return 域名列表
     */
    public static String[] getPriorHosts()
    {
        // Returns a copy as an array, or null when no hosts are known.
        synchronized (priorHosts)
        {
            if (priorHosts.isEmpty())
                loadPriorHosts();

            int count = priorHosts.size();
            if (count > 0)
                return (String[]) priorHosts.toArray(new String[count]);

            return null;
        }
    }

    /**
     * An empty list is never written, so the stored preference keeps its last value. Example:
     * ["a.com","b.com"] is saved as "a.com,b.com".
     */
    private static void savePriorHosts()
    {
        int count = priorHosts.size();
        if (count <= 0)
            return;

        StringBuilder spec = new StringBuilder();
        spec.append((String) priorHosts.get(0));
        for (int i = 1; i < count; i++)
        {
            spec.append(",");
            spec.append((String) priorHosts.get(i));
        }
        Preferences.putString("pref_rule_prior", spec.toString());
    }

    /**
     * 指定域名优先使用
     *
     * @param host 主机名
     */
    public static void promoteHost(String host)
    {
        // Example: [a,b,c] with c becomes [c,a,b]. A host already first causes no save. A new host
        // is inserted at the front, and so is any host when the list is empty.
        if (TextUtils.isEmpty(host))
            return;

        synchronized (priorHosts)
        {
            if (priorHosts.isEmpty())
                loadPriorHosts();

            int count = priorHosts.size();
            int targetPos = 0;
            while (targetPos < count)
            {
                String s = (String) priorHosts.get(targetPos);
                if (host.equals(s))
                    break;
                targetPos++;
            }
            // 无更新
            if (targetPos == 0 && count > 0)
                return;
            // 存在，删除
            if (targetPos < count)
                priorHosts.remove(targetPos);
            priorHosts.add(0, host);
            savePriorHosts();
        }
    }

    /**
     * 注册内容正则替换规则
     *
     * @param domains      域名列表
     * @param replaceRules 每个域名对应的正则规则，按（模式，替换内容）成对排列
     */
    public static void registerRules(String[] domains, String[][] replaceRules)
    {
        // Domains and rule arrays are paired by index up to the shorter length. Every domain, even
        // one without rules, is still added to the preferred list.
        if (domains == null || domains.length <= 0 || replaceRules == null || replaceRules.length <= 0)
            return;

        // 注册正则规则
        int rule_count = Math.min(domains.length, replaceRules.length);
        for (int i = 0; i < rule_count; i++)
            PriorHostRules.replaceRules.put(domains[i], replaceRules[i]);

        // 注册优先域名
        synchronized (priorHosts)
        {
            if (priorHosts.isEmpty())
                loadPriorHosts();

            for (String host : domains)
            {
                if (!containsHost(priorHosts, host))
                    priorHosts.add(host);
            }
            savePriorHosts();
        }
    }
}
