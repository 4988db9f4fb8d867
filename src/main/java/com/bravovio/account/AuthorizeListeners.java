package com.bravovio.account;

import android.util.SparseArray;

import com.bravovio.account.model.ApiUsersAuthorizationResult;

/**
 * The listeners of the authorize screens that are open, each under the id its screen got in
 * "extra_listener_id". A listener hears one outcome: the account, a cancel or a dismissal.
 */
final class AuthorizeListeners {
    private static final SparseArray<AccountSdk.AuthorizeListener> LISTENERS = new SparseArray<>();
    private static int nextId = 1;

    private AuthorizeListeners() {
    }

    static synchronized int addListener(AccountSdk.AuthorizeListener listener) {
        int id = nextId++;
        LISTENERS.put(id, listener);
        return id;
    }

    static void notifyResult(int id, ApiUsersAuthorizationResult.AccountInfo data) {
        AccountSdk.AuthorizeListener listener = take(id);
        if (listener != null) {
            listener.onResult(data);
        }
    }

    static void cancelListener(int id) {
        AccountSdk.AuthorizeListener listener = take(id);
        if (listener != null) {
            listener.onCancel();
        }
    }

    static void dismissListener(int id) {
        AccountSdk.AuthorizeListener listener = take(id);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    static void removeListener(int id) {
        take(id);
    }

    private static synchronized AccountSdk.AuthorizeListener take(int id) {
        AccountSdk.AuthorizeListener listener = LISTENERS.get(id);
        LISTENERS.remove(id);
        return listener;
    }
}
