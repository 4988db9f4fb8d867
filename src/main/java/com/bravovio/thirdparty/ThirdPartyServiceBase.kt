/*
 * Base class for SocialLoginProvider implementations. Every operation by default reports error 0
 * "not support" or does nothing, so subclasses override only what they handle. It also keeps one
 * ThirdPartyAccount per concrete subclass as JSON in a private shared-preferences file, keyed by
 * the runtime class name. Free-form string and long values can be stored under caller-chosen keys.
 */
package com.bravovio.thirdparty

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.context.AppContext
import callback.ResultCallback

abstract class ThirdPartyServiceBase : SocialLoginProvider {
  protected fun clear() {
    AppContext.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
      .apply {
        // The runtime subclass name is the key, so each provider removes only its own saved
        // account.
        remove(this@ThirdPartyServiceBase::class.java.name)
        apply()
      }
  }

  protected fun load(context: Context): ThirdPartyAccount? {
    val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    // Reads the same file as save but through the passed context. A missing entry yields "", which
    // fromJson turns into null.
    return ThirdPartyAccount.fromJson(prefs.getString(this::class.java.name, "") ?: "")
  }

  protected fun loadLong(key: String?): Long {
    // Returns -1 when the key is absent.
    return AppContext.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong(key, -1)
  }

  protected fun loadString(key: String?): String? {
    return AppContext.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, null)
  }

  protected fun save(account: ThirdPartyAccount?) {
    // A null account writes nothing, so any account saved earlier stays in place.
    val json = ThirdPartyAccount.toJson(account) ?: return
    AppContext.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().apply {
      putString(this@ThirdPartyServiceBase::class.java.name, json)
      // apply() commits asynchronously, while in-memory reads right after already see the new
      // value.
      apply()
    }
  }

  protected fun save(key: String?, value: String?) {
    AppContext.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().apply {
      putString(key, value)
      apply()
    }
  }

  /**
   * Defaults to false and is not called anywhere in this class.
   */
  protected open fun isLogin(): Boolean {
    return false
  }

  override fun login(activity: Activity?, callback: ResultCallback?) {
    // Error code 0 here differs from the -1 that ThirdPartyRouter reports when no provider is
    // found.
    callback?.onError(0, "not support")
  }

  /**
   * The Fragment overloads are not interface overrides, so ThirdPartyRouter never reaches them.
   * Callers must hold the concrete type to use them.
   */
  open fun login(fragment: Fragment?, callback: ResultCallback?) {
    callback?.onError(0, "not support")
  }

  override fun logout(context: Context?) {

  }

  open fun getFriendsList(callback: ResultCallback?) {
    callback?.onError(0, "not support")
  }

  override fun share(activity: Activity?, shareBundle: ShareBundle?, callback: ResultCallback?) {
    callback?.onError(0, "not support")
  }

  open fun share(fragment: Fragment?, shareBundle: ShareBundle?, callback: ResultCallback?) {
    callback?.onError(0, "not support")
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

  }

  companion object {
    private const val PREF_NAME = "third_party_preferences"
  }
}
