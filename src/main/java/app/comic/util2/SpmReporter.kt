/*
 * Each report goes to SpmReportManager with the id passed through buildMainSpm, so home.banner
 * becomes main.home.banner; params pass through unchanged, and reportEvent maps to reportLog.
 */
package app.comic.util2

import android.os.Bundle
import extras.SpmReportManager

/**
 *  * 最小化的 SPM 上报封装：
 *  * - 统一添加 main. 前缀。
 *  * - 暴露 曝光(reportExposure)、点击(reportClick)、通用事件(reportEvent) 三个入口。
 *  * 注意：这里只做转发。
 *  
 */
object SpmReporter {
    @JvmStatic
    fun buildMainSpm(spmid: String): String = "main.$spmid"

    @JvmStatic
    fun reportExposure(spmid: String, params: Bundle?) {
        SpmReportManager.reportExpose(buildMainSpm(spmid), params)
    }

    @JvmStatic
    fun reportClick(spmid: String, params: Bundle? = null) {
        SpmReportManager.reportClick(buildMainSpm(spmid), params)
    }

    @JvmStatic
    fun reportEvent(spmid: String, params: Bundle? = null) {
        SpmReportManager.reportLog(buildMainSpm(spmid), params)
    }
}
