package com.sysato.comic.logics

import api.RequestCodes
import app.account2.UserSession
import com.bravovio.web.HttpRequest
import com.bravovio.web.RequestResult
import com.bravovio.web.WebTasks

/**
 * The daily sign-in of the old "Me" page: on while the reader keeps the sign-in setting on (the settings
 * page's sign-in switch, users/setAlerts' sign_in); signing in asks the server (users/signIn), which marks
 * the day and credits its rice once a day.
 */
object SignInLogic {
    @JvmStatic
    fun isAutoSignIn(): Boolean = UserSession.getInstance().signIn == 1

    @JvmStatic
    fun signIn() {
        WebTasks.fetchWithCallback(HttpRequest.create(RequestCodes.getApiBaseUrl() + "users/signIn"), RequestResult::class.java, null)
    }
}
