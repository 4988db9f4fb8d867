/*
 * Holds a third-party account's token, id and profile fields and converts it to and from a JSON
 * string. Both directions use the same snake_case keys, so an account written by toJson can be
 * read back by fromJson. ThirdPartyServiceBase stores this string in shared preferences.
 */
package com.bravovio.thirdparty

import android.text.TextUtils
import app.storage.JsonBuilder
import org.json.JSONException
import org.json.JSONObject

class ThirdPartyAccount {
  @JvmField
  var token: String? = null
  @JvmField
  var uid: String? = null
  @JvmField
  var name: String? = null
  @JvmField
  var profileUrl: String? = null
  /**
   * -1 is only the default for a new instance; fromJson sets 0 when the expire_at key is absent.
   */
  @JvmField
  var expireAt = -1L
  @JvmField
  var gender: String? = null
  @JvmField
  var birthday: String? = null
  @JvmField
  var email: String? = null

  companion object {
    /**
     * Null, empty or malformed input returns null. Missing string keys come back as empty strings
     * rather than null, because optString falls back to "".
     */
    fun fromJson(json: String?): ThirdPartyAccount? {
      if (TextUtils.isEmpty(json)) {
        return null
      }
      try {
        val jObj = JSONObject(json)
        return ThirdPartyAccount().also {
          it.token = jObj.optString("token")
          it.uid = jObj.optString("uid")
          it.name = jObj.optString("name")
          it.profileUrl = jObj.optString("profile_url")
          it.expireAt = jObj.optLong("expire_at")
          it.gender = jObj.optString("gender")
          it.birthday = jObj.optString("birthday")
          it.email = jObj.optString("email")
        }
      } catch (e: JSONException) {
        return null
      }
    }

    /**
     * A null account yields null; otherwise every field is written, including the expiry as a
     * long.
     */
    fun toJson(account: ThirdPartyAccount?): String? {
      if (account == null) {
        return null
      }
      return JsonBuilder.create().putString("token", account.token)
        .putString("uid", account.uid)
        .putString("name", account.name)
        .putString("profile_url", account.profileUrl)
        .putLong("expire_at", account.expireAt)
        .putString("gender", account.gender)
        .putString("birthday", account.birthday)
        .putString("email", account.email)
        .toJsonString()
    }
  }
}
