package app.account;

import android.content.Context;

/**
 * The account service the router binds under "account_info_manager_service": logs the signed-in
 * user out of this device.
 */
public interface AccountLogoutListener {
    void logout(Context context);
}
