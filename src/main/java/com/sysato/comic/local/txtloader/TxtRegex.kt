/*
 * Gson model pairing a regex string with an optional prefix_regex, mapped from the JSON keys of
 * the same names.
 */
package com.sysato.comic.local.txtloader

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TxtRegex(


  @SerializedName("regex")
  var regex: String = "",

    @SerializedName("prefix_regex")
  var prefix_regex: String? = null

)
