/*
 * Names which alert a setting request sets or cancels, echoed in its result.
 */
package com.sysato.comic.mine.setting

enum class UserSettingType {
    SET_ALERT_COUPON,
    CANCEL_ALERT_COUPON,
    SET_ALERT_SIGN_IN,
    CANCEL_ALERT_SIGN_IN,
    SET_ALERT_BIRTHDAY,
    CANCEL_ALERT_BIRTHDAY
}
