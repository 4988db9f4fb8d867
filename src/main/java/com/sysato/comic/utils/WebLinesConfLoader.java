/*
 * Configures network lines for the web layer from an ApiWebLinesConf. At start-up, initWebLines
 * prefers the configuration WebTasks already holds and falls back to the bundled "lines.conf"
 * asset. fetchRemoteWebLines later downloads a fresh copy and applies it asynchronously. Both
 * paths end in applyWebLines, which turns each line into a name plus a flat URL list and registers
 * them with PriorHostRules.
 */
package com.sysato.comic.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.sysato.comic.models.ApiWebLinesConf;
import com.bravovio.web.WebTasks;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.PriorHostRules;
import com.bravovio.web.WebResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Description: 网络线路配置
 ************/
public class WebLinesConfLoader {

    /**
     * If neither source yields a configuration, applyWebLines receives null and registers nothing.
     */
    public static void initWebLines(Context context) {
        ApiWebLinesConf conf = readCachedConf();
        if (conf == null) {
            conf = readAssetConf(context);
        }

        applyWebLines(conf);
    }

    /**
     * 从缓存里读取配置
     */
    private static ApiWebLinesConf readCachedConf() {

        // A configuration without lines counts as absent, so the asset is used instead.
        ApiWebLinesConf conf = (ApiWebLinesConf) WebTasks.getDefault(ApiWebLinesConf.class);
        if (conf != null && conf.lines != null) {
            return conf;
        }

        return null;
    }

    /**
     * 从asset目录下读取默认配置
     */
    private static ApiWebLinesConf readAssetConf(Context context) {
        try {
            InputStream is = context.getAssets().open("lines.conf");
            byte[] buf = new byte[8 * 1024];
            int len;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Reads the asset in 8 KB chunks until read returns -1, then decodes the bytes with
            // the platform default charset. Any exception makes the method return null.
            do {
                len = is.read(buf);
                if (len > 0) {
                    output.write(buf, 0, len);
                }
            } while (len != -1);
            ApiWebLinesConf conf = JSON.parseObject(output.toString(), ApiWebLinesConf.class);
            output.close();
            is.close();

            return conf;
        } catch (IOException e) {

        } catch (Exception e) {

        }
        return null;
    }


    private static void applyWebLines(ApiWebLinesConf conf) {
        if (conf == null || conf.lines == null) {
            return;
        }
        // names[i] and urls[i] come from the same line, so the two arrays passed to registerRules
        // stay index-aligned.
        int lineCount = conf.lines.length;
        String[] names = new String[lineCount];
        String[][] urls = new String[lineCount][];

        for (int index = 0; index < lineCount; index++) {

            ApiWebLinesConf.WebLine line = conf.lines[index];
            names[index] = line.name;
            urls[index] = parseLineUrls(line.rules);
        }

        PriorHostRules.registerRules(names, urls);

    }

    /**
     * 每条规则以空格分隔，取前两项
     */
    private static String[] parseLineUrls(String[] rules) {
        // Keeps only the first two space-separated tokens of each rule and skips rules with fewer
        // than two. Example: rules ["a b c", "d"] give ["a", "b"]. It returns null when there are
        // no rules or no rule qualifies.
        if (rules != null && rules.length > 0) {
            ArrayList<String> urls = new ArrayList<String>();
            for (String rule : rules) {
                String[] ss = rule.split(" ");
                if (ss.length >= 2) {
                    urls.add(ss[0]);
                    urls.add(ss[1]);
                }
            }

            if (!urls.isEmpty()) {
                String[] res = new String[urls.size()];
                urls.toArray(res);
                return res;
            }
        }

        return null;
    }


    public static void fetchRemoteWebLines() {

        HttpRequest request = HttpRequest
                .create("http://config.example/api/configurations/manga_web_lines_conf.json")
                .setSupportHttps(true);
        // The callback applies the result only when it parsed into an ApiWebLinesConf. Failed or
        // empty responses leave the current lines registered.
        WebTasks.fetchWithCallback(request, ApiWebLinesConf.class, new ResponseCallback() {

            @Override
            public void onResponse(WebResponse response) {
                if (response != null && response.result instanceof ApiWebLinesConf) {
                    ApiWebLinesConf conf = (ApiWebLinesConf) response.result;
                    applyWebLines(conf);
                }
            }
        });

    }
}
