/*
 * Provides Google sign-in as a router-registered third-party service. A login call stores the
 * listener, builds sign-in options that ask for email and profile, and also asks for an ID token
 * when the app's meta-data holds a client id. It then starts the Google sign-in activity. The host
 * must pass its activity result to onActivityResult. That method turns the resolved account into a
 * ThirdPartyAccount, saves it, notifies the listener once and then drops the listener. The account
 * is also read back at construction, so isLogin reflects a stored sign-in until logout clears it.
 */
package com.bravovio.thirdparty.vendors

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import app.context.AppContext
import callback.ResultCallback
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.bravovio.router.annotation.RouterService
import com.bravovio.social.google.R
import com.bravovio.thirdparty.ShareBundle
import com.bravovio.thirdparty.ThirdPartyAccount
import com.bravovio.thirdparty.ThirdPartyServiceBase

@RouterService
@Keep
class ThirdPartyGoogle(context: Context) : ThirdPartyServiceBase() {

    companion object {
        /**
         * onActivityResult ignores any result whose request code differs from this one.
         */
        private const val RC_SIGN_IN = 2303

        // 从应用的 meta-data 中读取 Google OAuth client id
        private fun readClientId(context: Context?): String? {
            // Null comes back for a null context, an unknown package, an absent meta-data bundle
            // or a missing key. In each of these cases login skips requestIdToken.
            if (context == null) return null
            return try {
                val info =
                    context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                info.metaData?.getString("google.oauth.client_id")
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }
    }

    /**
     * The listener is held only from login until the sign-in result is handled.
     */
    private var mListener: ResultCallback? = null
    /**
     * The account is restored through the base class at construction, so a previously saved
     * account makes isLogin true right away.
     */
    private var mUserInfo: ThirdPartyAccount? = load(context)

    /**
     * A null account leaves mUserInfo unchanged. Any account already loaded or saved therefore
     * stays in place.
     */
    private fun buildUserInfo(account: GoogleSignInAccount?) {
        if (account != null) {
            mUserInfo = ThirdPartyAccount().apply {
                token = account.idToken
                uid = account.id
                name = account.displayName
                profileUrl = account.photoUrl?.toString()
                email = account.email
            }
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when the sign-in failed. The catch below forwards its
            // status code and message.
            val account = completedTask.getResult(ApiException::class.java)
            buildUserInfo(account)

            if (mUserInfo == null) {
                //登陆失败。
                mListener?.onError(
                    0,
                    "get userInfo error",
                    Bundle().apply { putString("SHARE_RESULT_TYPE", "SERVICE_ROUTER_GP") })
            } else {
                // The account is persisted before the listener hears of it.
                save(mUserInfo!!)

                // The listener receives the ThirdPartyAccount object itself, not a string.
                mListener?.onSuccess(mUserInfo, Bundle().apply { putString("SHARE_RESULT_TYPE", "SERVICE_ROUTER_GP") })
            }
        } catch (e: ApiException) {
            mListener?.onError(
                e.statusCode,
                e.message,
                Bundle().apply { putString("SHARE_RESULT_TYPE", "SERVICE_ROUTER_GP") })
        }

        // The listener is cleared on every path, so a later result cannot notify it a second time.
        mListener = null
    }

    override fun getIcon(context: Context?): Int {
        return 0
    }

    override fun getName(context: Context?): String {
        // A null context makes the !! throw NullPointerException.
        return context!!.getString(R.string.google_name)
    }

    override fun isLogin(): Boolean {
        return mUserInfo != null
    }

    override fun login(activity: Activity?, listener: ResultCallback?) {
        // A null activity returns without storing or notifying the listener.
        if (activity == null) return

        this.mListener = listener

        val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestProfile()

        readClientId(AppContext.getApplication())?.let { clientId ->
            builder.requestIdToken(clientId)
        }

        val gso = builder.build()

        val client = GoogleSignIn.getClient(AppContext.getApplication(), gso)

        val intent = client.signInIntent

        // The result arrives in the activity's own onActivityResult, which must forward it here.
        activity.startActivityForResult(intent, RC_SIGN_IN)
    }

    override fun logout(context: Context?) {
        mUserInfo = null

        //delete userInfo
        if (context != null) {
            // Stored data is cleared only when a context is passed. The in-memory account is
            // dropped either way.
            clear()
        }
    }

    override fun login(fragment: Fragment?, listener: ResultCallback?) {
        // A null or detached fragment does nothing, and the listener is not kept.
        if (fragment?.isAdded == true) {
            this.mListener = listener

            val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()

            readClientId(AppContext.getApplication())?.let { clientId ->
                builder.requestIdToken(clientId)
            }

            val gso = builder.build()

            val client = GoogleSignIn.getClient(AppContext.getApplication(), gso)

            val intent = client.signInIntent

            fragment.startActivityForResult(intent, RC_SIGN_IN)
        }
    }

    override fun share(activity: Activity?, shareBundle: ShareBundle?, listener: ResultCallback?) {
        super.share(activity, shareBundle, listener)
    }

    override fun share(fragment: Fragment?, shareBundle: ShareBundle?, listener: ResultCallback?) {
        super.share(fragment, shareBundle, listener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }
}
