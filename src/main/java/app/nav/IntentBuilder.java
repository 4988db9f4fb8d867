/*
 * Collects an explicit Intent's target class, data URI, flags and extras through chained setters,
 * then build creates the Intent for a given Context. The setters may be called in any order or
 * skipped; unset fields stay null or 0.
 */
package app.nav;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class IntentBuilder {
    private Class<?> targetClass;
    private Uri data;
    private int flags;
    private Bundle extras;

    public IntentBuilder setTargetClass(Class<?> targetClass) {
        this.targetClass = targetClass;
        return this;
    }

    public IntentBuilder setData(Uri data) {
        this.data = data;
        return this;
    }

    public IntentBuilder setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public IntentBuilder setExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    public Intent build(Context context) {
        Intent intent = new Intent(context, targetClass);
        intent.setData(data);
        // addFlags ORs the flags onto the Intent, so flags left at 0 change nothing.
        intent.addFlags(flags);
        // Extras are copied in only when set, so build works without any.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
