/*
 * Gson-mapped rating info with a score, two labels and a scored flag. Every parameter has a
 * default, so Kotlin also generates a no-arg constructor, and a field missing from the JSON keeps
 * 0, null or false. A converter copies the values into the Java ComicDetailResult nested
 * EvaluationInfo.
 */
package com.sysato.comic.models

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class EvaluationInfoKt(
        @SerializedName("score")
        var score: Int = 0,
        @SerializedName("score_label")
        var scoreLabel: String? = null,
        @SerializedName("extra_label")
        var extraLabel: String? = null,
        @SerializedName("scored")
        var scored: Boolean = false
) {
    /**
     * Builds a new Java EvaluationInfo and copies all four fields into it; this object is left
     * unchanged.
     */
    fun covertToJavaEvaluationInfo():ComicDetailResult.ComicDetail.EvaluationInfo{
        return ComicDetailResult.ComicDetail.EvaluationInfo()
                .apply {
                    // The this@EvaluationInfoKt label is needed because inside apply the bare
                    // names resolve to the Java object's own properties.
                    score = this@EvaluationInfoKt.score
                    scoreLabel = this@EvaluationInfoKt.scoreLabel
                    extraLabel = this@EvaluationInfoKt.extraLabel
                    scored = this@EvaluationInfoKt.scored
                }
    }
}
