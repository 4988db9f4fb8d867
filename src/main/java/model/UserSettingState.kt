package model

import com.sysato.comic.mine.setting.UserSettingResult
import com.sysato.comic.mine.setting.UserSettingType

/**
 * The answer to one alert switch of the settings: which change was asked and how it went.
 */
data class UserSettingState(val action: UserSettingType, val status: UserSettingResult)
