/*
 * Gson model of an evaluation's score and text, turning the score into a fraction for display.
 */
package com.sysato.comic.evaluation.send.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class EvaluationData(
    @SerializedName("score")
    val _score: Int?,
    @SerializedName("content")
    val content: String?
) {
    fun getPercent(): Float {
        val score = _score
        // A missing score, or one outside 0 to 100, gives 0; for example 75 gives 0.75.
        if (score == null || score < 0 || score > 100) {
            return 0f
        }
        return score * 0.01f
    }
}
