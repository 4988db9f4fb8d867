package app.font

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.util.DisplayMetrics
import android.util.Log
import app.auth.AppConfig
import java.util.Locale

abstract class LanguageUtils {
    companion object {
        /**
         * These settings under the name most callers reach them by.
         */
        @JvmField
        val helper = this

        var currentLanguage: FontLanguage = FontLanguage.ZH

        fun getLanguage(): FontLanguage = currentLanguage

        fun isEnglish() : Boolean {
            return currentLanguage == FontLanguage.EN
        }

        /** Whether the app shows its default language, Chinese. */
        val isDefaultLanguage: Boolean
            get() = isChinese()

        /** Channel requests send the channel tab's position outside the default language. */
        fun isAdapterPositionEnabled(): Boolean = !isDefaultLanguage

        /** No language hides the user pages, so a tap on a commenter opens their profile. */
        fun canOpenProfile(): Boolean = true

        /** Outside the default language the profile editor hides its linked-account rows. */
        fun isOverseas(): Boolean = !isDefaultLanguage

        /** No language restricts the search's posts tab. */
        fun isRestricted(): Boolean = false

        /** Discounts read as a percentage off outside Chinese, which writes them in tenths (8 for 80%). */
        fun usesPercentDiscount(): Boolean = !isChinese()

        /** VIP prices are offered in every language. */
        fun isVipEnabled(): Boolean = true

        /** Screens of extra-high density (xxhdpi) or more. */
        val isLargeDensity: Boolean
            get() = Resources.getSystem().displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH

        fun isChinese() : Boolean {
            return currentLanguage == FontLanguage.ZH
        }

        /** Outside the default language the art with text is shown in its English form. */
        fun isAlternateLocale(): Boolean = isEnglish()

        /** The unit after an amount is three characters long in English (" pt"), two in Chinese. */
        fun usesLongSuffix(): Boolean = isEnglish()

        /**
         * With the default of 2, an unset choice reads as Traditional Chinese. Pass -1 to tell
         * "unset" apart from a real choice.
         */
        fun getSavedLanguage(context: Context, default: Int = 2): Int {
            val sp = context.getSharedPreferences("language", Context.MODE_PRIVATE)
            return sp.getInt("user_choose_language", default)
        }

        fun saveLanguageChoice(context: Context, value: Int) {
            val sp = context.getSharedPreferences("language", Context.MODE_PRIVATE)
            // commit() writes synchronously, so a read right after this call sees the new value.
            sp.edit().putInt("user_choose_language", value).commit()
        }

        /**
         * 基于「用户选择的语言」与系统语言，而不是单纯基于系统语言
         */
        fun getLocale(context: Context): Locale {
            val choose = getSavedLanguage(context)
            return choose.localeFor()
        }

        /**
         * 尚未选择语言时，根据系统语言初始化用户的语言选择
         */
        fun initLanguageIfUnset(context: Context) {
            val choose = getSavedLanguage(context, -1)
            if (choose != -1) {
                return
            }

            val systemLocale = getSystemLocale()
            val language = systemLocale.language

            Log.e("LanguageUtils", "systemLocale.toString(): $systemLocale + language: $language")
            // Only zh with country CN maps to 1. Any other Chinese region maps to 2, and every
            // other language maps to 3. Each branch also sets the matching font modes.
            when (systemLocale.language) {
                "zh" -> {
                    when (systemLocale.country) {
                        "CN" -> {
                            saveLanguageChoice(context, 1)
                            FontModePrefs.setComicFontMode("zh_cn")
                            FontModePrefs.setFontMode(1)
                        }

                        else -> {
                            saveLanguageChoice(context, 2)
                            FontModePrefs.setComicFontMode("zh_tw")
                            FontModePrefs.setFontMode(0)
                        }
                    }

                }

                else -> {
                    saveLanguageChoice(context, 3)
                    FontModePrefs.setComicFontMode("en_us")
                    FontModePrefs.setFontMode(3)
                }
            }
        }

        fun getSystemLocale(): Locale {
            val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and above this is the first preferred locale. Earlier versions use the
                // JVM default.
                LocaleList.getDefault()[0]
            } else {
                Locale.getDefault()
            }
            return locale
        }

        /**
         * 将用户选择的语言同步为漫画语言代码
         */
        fun syncLanguageCode(context: Context) {
            val choose = getSavedLanguage(context, -1)
            val locale = choose.localeFor()
            // Locale equality is used here. For 0, -1 or unknown values, Locale.getDefault()
            // matches only if it equals one of these constants; otherwise "zh_cn" is used.
            val comicLanguage = when (locale) {
                Locale.SIMPLIFIED_CHINESE -> "zh_cn"
                Locale.TRADITIONAL_CHINESE -> "zh_tw"
                Locale.ENGLISH -> "en_us"
                else -> "zh_cn"
            }
            AppConfig.setLanguageCode(comicLanguage)
        }

        fun migrateLegacyChoice(context: Context?) {
            if (context == null) {
                return
            }
            val choose = getSavedLanguage(context)
            // Choice 0 leaves currentLanguage unchanged. An unset choice reads as 2, which gives
            // ZH.
            when (choose) {
                1, 2 -> {
                    LanguageUtils.currentLanguage = FontLanguage.ZH
                }

                3 -> {
                    LanguageUtils.currentLanguage = FontLanguage.EN
                }
            }
        }


        // 0：跟随系统，1：简体中文，2：繁体中文，3：英文
        private fun Int.localeFor(): Locale {
            // Any value outside 0..3, including the -1 unset marker, falls back to the device
            // default, the same as 0.
            return when (this) {
                0 -> Locale.getDefault()
                1 -> Locale.SIMPLIFIED_CHINESE
                2 -> Locale.TRADITIONAL_CHINESE
                3 -> Locale.ENGLISH
                else -> Locale.getDefault()
            }
        }
    }
}
