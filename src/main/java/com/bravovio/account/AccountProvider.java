package com.bravovio.account;

import android.content.Context;

/**
 * A place where the apps of one maker share the account signed in each of them: this app's own
 * entry is written under its package name, a sibling's is read under the sibling's.
 */
abstract class AccountProvider {
    protected abstract String readRaw(Context context, String pkg);

    protected abstract void writeRaw(Context context, String raw);

    protected abstract void clearStorage(Context context);
}
