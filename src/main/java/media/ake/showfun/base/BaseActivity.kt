/*
 * Makes every subclass screen use the app's chosen language and changes how finishing works for
 * screens with a declared parent. Below API 17, attachBaseContext wraps the context. On newer
 * platforms it builds a configuration holding the app locale and applies it as an override, which
 * passes through applyLocale. finish may rebuild the parent's task instead of closing.
 */
package media.ake.showfun.base

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NavUtils
import androidx.core.app.TaskStackBuilder
import showfun.app.common.locale.LocaleHelper

open class BaseActivity : AppCompatActivity() {
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // A null override is dropped without calling the superclass.
        if (overrideConfiguration != null) {
            applyLocale(overrideConfiguration)
            super.applyOverrideConfiguration(overrideConfiguration)
        }
    }

    /**
     * Sets the app locale on [config] when it has none.
     */
    fun applyLocale(config: Configuration): Configuration {
        val sdkInt = Build.VERSION.SDK_INT
        // An existing locale is kept. From API 24 the locale list is checked, and before that the
        // single locale field.
        if (sdkInt >= Build.VERSION_CODES.N) {
            val locales = config.locales
            if (!locales.isEmpty()) {
                return config
            }
        } else {
            if (config.locale != null) {
                return config
            }
        }
        val locale = LocaleHelper.getLanguageLocale()
        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1) { //API 17
            config.setLocale(locale)
        } else {
            config.locale = locale
        }
        return config
    }

    override fun attachBaseContext(newBase: Context?) {
        if (Build.VERSION.SDK_INT < 17) {
            val context = if (newBase == null) null else LocaleHelper.wrap(newBase)
            super.attachBaseContext(context)
        } else {
            super.attachBaseContext(newBase)
            val configuration = Configuration()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { //API 17
                configuration.setLocale(LocaleHelper.getLanguageLocale())
            } else {
                configuration.locale = LocaleHelper.getLanguageLocale()
            }
            applyOverrideConfiguration(configuration)
        }
    }

    override fun finish() {
        val parentActivityIntent = NavUtils.getParentActivityIntent(this)
        if (parentActivityIntent != null) {
            // With a parent intent, a task root or a screen whose up navigation needs a new task
            // starts the parent stack and returns without calling super.finish().
            if (NavUtils.shouldUpRecreateTask(this, parentActivityIntent) ||
                isTaskRoot
            ) {
                val taskStackBuilder = TaskStackBuilder.create(this)
                taskStackBuilder.addNextIntent(parentActivityIntent)
                taskStackBuilder.startActivities()
                return
            }
        }
        super.finish()
    }
}
