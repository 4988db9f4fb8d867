/*
 * Carries the header data for an evaluation list as Gson parses it, with every field nullable;
 * getScored turns a missing scored flag into false.
 */
package com.sysato.comic.evaluation.list.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TopInfo(
    @SerializedName("title") val title: String?,

    @SerializedName("image_url") val imageUrl: String?,

    @SerializedName("horizontal_image_url") val horizontalImageUrl: String?,

    @SerializedName("scored") val _scored: Boolean?,

    @SerializedName("evaluation_info") val evaluationInfo: EvaluationInfo?
    ){

    fun getScored(): Boolean {
        return _scored ?: false
    }
}
