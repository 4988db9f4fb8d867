/*
 * Gson root model whose config key holds the list of TxtRegex entries.
 */
package com.sysato.comic.local.txtloader

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class TxtRegexJsonModel(
  @SerializedName("config")
  val config: List<TxtRegex>? = null
)
