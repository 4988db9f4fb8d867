/*
 * Stores the raw account string through QxAccountProvider's content URI for a package rather than
 * a file. Reads query the given package's URI and take column 1 of the first row; writes and
 * clears update row _id=1 under the calling package's URI, and clearing stores an empty name
 * instead of deleting the row. Errors are ignored, so a failed read returns null.
 */
package com.bravovio.account;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

class ProviderAccountStore extends AccountProvider {
    @Override
    protected void clearStorage(Context context) {
        updateName(context, "");
    }

    @Override
    protected String readRaw(Context context, String pkg) {
        Uri uri = QxAccountProvider.accountUri(pkg);
        Cursor cursor = null;
        try {
            // Grants pkg read access to its URI before querying; a failure in either call leaves
            // cursor null and the method returns null.
            context.grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cursor = context.getContentResolver().query(uri, null, null, null, null);
        } catch (Exception ignored) {
        }
        String accountData = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column 1 of the first row holds the stored string; the null projection means the
                // column order comes from the provider.
                accountData = cursor.getString(1);
            }
            cursor.close();
        }
        return accountData;
    }

    @Override
    protected void writeRaw(Context context, String raw) {
        updateName(context, raw);
    }

    private void updateName(Context context, String raw) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("name", raw);
        try {
            // Only row _id=1 under the caller's own package URI is updated.
            contentResolver.update(QxAccountProvider.accountUri(context.getPackageName()), values, "_id=1", null);
        } catch (Exception e) {
        }
    }
}
