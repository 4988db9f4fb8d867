/*
 * Holds the API host. loadDomain restores a saved domain from PreferenceStore, falling back to the
 * built-in default, and applies it to ApiUrls. fetchDomainsAsync asks the config sources in order
 * on a background task and saves and applies a new domain when one arrives. The static domain
 * field is shared by both paths, and the background task writes it.
 */
package com.sysato.comic.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sysato.comic.config.ApiUrls;
import com.bravovio.task.BackgroundTask;
import com.bravovio.task.TaskExecutor;
import app.prefs.PreferenceStore;
import com.bravovio.web.HttpConnectUtils;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.HttpResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DomainConfig {

    /**
     * Tried in order; the later entries reach config hosts by IP address.
     */
    private static final String[] domainUrls = new String[] {
            "https://conf.comicapp.example/api.domain.conf",
            "https://203.0.113.10/api.domain.conf",
            "https://203.0.113.11/api.domain.conf"
    };

    private static String domain = "comicapp.example";

    public static void loadDomain() {
        // An empty or missing saved value keeps the current domain, so ApiUrls still receives a
        // host.
        String d = PreferenceStore.getString("manga_domain", null);
        if(!TextUtils.isEmpty(d)) {
            domain = d;
        }
        applyDomain();
    }

    private static void applyDomain() {
        ApiUrls.setHost(domain);
    }

    private static class DomainFetchTask extends BackgroundTask {
        public DomainFetchTask(Context context) {
            super(context);
        }

        @Override
        protected void doInBackground() {
            for(String domainUrl : domainUrls) {
                HttpResponse response = HttpConnectUtils.connect(new HttpRequest(domainUrl));
                // The first source with a successful, non-empty reply ends the loop even if its
                // body fails validation, so later sources are not consulted.
                if(response != null && response.isSuccess() && !TextUtils.isEmpty(response.body)) {
                    // Saving and applying happen only for a valid domain that differs from the
                    // current one, so an unchanged reply writes nothing.
                    if(isValidDomain(response.body) && !response.body.equals(domain)) {
                        domain = response.body;
                        PreferenceStore.putString("manga_domain", domain);
                        applyDomain();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Accepts two or three labels made of letters, digits, '-' and '_'; "comicapp.example" passes
     * the first pattern.
     */
    private static boolean isValidDomain(String domain) {
        boolean result = false;
        String check = "^[a-zA-Z0-9-_]+\\.[a-zA-Z0-9-_]+$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(domain);
        if(result = matcher.matches()) {
            return result;
        }

        check = "^[a-zA-Z0-9-_]+\\.[a-zA-Z0-9-_]+.[a-zA-Z0-9-_]+$";
        regex = Pattern.compile(check);
        matcher = regex.matcher(domain);
        result = matcher.matches();

        return result;
    }

    public static void fetchDomainsAsync(Context context) {
        TaskExecutor.execute("other", new DomainFetchTask(context));
    }

}
