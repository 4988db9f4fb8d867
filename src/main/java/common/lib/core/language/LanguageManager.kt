package common.lib.core.language

import android.content.Context
import media.ake.showfun.ShowFunApplication
import media.ake.showfun.i18n.LANGUAGE

/**
 * The language the user picked for ShowFun, kept in its preferences. Traditional Chinese until
 * one is picked.
 */
object LanguageManager {
    private const val KEY = "app_language"

    private val preferences
        get() = ShowFunApplication.instance.getSharedPreferences("showfun_language", Context.MODE_PRIVATE)

    fun getLanguage(default: LANGUAGE): LANGUAGE = pickedLanguage() ?: default

    fun getAppLanguage(): LANGUAGE = getLanguage(LANGUAGE.TRADITIONAL_CHINESE)

    fun pickedLanguage(): LANGUAGE? {
        val value = preferences.getString(KEY, null)
        return LANGUAGE.values().firstOrNull { it.value == value }
    }

    fun setLanguage(language: LANGUAGE) {
        preferences.edit().putString(KEY, language.value).apply()
    }
}
