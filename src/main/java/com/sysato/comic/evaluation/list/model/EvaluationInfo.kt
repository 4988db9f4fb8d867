/*
 * Gson-mapped evaluation entry that keeps the raw nullable score and scored flag and exposes them
 * through getters that turn missing values into defaults.
 */
package com.sysato.comic.evaluation.list.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class EvaluationInfo(
    /**
     * @see percent
     * */
    @SerializedName("score")
    val _score: Int?,

    @SerializedName("score_label")
    val scoreLabel: String?,

    @SerializedName("extra_label")
    val extraLabel: String?,

    /**
     * @see scored
     * */
    @SerializedName("scored")
    val _scored: Boolean?,
) {
    val percent: Float
        get() {
            val score = _score
            // A null score or one outside 0..100 yields 0; for example, 75 yields 0.75.
            if (score != null && score in 0..100) {
                return 0.01f * score
            }
            return 0f
        }

    /**
     * A missing flag counts as not scored.
     */
    val scored: Boolean
        get() = _scored ?: false

}
