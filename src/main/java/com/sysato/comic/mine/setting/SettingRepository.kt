/*
 * Sends a change to a user's alert setting through the user API service and returns the reply as a
 * result. The public setUserAlertSetting runs apiSetUserAlertSetting inside safeApiCall, passing
 * its own error message.
 */
package com.sysato.comic.mine.setting

import app.result.ApiResponse as ApiResult2
import base.data.api.user.ApiService
import com.sysato.comic.kotlin.safeApiCall

class SettingRepository(@JvmField val apiService: ApiService) {

    suspend fun apiSetUserAlertSetting(
        alertType: Int,
        opType: Int,
        pushType: Int
    ): ApiResult2<ApiUsersSettingResult> {
        // The reply is not checked here, so whatever the service returns is reported as Success.
        return ApiResult2.Success(
            apiService.setUserAlertSetting(
                alertType,
                opType,
                pushType
            )
        )
    }

    suspend fun setUserAlertSetting(
        alertType: Int,
        opType: Int,
        pushType: Int
    ): ApiResult2<ApiUsersSettingResult> {
        return safeApiCall({
            apiSetUserAlertSetting(
                alertType,
                opType,
                pushType
            )
        }, "Error in setUserAlertSetting")
    }
}
