package accountinfo;

import android.content.Context;

import app.account.AccountApi;
import app.account.AccountLogoutListener;

/**
 * The account service behind AccountLogoutListener: logging out forgets the stored account.
 */
public class AccountServiceImpl implements AccountLogoutListener {
    @Override
    public void logout(Context context) {
        AccountApi.clearLocalAccount(context);
    }
}
