package showfun.app.common.locale

import android.content.Context
import android.content.res.Configuration
import common.lib.core.language.LanguageManager
import java.util.Locale

/**
 * The locale ShowFun shows itself in: the language the user picked, else the device's.
 */
object LocaleHelper {
    fun getLanguageLocale(): Locale = LanguageManager.pickedLanguage()?.locale ?: Locale.getDefault()

    fun wrap(context: Context): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(getLanguageLocale())
        return context.createConfigurationContext(configuration)
    }
}
