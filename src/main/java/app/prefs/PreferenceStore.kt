/*
 * Static entry points over Preferences that Java code can call directly through JvmStatic. init
 * hands Preferences a context, falling back to the application. Each getter and setter forwards
 * its key and default unchanged, and the overloads taking a name pass that name along as well. put
 * picks the typed setter from the value's runtime type.
 */
package app.prefs

import android.content.Context
import app.context.AppContext
import app.storage.Preferences

/**
 * Settings store of the screens that write through named keys; it keeps its values in
 * [Preferences].
 */
object PreferenceStore {

    /**
     * JvmOverloads gives Java callers both init() and init(context).
     */
    @JvmStatic
    @JvmOverloads
    fun init(context: Context? = null) {
        // A null context falls back to the application context from AppContext.
        Preferences.init(context ?: AppContext.getApplication())
    }

    /**
     * load is init with the application context.
     */
    @JvmStatic
    fun load() = init()

    /**
     * Without JvmOverloads, Java callers must pass defValue; the default 0 applies only to calls
     * from Kotlin.
     */
    @JvmStatic
    fun getInt(key: String, defValue: Int = 0): Int = Preferences.getInt(key, defValue)

    @JvmStatic
    fun getInt(name: String?, key: String, defValue: Int): Int = Preferences.getInt(name, key, defValue)

    @JvmStatic
    fun putInt(key: String, value: Int) = Preferences.putInt(key, value)

    @JvmStatic
    fun putInt(name: String?, key: String, value: Int) = Preferences.putInt(name, key, value)

    @JvmStatic
    fun getString(key: String, defValue: String? = null): String? = Preferences.getString(key, defValue)

    @JvmStatic
    fun putString(key: String, value: String?) = Preferences.putString(key, value)

    @JvmStatic
    fun getBoolean(name: String?, key: String, defValue: Boolean): Boolean = Preferences.getBoolean(name, key, defValue)

    @JvmStatic
    fun getLong(key: String, defValue: Long = 0L): Long = Preferences.getLong(key, defValue)

    @JvmStatic
    fun putLong(key: String, value: Long) = Preferences.putLong(key, value)

    @JvmStatic
    fun getFloat(key: String, defValue: Float): Float = Preferences.getFloat(key, defValue)

    @JvmStatic
    fun putFloat(key: String, value: Float) = Preferences.putFloat(key, value)

    /** Stores an Int, Long, Float, Boolean or String under its own type. */
    @JvmStatic
    fun put(key: String, value: Any?) {
        // Short, Byte, Double and any other type fall to else and are stored as their toString
        // text, and null stores a null string; put(key, 2.5) stores the String "2.5", not a Float.
        when (value) {
            is Int -> Preferences.putInt(key, value)
            is Long -> Preferences.putLong(key, value)
            is Float -> Preferences.putFloat(key, value)
            is Boolean -> Preferences.putBoolean(key, value)
            else -> Preferences.putString(key, value?.toString())
        }
    }
}
