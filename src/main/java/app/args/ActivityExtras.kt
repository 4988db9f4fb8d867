/*
 * Reads an int or a string keyed value from a supplied Bundle or, when that Bundle is null, from
 * the activity's launching intent, and falls back to the caller's default.
 */
package app.args

import android.app.Activity
import android.os.Bundle

object ActivityExtras {
    @JvmStatic
    fun getIntExtra(activity: Activity, bundle: Bundle?, key: String, def: Int): Int {
        var result = def
        if (bundle != null) {
            // With a bundle, an Int value is used as is and a String is parsed: "42" gives 42,
            // while "4x", a missing key or any other type keeps def.
            val `object` = bundle.get(key)
            if (`object` != null) {
                if (`object` is Int) {
                    result = `object`
                } else if (`object` is String) {
                    try {
                        return `object`.toInt()
                    } catch (e: NumberFormatException) {
                    }
                }
            }
        } else {
            if (activity.intent == null) {
                return result
            }
            // Without a bundle only String extras count, because getStringExtra returns null for
            // an extra stored as an Int, so that case returns def.
            val value = activity.intent.getStringExtra(key)
            if (value != null) {
                try {
                    return value.toInt()
                } catch (e: NumberFormatException) {
                }
            }
        }
        return result
    }

    /**
     * A non-null bundle always wins: a missing key there gives defaultValue and the intent is not
     * consulted.
     */
    @JvmStatic
    fun getStringExtra2(activity: Activity, bundle: Bundle?, key: String, defaultValue: String): String {
        var result = defaultValue
        if (bundle != null) {
            val value = bundle.getString(key)
            result = value ?: result
        } else {
            if (activity.intent == null) return result
            val value = activity.intent.getStringExtra(key)
            result = value ?: result
        }
        return result
    }
}
