/*
 * Stores string key/value pairs in a SharedPreferences file whose name is looked up through
 * BirthdayChoiceCallback on every put and get, so both resolve the same file; Factory binds a
 * store to a context.
 */
package app.util3;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsStore implements PrefsStore {
    Context context;

    public static class Factory implements PrefsStore.Factory {
        @Override
        public PrefsStore create(Context context) {
            return new SharedPrefsStore(context);
        }
    }

    SharedPrefsStore(Context context2) {
        this.context = context2;
    }

    @Override
    public void put(String str, String str2) {
        SharedPreferences.Editor edit = this.context.getSharedPreferences(BirthdayChoiceCallback.getInstance().getPrefsName(this.context), 0).edit();
        edit.putString(str, str2);
        // apply writes to disk asynchronously, but get sees the new value at once from memory.
        edit.apply();
    }

    @Override
    public String get(String str, String str2) {
        return this.context.getSharedPreferences(BirthdayChoiceCallback.getInstance().getPrefsName(this.context), 0).getString(str, str2);
    }
}
