package showfun.app.common.locale

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The language ShowFun shows itself in: the one the user chose (LocaleHelper.setLanguage), else
 * the device's.
 */
object LocaleHelper {
    @Volatile
    private var language: Locale? = null

    fun setLanguage(locale: Locale?) {
        language = locale
    }

    fun getLanguageLocale(): Locale = language ?: Locale.getDefault()

    fun wrap(context: Context): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(getLanguageLocale())
        return context.createConfigurationContext(configuration)
    }
}
