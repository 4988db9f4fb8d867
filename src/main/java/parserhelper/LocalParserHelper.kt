/*
 * Turns the MOBI parser's result into a book's data: each contents entry is numbered in order and
 * its target is prefixed with the output's content folder, and delete removes a whole folder tree.
 */
package parserhelper

import app.sydaza.SydaZaData
import app.sydaza.SydaZaTocData
import com.sysato.comic.local.mobiloader.MobiParserResultObject
import java.io.File

/**
 * Turns what the MOBI parser wrote into a book's pages and table of contents.
 */
internal object LocalParserHelper {

    fun parse(filePath: String, result: MobiParserResultObject): SydaZaData {
        val content = result.outPath + File.separator + "content" + File.separator
        val toc = result.tocList.orEmpty().mapIndexed { i, item ->
            SydaZaTocData(item.text, i, content + item.target, item.id, item.parent, item.level)
        }
        // An empty cover path gives a null cover rather than the bare content folder path.
        val cover = result.coverPath.takeIf { it.isNotEmpty() }?.let { content + it }
        return SydaZaData(cover, toc.size, result.originalSourceData, result.outPath, toc)
    }

    fun delete(path: String) {
        File(path).deleteRecursively()
    }
}
