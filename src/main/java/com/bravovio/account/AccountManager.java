package com.bravovio.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import com.bravovio.account.model.ApiUsersAuthorizationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts sibling apps of the same maker share on this device, as the authorize screens list
 * them (one entry an account, with every app that holds it), and the outcome those screens report.
 */
public final class AccountManager {
    private static final List<AccountInfo> CACHED = new ArrayList<>();

    private AccountManager() {
    }

    /** Reads again the accounts the sibling apps share, into the list the authorize screens show. */
    static synchronized List<AccountInfo> loadAccounts(Context context) {
        CACHED.clear();
        PackageManager pm = context.getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PROVIDERS)) {
            if (info.providers == null || info.packageName.equals(context.getPackageName())) {
                continue;
            }
            for (ProviderInfo provider : info.providers) {
                if (provider.authority != null && provider.authority.endsWith(".qxaccountcontentprovider")) {
                    ApiUsersAuthorizationResult.AccountInfo shared = AccountSdk.readAccount(context, info.packageName);
                    if (shared != null && !TextUtils.isEmpty(shared.access_token)) {
                        add(shared, String.valueOf(info.applicationInfo != null ? pm.getApplicationLabel(info.applicationInfo) : info.packageName));
                    }
                }
            }
        }
        return getCachedAccounts();
    }

    private static void add(ApiUsersAuthorizationResult.AccountInfo shared, String appName) {
        String id = String.valueOf(shared.id);
        for (AccountInfo account : CACHED) {
            if (account.id.equals(id)) {
                account.tokens.add(shared.access_token);
                account.appNames.add(appName);
                return;
            }
        }
        AccountInfo account = new AccountInfo();
        account.id = id;
        account.nickname = shared.nickname;
        account.imageUrl = shared.image_url;
        account.tokens.add(shared.access_token);
        account.appNames.add(appName);
        CACHED.add(account);
    }

    public static synchronized List<AccountInfo> getCachedAccounts() {
        return new ArrayList<>(CACHED);
    }

    public static synchronized boolean hasCachedAccounts() {
        return !CACHED.isEmpty();
    }

    /** Drops an account the server refused from the list. */
    public static synchronized void removeAccount(Context context, AccountInfo account) {
        CACHED.remove(account);
    }

    /** Puts the account the user picked first, where the authorize page shows it. */
    static synchronized void moveToFront(AccountInfo account) {
        if (CACHED.remove(account)) {
            CACHED.add(0, account);
        }
    }

    public static void notifyResult(int listenerId, ApiUsersAuthorizationResult.AccountInfo data) {
        AuthorizeListeners.notifyResult(listenerId, data);
    }

    public static void dismissListener(int listenerId) {
        AuthorizeListeners.dismissListener(listenerId);
    }

    /** This app's name, as the screens ask for the user's leave to sign it in. */
    public static String getAppLabel(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
