/*
 * Returned by nativeMobiParser; parseMobiFile reads outPath as a temporary directory, then
 * rewrites it to the book's folder.
 */
package com.sysato.comic.local.mobiloader

import androidx.annotation.Keep

@Keep
class MobiParserResultObject {

  //存储内容保存临时文件路径 路径在[MobiParserUtils.parseMobiFile] 被修改
  var outPath: String = ""

  //原始数据存储
  val originalSourceData: String = ""

  var coverPath: String = ""

  var tocList: ArrayList<MobiParserTocObject>? = null

}
