package record

import com.bravovio.report.db.entities.SpmReportType
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * One stored SPM event (a row of spm_report): its id, time, the page it came from, its data and
 * its type. The upload sends the rows in this form.
 */
class ReportRecord(
    @SerializedName("spmid") val spmid: String,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("last_pv") val lastPv: String,
    @SerializedName("private_data") val privateData: String?,
    @SerializedName("type") val type: SpmReportType
) {
    @SerializedName("id")
    var id: Int = 0

    fun toJson(): String = Gson().toJson(this)
}
