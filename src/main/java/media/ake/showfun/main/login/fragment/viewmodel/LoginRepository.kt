/*
 * Builds request bodies for email login, Facebook login, Google login and registration, and sends
 * each one through the AuthApi service. Each api method puts its fields and an app key into a
 * JSONObject and reads the clock once. It then passes the JSON text with that timestamp to
 * SecurityUtils.getRsaString, and the service call gets the same timestamp along with that result.
 * The public methods without the api prefix hand these calls to safeApiCall with an error label,
 * and the view model calls login.
 */
package media.ake.showfun.main.login.fragment.viewmodel

import com.bravovio.request.safeApiCall
import com.bravovio.util.SecurityUtils
import core.network.request.ApiProvider
import network.UploadResult as Result
import media.ake.showfun.main.login.fragment.entity.LoginResult
import app.common.base.module.account.login.api.AuthApi
import org.json.JSONObject

class LoginRepository {

    /**
     * Created on first access and then reused by every request this repository sends.
     */
    private val apiServices by lazy {
        ApiProvider.getInstance().create(AuthApi::class.java)
    }

    suspend fun apiLogin(email: String, password: String): Result<LoginResult> {
        val json = JSONObject()
        json.put("email", email)
        json.put("password", password)
        json.put("app_key", "YOUR_APP_KEY")
        val jsonData = json.toString()
        // One reading serves both the getRsaString call and the request argument, so the two
        // values always match.
        val timestamp = System.currentTimeMillis() // 毫秒时间戳
        // Only a returned response is wrapped as Success; an exception from the service call makes
        // this method throw instead.
        return Result.Success(apiServices.login(timestamp, SecurityUtils.getRsaString(jsonData, timestamp)))
    }

    suspend fun apiLoginFacebook(
        facebookId: String?,
        nickname: String?,
        imageUrl: String?,
        accessToken: String?,
        expireAt: Long?
    ): Result<LoginResult> {
        val json = JSONObject()
        // org.json removes a key whose value is null, so a missing Facebook field is left out of
        // the body rather than sent as null.
        json.put("facebook_id", facebookId)
        json.put("nickname", nickname)
        json.put("image_url", imageUrl)
        json.put("access_token", accessToken)
        json.put("expire_at", expireAt)
        json.put("app_key", "YOUR_APP_KEY")
        val jsonData = json.toString()
        val timestamp = System.currentTimeMillis() // 毫秒时间戳
        return Result.Success( apiServices.loginFacebook(timestamp, SecurityUtils.getRsaString(jsonData, timestamp)))
    }

    suspend fun apiLoginGoogle(
        email: String?,
        googleId: String?,
        name: String?,
        imageUrl: String?,
        accessToken: String?
    ): Result<LoginResult> {
        val json = JSONObject()
        json.put("email", email)
        json.put("google_id", googleId)
        json.put("name", name)
        json.put("image_url", imageUrl)
        json.put("access_token", accessToken)
        json.put("app_key", "YOUR_APP_KEY")
        val jsonData = json.toString()
        val timestamp = System.currentTimeMillis() // 毫秒时间戳
        return Result.Success( apiServices.loginGoogle(timestamp, SecurityUtils.getRsaString(jsonData, timestamp)))
    }

    suspend fun apiRegister(email: String?, password: String?): Result<LoginResult> {
        val json = JSONObject()
        json.put("email", email)
        json.put("password", password)
        json.put("app_key", "YOUR_APP_KEY")
        val jsonData = json.toString()
        val timestamp = System.currentTimeMillis() // 毫秒时间戳
        return Result.Success( apiServices.register(timestamp, SecurityUtils.getRsaString(jsonData, timestamp)))
    }

    suspend fun login(email: String, password: String) = safeApiCall({
        apiLogin(email, password)
    }, "login error")

    suspend fun loginFacebook(facebookId: String?, nickname: String?, imageUrl: String?, accessToken: String?, expireAt: Long?) =  safeApiCall({
        apiLoginFacebook(facebookId, nickname, imageUrl, accessToken, expireAt)
    }, "loginFacebook error")


    suspend fun  loginGoogle(email: String?, googleId: String?, name: String?, imageUrl: String?, accessToken: String?) =  safeApiCall({
        apiLoginGoogle(email, googleId, name, imageUrl, accessToken)
    }, "loginGoogle error")


    /**
     * Takes non-null strings, although apiRegister accepts nullable ones.
     */
    suspend fun  register(email: String, password: String) = safeApiCall({
        apiRegister(email, password)
    }, "register error")




}
