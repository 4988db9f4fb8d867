/*
 * Gson model for a report type: a required name, and an event that defaults to an empty string.
 */
package com.bravovio.report.db.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SpmReportType(
    @SerializedName("name") val name: String,
    @SerializedName("event") val event: String = ""
)
