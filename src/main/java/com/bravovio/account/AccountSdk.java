package com.bravovio.account;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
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

    /** Hands the first account a sibling app shares to onResult; with none, the listener hears onDismiss. */
    public static void authorize(Activity activity, AuthorizeListener listener) {
        for (PackageInfo info : activity.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS)) {
            if (info.providers == null || info.packageName.equals(activity.getPackageName())) {
                continue;
            }
            for (ProviderInfo provider : info.providers) {
                if (provider.authority != null && provider.authority.endsWith(".qxaccountcontentprovider")) {
                    ApiUsersAuthorizationResult.AccountInfo account = readAccount(activity, info.packageName);
                    if (account != null && !TextUtils.isEmpty(account.access_token)) {
                        listener.onResult(account);
                        return;
                    }
                }
            }
        }
        listener.onDismiss();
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

    private static ApiUsersAuthorizationResult.AccountInfo readAccount(Context context, String pkg) {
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
