/*
 * One record holding a start and end Long plus an Int status.
 */
package com.sysato.comic.analysis.webviewanalysis

import androidx.annotation.Keep

@Keep
data class WebViewAnalysisDataItem(val start: Long, val end: Long, val status: Int)
