/*
 * Declares callbacks to end a connection and to check an activity's unfinished orders.
 */
package app.billing;

import android.app.Activity;

public interface BillingListener {
    void endConnection();

    void checkNotFinishedOrder(Activity activity);
}
