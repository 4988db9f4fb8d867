/*
 * Sends the given body, with HTTPS support on, to the sync upload URL and returns the reply parsed
 * as a SyncResult.
 */
package app.dormenix;

import api.ApiUrls;
import app.home.model.SyncResult;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebTasks;

public abstract class DormeNixRequest {
    public static SyncResult requestSync(String content) {
        HttpRequest web = HttpRequest.create(ApiUrls.getDormeNixUpUrl())
                .setBody(content)
                .setSupportHttps(true);
        return (SyncResult) WebTasks.fetchSync(web, SyncResult.class);
    }

}
