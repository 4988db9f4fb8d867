/*
 * Outcome that SettingViewModel pairs with a UserSettingType in each state.
 */
package com.sysato.comic.mine.setting

enum class UserSettingResult {
    SUCCESS,
    FAILED
}
