package com.bravovio.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.alibaba.fastjson2.JSON;
import com.bravovio.account.model.ApiUsersAuthorizationResult;

/**
 * The in-house account SDK: signs the user in with an account already signed in a sibling app of
 * the same maker on this device, which shares it through its QxAccountProvider.
 */
public final class AccountSdk {
    private static final AccountProvider[] STORES = {new ProviderAccountStore(), new FileAccountStore()};

    public interface AuthorizeListener {
        void onResult(ApiUsersAuthorizationResult.AccountInfo data);

        void onCancel();

        void onDismiss();
    }

    private AccountSdk() {
    }

    /**
     * Shows the accounts sibling apps share in the authorize screen (its TV form on a TV), whose
     * outcome the listener hears; with none, the listener hears onDismiss at once.
     */
    public static void authorize(Activity activity, AuthorizeListener listener) {
        if (AccountManager.loadAccounts(activity).isEmpty()) {
            listener.onDismiss();
            return;
        }
        boolean tv = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
        activity.startActivity(new Intent(activity, tv ? QxTvAuthorizeActivity.class : QxAuthorizeActivity.class)
                .putExtra("extra_listener_id", AuthorizeListeners.addListener(listener)));
    }

    /** Shares this app's signed-in account with its siblings. */
    public static void saveAccount(Context context, ApiUsersAuthorizationResult.AccountInfo account) {
        String raw = JSON.toJSONString(account);
        for (AccountProvider store : STORES) {
            store.writeRaw(context, raw);
        }
    }

    /** Forgets the account this app shares with its siblings. */
    public static void clearAccounts(Context context) {
        for (AccountProvider store : STORES) {
            store.clearStorage(context);
        }
    }

    static ApiUsersAuthorizationResult.AccountInfo readAccount(Context context, String pkg) {
        for (AccountProvider store : STORES) {
            String raw = store.readRaw(context, pkg);
            if (!TextUtils.isEmpty(raw)) {
                try {
                    return JSON.parseObject(raw, ApiUsersAuthorizationResult.AccountInfo.class);
                } catch (RuntimeException ignored) {
                }
            }
        }
        return null;
    }
}
