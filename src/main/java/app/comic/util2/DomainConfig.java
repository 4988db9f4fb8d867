/*
 * Holds the API host domain in a static field that starts at a built-in default and is handed to
 * ApiHost. On startup, loadDomain replaces the default with any domain saved in preferences and
 * applies it. fetchDomainAsync queues a background task that reads a domain from the config URLs.
 * If that domain passes the pattern check and differs from the current one, the task stores it in
 * the field and in preferences, then applies it. The static domain field is shared by the caller's
 * thread and the queued task.
 */
package app.comic.util2;

import android.content.Context;
import android.text.TextUtils;

import com.bravovio.web.HttpConnectUtils;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.HttpResponse;

import api.ApiHost;
import app.storage.Preferences;
import task.ManagedTask;
import task.TaskQueues;

import java.util.regex.Pattern;

public abstract class DomainConfig {
    /**
     * The fetch task tries these URLs in order and uses only the first one that answers with a
     * non-empty body.
     */
    private static final String[] domainConfigUrls = {"https://api.comicapp.example/api.domain.conf"};
    /**
     * Used until loadDomain finds a saved value or a fetch replaces it.
     */
    private static String domain = "comicapp.example";


    static String[] getConfigUrls() {
        return domainConfigUrls;
    }


    static String getDomain() {
        return domain;
    }


    static void setDomain(String domain) {
        DomainConfig.domain = domain;
    }


    static boolean isValidDomain(String domain) {
        return matchesDomainPattern(domain);
    }


    static void applyDomain() {
        applyDomainToNetwork();
    }


    private static boolean matchesDomainPattern(String domain) {
        // Accepts two labels joined by one dot, e.g. "example.org".
        Pattern shortPattern = Pattern.compile("^[a-zA-Z0-9-_]+\\.[a-zA-Z0-9-_]+$");
        if (shortPattern.matcher(domain).matches()) {
            return true;
        }
        // Accepts three-label names such as "api.example.org"; anything else, including an empty
        // string, is rejected.
        Pattern longPattern = Pattern.compile("^[a-zA-Z0-9-_]+\\.[a-zA-Z0-9-_]+.[a-zA-Z0-9-_]+$");
        return longPattern.matcher(domain).matches();
    }


    /**
     * A missing or empty saved value keeps the current domain, but ApiHost is set either way, so
     * it always gets a domain after this call.
     */
    public static void loadDomain() {
        String savedDomain = Preferences.getString("manga_domain", null);
        if (!TextUtils.isEmpty(savedDomain)) {
            domain = savedDomain;
        }
        applyDomainToNetwork();
    }


    private static void applyDomainToNetwork() {
        ApiHost.setHost(domain);
    }


    public static void fetchDomainAsync(Context context) {
        // Queues the fetch on the task queue tagged "other"; the new domain, if any, is applied
        // later by the task, not by this call.
        TaskQueues.executeTagged("other", new DomainFetchTask(context));
    }


    private static class DomainFetchTask extends ManagedTask {
        public DomainFetchTask(Context context) {
            super(context);
        }


        @Override
        protected void runTask() {
            // Only the first config URL that answers with a body is used
            for (String url : DomainConfig.getConfigUrls()) {
                HttpResponse response = HttpConnectUtils.connect(new HttpRequest(url));
                // A null, failed or empty response moves on to the next URL.
                if (response == null || !response.isSuccess() || TextUtils.isEmpty(response.body)) {
                    continue;
                }

                // A body that fails the pattern or equals the current domain changes nothing, yet
                // still ends the loop through the break below.
                if (DomainConfig.isValidDomain(response.body) && !response.body.equals(DomainConfig.getDomain())) {
                    DomainConfig.setDomain(response.body);
                    // Saved under the key loadDomain reads, so the next start begins with this
                    // domain.
                    Preferences.putString("manga_domain", DomainConfig.getDomain());
                    DomainConfig.applyDomain();
                }
                break;
            }
        }
    }
}
