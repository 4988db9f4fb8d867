/*
 * Plain holder for one table-of-contents entry; numeric fields default to 0 and strings to empty.
 */
package com.sysato.comic.local.mobiloader

import androidx.annotation.Keep

@Keep
class MobiParserTocObject {

  var target: String = ""
  var id: Long = 0L
  var level: Long = 0L
  var text: String = ""
  var parent: Long = 0L
  var firstChild: Long = 0L
  var lastChild: Long = 0L
  var index: Long = 0L

}
