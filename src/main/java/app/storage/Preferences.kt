/*
 * Wraps SharedPreferences in static getters and putters callable from Java; they resolve their
 * file through prefs, and every put writes asynchronously with apply.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import app.context.AppContext

/**
 * The app's key-value settings. The two-argument forms use the app's default file; the
 * three-argument forms name the file first.
 */
object Preferences {
    /**
     * Set by init to the application context, so no activity is held; stays null until init runs.
     */
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    private fun prefs(name: String?): SharedPreferences {
        // Falls back to AppContext's application when init has not run yet.
        val ctx = context ?: AppContext.getApplication()
        // A null name selects the file named after the package plus _preferences, e.g.
        // com.example.app gives com.example.app_preferences.
        return ctx.getSharedPreferences(name ?: ctx.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getString(key: String, defValue: String?): String? = prefs(null).getString(key, defValue)

    /**
     * apply returns before the write reaches disk, while a read right after already sees the new
     * value in memory.
     */
    @JvmStatic
    fun putString(key: String, value: String?) = prefs(null).edit().putString(key, value).apply()

    @JvmStatic
    fun getInt(key: String?, defValue: Int): Int = prefs(null).getInt(key, defValue)

    @JvmStatic
    fun getInt(name: String?, key: String, defValue: Int): Int = prefs(name).getInt(key, defValue)

    @JvmStatic
    fun putInt(key: String?, value: Int) = prefs(null).edit().putInt(key, value).apply()

    @JvmStatic
    fun putInt(name: String?, key: String, value: Int) = prefs(name).edit().putInt(key, value).apply()

    /**
     * Alias of the two-argument putInt.
     */
    @JvmStatic
    fun setInt(key: String?, value: Int) = putInt(key, value)

    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs(null).getBoolean(key, defValue)

    @JvmStatic
    fun getBoolean(name: String?, key: String, defValue: Boolean): Boolean = prefs(name).getBoolean(key, defValue)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = prefs(null).edit().putBoolean(key, value).apply()

    @JvmStatic
    fun getLong(key: String, defValue: Long): Long = prefs(null).getLong(key, defValue)

    @JvmStatic
    fun putLong(key: String, value: Long) = prefs(null).edit().putLong(key, value).apply()

    @JvmStatic
    fun getFloat(key: String, defValue: Float): Float = prefs(null).getFloat(key, defValue)

    @JvmStatic
    fun putFloat(key: String, value: Float) = prefs(null).edit().putFloat(key, value).apply()
}
