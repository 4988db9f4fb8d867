/*
 * Gson fills this user profile from JSON; text fields stay nullable, while id and gender fall back
 * to 0 when missing.
 */
package com.sysato.comic.account.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ShowFunUserInfo(
    @SerializedName("id") private var _id: Int? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("image_url") var image_url: String? = null,
    @SerializedName("gender") private var _gender: Int? = null,
    @SerializedName("birthday") var birthday: String? = null,
    @SerializedName("intro") var intro: String? = null
) {
    val gender: Int
        get() = _gender ?: 0
    /**
     * An absent id also reads as 0, which cannot be told apart from a real 0.
     */
    val id: Int
        get() = _id ?: 0
}
