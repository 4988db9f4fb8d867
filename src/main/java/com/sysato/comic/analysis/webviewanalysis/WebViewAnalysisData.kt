/*
 * Pairs ids and extra data with a list of WebViewAnalysisDataItem records.
 */
package com.sysato.comic.analysis.webviewanalysis

import androidx.annotation.Keep

@Keep
data class WebViewAnalysisData(val unique_id: String, val extra_data: String, val user_id: String, val list: List<WebViewAnalysisDataItem>)
