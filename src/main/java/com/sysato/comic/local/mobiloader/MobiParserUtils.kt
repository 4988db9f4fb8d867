/*
 * Turns a MOBI file into parsed book data through a native library that is loaded once, when the
 * object is first used. parseMobiFile rejects a missing file or an existing content folder next to
 * it. It then lets nativeMobiParser write into the app cache, moves that output to the book
 * folder's content directory and hands the book folder to LocalParserHelper.parse. Each checked
 * failure is returned as a ParseFailure, and moved output is deleted when no table of contents
 * results.
 */
package com.sysato.comic.local.mobiloader

import app.context.AppContext
import app.sydaza.ParseResult
import app.sydaza.ParserException
import parserhelper.LocalParserHelper
import java.io.File

object MobiParserUtils {

  /**
   * Stays false if loading threw UnsatisfiedLinkError; parseMobiFile then fails without touching
   * native code.
   */
  private var libraryLoaded = false

  /**
   * 加载so库
   */
  init {
    try {
      System.loadLibrary("mobiParser") // 尝试加载名为 "mobiParser" 的库
      libraryLoaded = true
      // 标记库已成功加载
    } catch (e: UnsatisfiedLinkError) {
      // 加载失败时 libraryLoaded 保持 false
    }
  }

  /**
   * 解析mobi 文件
   */
  fun parseMobiFile(filePath: String): ParseResult {
    val file = File(filePath)
    if (!file.exists()) {
      return ParseResult.ParseFailure(
        ParserException.FormatException("file not fount,path:${filePath}")
      )
    }
    //输出内容路径
    val outPath = "${file.parent}/content"
    val contentDir = File(outPath)
    // An existing content directory fails the call before native parsing, so the rename below
    // never targets a directory that is already there.
    if (contentDir.exists()) {
      return ParseResult.ParseFailure(
        ParserException.EmptyDataException("dir is exist,dir:${outPath}")
      )
    }
    var result: ParseResult
    if (libraryLoaded) {
      val appCacheDir = AppContext.getApplication().cacheDir.absolutePath
      // Native output is written under the cache directory first; the returned outPath names that
      // temporary location, and a null result becomes a plain parse failure.
      val mobiParserResult = nativeMobiParser(filePath, appCacheDir)
      if (mobiParserResult != null) {
        //将原 tmp 下临时文件移动
        val tmpFile = File(mobiParserResult.outPath)
        val lastFile = File(outPath)
        // renameTo reports failure by returning false rather than throwing; the else branch then
        // deletes the temporary output.
        if (tmpFile.renameTo(lastFile)) {
          // Removes the 8-character suffix "/content", e.g. /books/x/content becomes /books/x, so
          // outPath now names the book's folder rather than the content directory.
          val path = outPath.substring(0, outPath.length - 8) //裁剪掉Content
          mobiParserResult.outPath = path
          val localBookData = LocalParserHelper.parse(filePath, mobiParserResult)
          //处理章节信息
          val chapters = localBookData.tocList
          // A null or empty table of contents deletes the already moved content directory, so a
          // later call is not blocked by the existence check above.
          if (chapters.isNullOrEmpty()) {
            LocalParserHelper.delete(outPath)
            result = ParseResult.ParseFailure(
              ParserException.IoParseException("parser failed,toc is null")
            )
          } else {
            result = ParseResult.ParseSuccess(localBookData)
          }
        } else {
          LocalParserHelper.delete(mobiParserResult.outPath)
          result = ParseResult.ParseFailure(
            ParserException.IoParseException(
              "outPath rename failed,outPath:${mobiParserResult.outPath} " + "target:$outPath"
            )
          )
        }
      } else {
        result = ParseResult.ParseFailure(ParserException.IoParseException("parser failed"))
      }
    } else {
      result = ParseResult.ParseFailure(ParserException.IoParseException("System.loadLibrary failed"))
    }
    return result
  }

  // mobi 解析
  private external fun nativeMobiParser(filePath: String, outPath: String): MobiParserResultObject?

}
