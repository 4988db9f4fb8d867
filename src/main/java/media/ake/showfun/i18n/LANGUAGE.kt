package media.ake.showfun.i18n

import java.util.Locale

/**
 * The languages ShowFun offers: the value its server takes, the name it shows and the locale.
 */
enum class LANGUAGE(val value: String, val title: String, val locale: Locale) {
    SIMPLIFIED_CHINESE("zh_CN", "简体中文", Locale.SIMPLIFIED_CHINESE),
    TRADITIONAL_CHINESE("zh_TW", "繁體中文", Locale.TRADITIONAL_CHINESE),
    ENGLISH("en", "English", Locale.ENGLISH),
    VIETNAM("vi", "Tiếng Việt", Locale("vi")),
    THAILAND("th", "ภาษาไทย", Locale("th")),
    INDONESIAN("id", "Bahasa Indonesia", Locale("in"))
}
