/*
 * Holds book metadata as nullable strings that stay null until set; @Keep stops code shrinking
 * from removing or renaming the class and its fields.
 */
package com.sysato.comic.local.mobiloader

import androidx.annotation.Keep

@Keep
class MobiParserOriginalSourceObject {

  var title: String? = null

  var author: String? = null

  var subject: String? = null

  var isbn: String? = null

  var publisher: String? = null

  var imprint: String? = null

  var description: String? = null

  var contributor: String? = null

  var publishingDate: String? = null

  var review: String? = null

  var language: String? = null

  var copyright: String? = null

  var asin: String? = null

}
