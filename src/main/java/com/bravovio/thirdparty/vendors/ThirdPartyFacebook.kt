/*
 * Connects the app's third-party service interface to the Facebook SDK for login, profile lookup,
 * friend ids and sharing. Construction initializes the SDK, creates one CallbackManager that every
 * login and share dialog registers with, and restores a stored account. Share calls first check
 * the current access token. Without one they run login, and the login callback fetches the profile
 * before the share goes ahead. Dialog results only arrive when the host forwards activity results
 * to onActivityResult. The Activity paths tag their results with a Bundle naming the result type,
 * while the Fragment share paths report without one.
 */
package com.bravovio.thirdparty.vendors

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import app.context.AppContext
import app.image.ImageLoader
import app.picture.PictureCache
import callback.ResultCallback
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.FacebookSdkNotInitializedException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.ShareStoryContent
import com.facebook.share.widget.ShareDialog
import com.bravovio.router.annotation.RouterService
import com.bravovio.social.facebook.R
import com.bravovio.thirdparty.ShareBundle
import com.bravovio.thirdparty.ThirdPartyAccount
import com.bravovio.thirdparty.ThirdPartyServiceBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * The same context is used during init for SDK setup and later by publishStory to read its error
 * string.
 */
@Keep
@RouterService
class ThirdPartyFacebook(private val context: Context): ThirdPartyServiceBase() {

    /**
     * Shared by the login and all share dialogs; onActivityResult feeds it the results that the
     * registered callbacks then receive.
     */
    private val mCallbackManager: CallbackManager
    /**
     * Cached account: null until init restores it or updateUserProfile fills it, and reset to null
     * by logout.
     */
    private var mUserInfo: ThirdPartyAccount? = null
    /**
     * Set only after SDK setup finishes in init, and checked before activity results are
     * forwarded.
     */
    private var isInit = false

    init {
        // The SDK must be initialized before the CallbackManager is created and before any
        // AccessToken call elsewhere in the class.
        FacebookSdk.sdkInitialize(context)
        mCallbackManager = CallbackManager.Factory.create()
        isInit = true

        mUserInfo = load(context)

        // If load yields nothing, loadOldData rebuilds an account from separate keys and it is
        // passed to save, so later constructions can find it through load.
        if (mUserInfo == null) {
            mUserInfo = loadOldData(context)
            mUserInfo?.let {
                save(it)
            }
        }
    }

    /**
     * Returns silently when activity or share is null. With an active token it shares at once.
     * Otherwise it logs in first and shares only after login succeeds. A login failure is reported
     * as "login_failed", and the login's own message is dropped.
     */
    override fun share(activity: Activity?, share: ShareBundle?, callback: ResultCallback?) {

        if (activity == null || share == null) return

        if (AccessToken.isCurrentAccessTokenActive()) {
            shareFromActivity(activity, share, callback)
        } else {
            login(activity, object: ResultCallback{
                override fun <T> onSuccess(result: T?, extras: Bundle) {
                    shareAfterLogin(result as ThirdPartyAccount?, extras)
                }

                override fun onError(errorCode: Int, message: String?, extras: Bundle) {
                    val bundle = Bundle()
                    bundle.putString("SHARE_RESULT_TYPE", "SERVICE_ROUTER_FB")
                    callback?.onError(errorCode, "login_failed", bundle)
                }

                // The account from login is not needed here, because sharing relies on the token
                // the SDK now holds.
                fun shareAfterLogin(result: ThirdPartyAccount?, extras: Bundle) {
                    shareFromActivity(activity, share, callback)
                }
            })
        }
    }

    /**
     * Same flow as the Activity overload, but it also returns silently when the fragment is not
     * attached. A login failure is reported without a Bundle.
     */
    override fun share(fragment: Fragment?, share: ShareBundle?, callback: ResultCallback?) {

        if (fragment == null || share == null || !fragment.isAdded) return

        if (AccessToken.isCurrentAccessTokenActive()) {
            shareFromFragment(fragment, share, callback)
        } else {
            login(fragment, object: ResultCallback{
                override fun <T> onSuccess(result: T?, extras: Bundle) {
                    shareAfterLogin(result as ThirdPartyAccount?, extras)
                }

                override fun onError(errorCode: Int, message: String?, extras: Bundle) {
                    callback?.onError(errorCode, "login_failed")
                }

                fun shareAfterLogin(result: ThirdPartyAccount?, extras: Bundle) {
                    shareFromFragment(fragment, share, callback)
                }
            })
        }
    }

    private fun shareFromFragment(fragment: Fragment, share: ShareBundle, callback: ResultCallback?) {
        //if both sticker and background exist, story share is needed, which is not supported from a fragment
        //else link share
        val stickerUrl = share.content.images.stickerUrl
        // True only when both URLs are non-empty. For example, sticker "a" with background ""
        // takes the link share. Story sharing is refused here with code 0.
        if (!(stickerUrl.isNullOrEmpty() || share.content.images.backgroundUrl.isNullOrEmpty())) {
            callback?.onError(0, "not support")
        } else {
            publish(fragment, share.content.text.text, callback)
        }
    }

    private fun shareFromActivity(activity: Activity, share: ShareBundle, callback: ResultCallback?) {
        //if both sticker and background exist, download them and call story share
        //else link share
        val stickerUrl = share.content.images.stickerUrl
        // Both URLs non-empty leads to the story share, which downloads both images; any other
        // case shares the text as a link.
        if (!(stickerUrl.isNullOrEmpty() || share.content.images.backgroundUrl.isNullOrEmpty())) {
            publishStory(share.content.images, activity, callback)
        } else {
            publish(activity, share.content.text.text, callback)
        }
    }

    /**
     * When a token is already active it skips the dialog and only fetches the profile, so the
     * callback still receives a ThirdPartyAccount. Otherwise a new LoginCallback is registered on
     * the LoginManager before the dialog starts, asking for public_profile and email.
     */
    override fun login(activity: Activity?, callback: ResultCallback?) {
        if (activity == null) {
            return
        }

        if (isLogin()) {
            getUserProfile(callback)
            return
        }
        mCallbackManager.let {
            LoginManager.getInstance().registerCallback(it, LoginCallback(callback))
            LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile", "email"))
        }
    }

    override fun login(fragment: Fragment?, callback: ResultCallback?) {
        if (fragment == null || !fragment.isAdded) {
            return
        }

        if (isLogin()) {
            getUserProfile(callback)
            return
        }

        mCallbackManager.let {
            LoginManager.getInstance().registerCallback(it, LoginCallback(callback))
            LoginManager.getInstance().logInWithReadPermissions(fragment, listOf("public_profile", "email"))
        }
    }

    /**
     * Exceptions from the SDK logout are ignored, so the in-memory account is cleared regardless.
     * The stored data is cleared only when a context is passed.
     */
    override fun logout(context: Context?) {
        try {
            LoginManager.getInstance().logOut()
        } catch (e: Exception) {
        }
        mUserInfo = null
        context?.let {
            clear()
        }
    }

    override fun getIcon(context: Context?): Int {
        return 0
    }

    override fun getName(context: Context?): String {
        // Throws if context is null because of the non-null assertion.
        return context!!.getString(R.string.facebookStringTwo)
    }

    /**
     * Reflects only the SDK's current token, not the cached mUserInfo.
     */
    override fun isLogin(): Boolean {
        return AccessToken.isCurrentAccessTokenActive()
    }

    override fun getFriendsList(callback: ResultCallback?) {
        // Uses the current token as it is; FriendsCallback turns the response into a
        // comma-separated id string.
        GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), FriendsCallback(callback)).executeAsync()
    }

    /**
     * Must be called from the host's onActivityResult for callbacks registered on mCallbackManager
     * to fire. An uninitialized-SDK exception is swallowed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (isInit) {
            try {
                mCallbackManager.onActivityResult(requestCode, resultCode, data)
            } catch (e: FacebookSdkNotInitializedException) {
            }
        }
    }

    private fun getUserProfile(callback: ResultCallback?) {
        // Asks the Graph API for the listed fields; ProfileCallback stores the answer and reports
        // the account.
        val request: GraphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), ProfileCallback(callback))
        val parameters = Bundle()
        parameters.putString("fields", "id,name,email,gender,first_name,last_name")
        request.parameters = parameters
        request.executeAsync()
    }

    /**
     * Null or empty text is reported as -1 "share content empty". Otherwise the text is parsed as
     * a URI and used as the link of the shared content, so it is expected to hold a URL.
     */
    private fun publish(activity: Activity, content: String?, callback: ResultCallback?) {
        if (content == null || content.isEmpty()) {
            callback?.let {
                val bundle = Bundle()
                bundle.putString("SHARE_RESULT_TYPE", "SERVICE_ROUTER_FB")
                it.onError(-1, "share content empty", bundle)
            }
            return
        }

        val builder = ShareLinkContent.Builder()
        content?.let {
            builder.setContentUrl(Uri.parse(it))
        }

        val shareCall: ShareLinkContent = builder.build()
        val dialog = ShareDialog(activity)
        // The callback is registered before show, so the dialog's result can reach it through
        // onActivityResult.
        if (dialog.canShow(shareCall)) {
            dialog.registerCallback(mCallbackManager, object : FacebookCallback<Sharer.Result> {
                override fun onSuccess(result: Sharer.Result) {
                    handleResult(result)
                }

                override fun onCancel() {
                    callback?.let {
                        val bundle = Bundle()
                        bundle.putString("SHARE_RESULT_TYPE", "SERVICE_ROUTER_FB")
                        it.onError(-1, "cancel", bundle)
                    }
                }

                override fun onError(error: FacebookException) {
                    val errorMessage = error.message
                    callback?.let {
                        val bundle = Bundle()
                        bundle.putString("SHARE_RESULT_TYPE", "SERVICE_ROUTER_FB")
                        it.onError(-1, errorMessage, bundle)
                    }
                }
                fun handleResult(result: Sharer.Result?) {
                    callback?.let {
                        // postId can be null, and the caller then receives a null id.
                        val id: String? = result?.postId
                        val bundle = Bundle()
                        bundle.putString("SHARE_RESULT_TYPE", "SERVICE_ROUTER_FB")
                        it.onSuccess(id, bundle)
                    }
                }
            })
            dialog.show(shareCall)
        }
    }

    /**
     * Fragment version of the link share. Errors and success go to the callback without the
     * result-type Bundle.
     */
    private fun publish(fragment: Fragment, content: String?, callback: ResultCallback?) {
        if (content == null || content.isEmpty()) {
            callback?.let {
                it.onError(-1, "share content empty")
            }
            return
        }

        val builder = ShareLinkContent.Builder()
        content?.let {
            builder.setContentUrl(Uri.parse(it))
        }

        val shareCall: ShareLinkContent = builder.build()
        val dialog = ShareDialog(fragment)
        if (dialog.canShow(shareCall)) {
            dialog.registerCallback(mCallbackManager, object : FacebookCallback<Sharer.Result> {
                override fun onSuccess(result: Sharer.Result) {
                    handleResult(result)
                }

                override fun onCancel() {
                    callback?.onError(-1, "cancel")
                }

                override fun onError(error: FacebookException) {
                    val errorMessage = error.message
                    callback?.onError(-1, errorMessage)
                }
                fun handleResult(result: Sharer.Result?) {
                    callback?.let {
                        val id: String? = result?.postId
                        it.onSuccess(id)
                    }
                }
            })
            dialog.show(shareCall)
        }
    }

    // downloads background and sticker images, then shares them as a story
    private fun publishStory(content: ShareBundle.ShareContent.ShareImages, activity: Activity, callback: ResultCallback?) {
        // Null URLs become empty strings before they reach the loader.
        val backgroundUrl = content.backgroundUrl ?: ""
        val stickerUrl = content.stickerUrl ?: ""

        // onStart fires on the calling thread before the downloads. onComplete follows on the main
        // thread once both downloads end, whatever their outcome.
        callback?.onStart()

        // Both images are fetched one after the other on the IO dispatcher. Any exception from the
        // loader turns that file into null after logging it.
        GlobalScope.launch(Dispatchers.IO) {
            val backgroundFile = try {
                ImageLoader.with(AppContext.getApplication()).
                load(backgroundUrl)
                    .target(File(PictureCache.getLocalPath(backgroundUrl)))
                    .useCache(true)
                    .useDisk(true)
                    .build()
            } catch (e:Exception) {
                Log.e("ThirdPartyFacebook", e.toString())
                null
            }
            val stickerFile = try {
                ImageLoader.with(AppContext.getApplication()).
                load(stickerUrl).
                target(File(PictureCache.getLocalPath(stickerUrl)))
                    .useCache(true)
                    .useDisk(true)
                    .build()
            } catch (e:Exception) {
                Log.e("ThirdPartyFacebook", e.toString())
                null
            }
            withContext(Dispatchers.Main) {
                callback?.onComplete()
            }

            // If either file is missing, -2 is reported with a localized message, after onComplete
            // has already run.
            if (backgroundFile == null || stickerFile == null) {
                withContext(Dispatchers.Main) {
                    callback?.onError(-2, context.getString(R.string.facebookStringOne))
                }
            } else withContext(Dispatchers.Main) {
                // Bitmaps are decoded and the dialog is built on the main thread, where Android UI
                // such as dialogs must run.
                val sticker: SharePhoto = SharePhoto.Builder()
                    .setBitmap(BitmapFactory.decodeFile(stickerFile.toString()))
                    .build()

                val bg: SharePhoto = SharePhoto.Builder()
                    .setBitmap(BitmapFactory.decodeFile(backgroundFile.toString()))
                    .build()

                val shareCall: ShareStoryContent = ShareStoryContent.Builder()
                    .setStickerAsset(sticker)
                    .setBackgroundAsset(bg)
                    .build()

                val dialog = ShareDialog(activity)
                // If the story dialog cannot be shown, -1 "can't show" is reported instead.
                if (dialog.canShow(shareCall)) {
                    dialog.registerCallback(mCallbackManager, object : FacebookCallback<Sharer.Result> {
                        override fun onSuccess(result: Sharer.Result) {
                            handleResult(result)
                        }

                        override fun onCancel() {
                            callback?.let {
                                val bundle = Bundle()
                                bundle.putString("SHARE_RESULT_TYPE", "SERVICE_ROUTER_FB")
                                it.onError(-1, "cancel", bundle)
                            }
                        }

                        override fun onError(error: FacebookException) {
                            val errorMessage = error.message
                            callback?.let {
                                val bundle = Bundle()
                                bundle.putString("SHARE_RESULT_TYPE", "SERVICE_ROUTER_FB")
                                it.onError(-1, errorMessage, bundle)
                            }
                        }
                        fun handleResult(result: Sharer.Result?) {
                            callback?.let {
                                val id: String? = result?.postId
                                val bundle = Bundle()
                                bundle.putString("SHARE_RESULT_TYPE", "SERVICE_ROUTER_FB")
                                it.onSuccess(id, bundle)
                            }
                        }
                    })

                    dialog.show(shareCall)
                } else {
                    callback?.let {
                        val bundle = Bundle()
                        bundle.putString("SHARE_RESULT_TYPE", "SERVICE_ROUTER_FB")
                        it.onError(-1, "can't show", bundle)
                    }
                }
            }
        }
    }

    /**
     * Creates the account on first use, then overwrites its fields from the response on each call
     * and saves it. optString yields an empty string for keys absent from the response, such as
     * birthday, which getUserProfile does not request.
     */
    private fun updateUserProfile(obj: JSONObject) {
        if (mUserInfo == null) {
            mUserInfo = ThirdPartyAccount()
        }
        mUserInfo?.apply {
            uid = obj.optString("id")
            name = obj.optString("name")
            val profile = Profile.getCurrentProfile()
            // The current Profile may be null, and the picture URL is then stored as an empty
            // string.
            profileUrl = profile?.getProfilePictureUri(FACEBOOK_PROFILE_SIZE, FACEBOOK_PROFILE_SIZE)?.toString() ?: ""
            birthday = obj.optString("birthday")
            gender = obj.optString("gender")
            email = obj.optString("email")
            token = AccessToken.getCurrentAccessToken()?.token
            // Expiry is kept in milliseconds since the epoch, or 0 when no token exists.
            expireAt = AccessToken.getCurrentAccessToken()?.expires?.time ?: 0L

            save(this)
        }
    }

    /**
     * Returns null when the stored token is null or empty, so init keeps the account null and
     * nothing is saved.
     */
    private fun loadOldData(context: Context): ThirdPartyAccount? {
        val token = loadString("facebook_access_token")
        if (TextUtils.isEmpty(token)) { return null }

        val result = ThirdPartyAccount()
        result.token = token
        result.uid = loadString("facebook_uid")
        result.name = loadString("facebook_nickname")
        result.profileUrl = loadString("facebook_profile_url")
        result.expireAt = loadLong("facebook_expire_at")
        result.birthday = loadString("facebook_birthday")
        result.gender = loadString("facebook_gender")

        return result
    }

    /**
     * Each login reports at most once, because the callback is cleared after cancel, error or
     * success. On success the profile request takes the callback over, so the caller's success
     * arrives from ProfileCallback with the account.
     */
    private inner class LoginCallback(var callback: ResultCallback?): FacebookCallback<LoginResult> {

        override fun onSuccess(result: LoginResult?) {
            handleLoginResult(result)
        }

        override fun onCancel() {
            callback?.let {
                val bundle = Bundle()
                bundle.putString("SHARE_RESULT_TYPE", "SERVICE_ROUTER_FB")
                it.onError(-1, "user canceled", bundle)
            }
            callback = null
        }

        override fun onError(error: FacebookException) {
            callback?.let {
                val bundle = Bundle()
                bundle.putString("SHARE_RESULT_TYPE", "SERVICE_ROUTER_FB")
                it.onError(-1, "login case error", bundle)
            }
            callback = null
        }

        fun handleLoginResult(result: LoginResult?) {
            // The reference is handed to ProfileCallback before being cleared here, so only that
            // request will answer the caller.
            getUserProfile(callback)
            callback = null
        }

    }

    /**
     * Joins the id of every non-null friend object into one string. For example, ids 11 and 42
     * build ",11,42", which becomes "11,42" once the leading comma is dropped.
     */
    private inner class FriendsCallback(private val callback: ResultCallback?): GraphRequest.GraphJSONArrayCallback {
        override fun onCompleted(array: JSONArray?, response: GraphResponse?) {

            // A null array counts as length 0, making the range 0..-1 empty, so the error branch
            // with code 0 runs.
            val length = array?.length() ?: 0
            val lastIndex = length - 1
            val stringBuilder = StringBuilder()
            for (i in 0..lastIndex) {
                val friend: JSONObject? = array?.optJSONObject(i)
                if (friend != null) {
                    // A friend object with no id still appends a comma, so the builder becomes
                    // non-empty and that entry shows up as an empty string in the result.
                    stringBuilder.append(",")
                    stringBuilder.append(friend.optString("id"))
                }
            }
            if (stringBuilder.isNotEmpty()) {
                callback?.let {
                    val ids = stringBuilder.substring(1)
                    val bundle = Bundle()
                    bundle.putString("SHARE_RESULT_TYPE", "SERVICE_ROUTER_FB")
                    it.onSuccess(ids, bundle)
                }
                return
            }
            callback?.let {
                val bundle = Bundle()
                bundle.putString("SHARE_RESULT_TYPE", "SERVICE_ROUTER_FB")
                it.onError(0, "get fb friend ids error", bundle)
            }
        }
    }

    private inner class ProfileCallback(var callback: ResultCallback?): GraphRequest.GraphJSONObjectCallback {
        override fun onCompleted(obj: JSONObject?, response: GraphResponse?) {
            // Success needs both an active token and a response object. Otherwise "access token
            // null" is reported, even when only the object is missing.
            if (AccessToken.isCurrentAccessTokenActive() && obj != null) {
                updateUserProfile(obj)

                // updateUserProfile creates the account when it is null, so by this point
                // mUserInfo is set.
                if (mUserInfo != null) {
                    callback?.let {
                        val bundle = Bundle()
                        bundle.putString("SHARE_RESULT_TYPE", "SERVICE_ROUTER_FB")
                        it.onSuccess(mUserInfo, bundle)
                    }
                }
                callback = null
            } else {
                callback?.let {
                    val bundle = Bundle()
                    bundle.putString("SHARE_RESULT_TYPE", "SERVICE_ROUTER_FB")
                    it.onError(-1, "access token null", bundle)
                }
                callback = null
            }
        }
    }

    companion object {
        /**
         * Width and height, in pixels, requested for the profile picture URI.
         */
        private const val FACEBOOK_PROFILE_SIZE = 200
    }
}
