/*
 * Opens the pay page through PayRouter's shared instance, but only when the user session has an
 * access token, forwarding that token with the category, position, name, url and a fixed 1000.
 */
package app.billing;

import app.account2.UserSession;

import android.content.Context;

public abstract class AnalyticsReporter {
    public static void sendEvent(Context context, String categoryName, int adapterPosition, int position, String name, String url) {

        if (UserSession.hasAccessToken()) {

            PayRouter.INSTANCE.openPayPage(context,
                    UserSession.getInstance().accessToken,
                    categoryName,
                    position,
                    name,
                    url,
                    1000);
        }
    }
}
