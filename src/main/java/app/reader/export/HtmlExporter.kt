/*
 * Splits a text file into chapters and writes each one as an HTML page into a content folder
 * beside the file, returning a table of contents. A TxtChapterParser supplies the chapter ranges
 * and the charset; each chapter's bytes are decoded, JSON-quoted and spliced into an asset
 * template. Results come back as ParseResult values rather than thrown exceptions, and an existing
 * content folder blocks the export.
 */
package app.reader.export

import android.content.Context
import app.sydaza.SydaZaData
import app.sydaza.SydaZaTocData
import app.sydaza.ParseResult
import app.sydaza.ParserException
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

object HtmlExporter {
    private fun readTemplate(context: Context): String {
        return InputStreamReader(context.assets.open("txt_template.html"), Charsets.UTF_8).use {
            it.readText()
        }
    }

    fun exportToHtml(context: Context, filePath: String): ParseResult {

        val file = File(filePath)
        if (!file.exists()) {
            return ParseResult.ParseFailure(ParserException.FormatException(message = "file not exist"))
        }

        // For /books/a.txt this is /books/content, and its existence is checked before anything is
        // written.
        val outputDir = file.parent + File.separator + "content"

        if (File(outputDir).exists()) {
            return ParseResult.ParseFailure(ParserException.EmptyDataException(message = "dir is exist"))
        }

        val textChapterParser = TxtChapterParser(file)

        val tocList = mutableListOf<SydaZaTocData>()

        try {
            val pairs = textChapterParser.parseChapters()
            var chapterIndex = 0

            val rootDir = File(outputDir)
            if (!rootDir.exists()) {
                rootDir.mkdirs()
            }

            val template = readTemplate(context)
            if (template.isEmpty()) {
                return ParseResult.ParseFailure(
                    ParserException.IoParseException("fiction demo read failed")
                )
            }

            pairs.forEach { item ->
                val chapterBytes = textChapterParser.readChapterBytes(item)
                val chapterText = String(chapterBytes, textChapterParser.charset)
                // Index 7 becomes 0000000007, so file names sort in chapter order for up to ten
                // digits.
                val filename = "%010d".format(chapterIndex)
                val chapterFilepath = "$outputDir${File.separator}part$filename.html"
                val chapterFile = File(chapterFilepath)

                if (chapterFile.exists()) {
                    chapterFile.delete()
                }

                // createNewFile returns false if the file still exists, which the delete just
                // before it is meant to rule out.
                val newFlag = chapterFile.createNewFile()
                if (!newFlag) {
                    return ParseResult.ParseFailure(
                        ParserException.IoParseException("create new file error")
                    )
                }
                // Gson turns the chapter into a quoted, escaped JSON string literal. That literal
                // replaces the quoted placeholder, quotes included, so the template ends up
                // holding a valid string literal. The naming policy has no effect on a plain
                // string.
                val outputText = GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                    .create()
                    .toJson(chapterText)
                    .let { text ->
                        template.replace("\"{{{text}}}\"", text)
                    }
                chapterFile.writeText(outputText)

                // The chapter index doubles as the identifier, and every entry is top level with
                // parent -1.
                val tocData = SydaZaTocData(
                    title = item.title?.trim() ?: "",
                    index = chapterIndex,
                    filePath = chapterFilepath,
                    identifier = chapterIndex.toLong(),
                    parentId = -1L,
                    level = 0L,
                )
                tocList.add(tocData)

                chapterIndex++
            }
        } catch (error: IOException) {
            // Only IOException becomes a failure here; the partial content directory is removed.
            File(outputDir).deleteRecursively()
            return ParseResult.ParseFailure(
                ParserException.IoParseException(error.message ?: "")
            )
        }

        val parserData = SydaZaData(
            null,
            tocList.size,
            null,
            outputDir.substring(0, outputDir.length - "content".length - 1),
            tocList,
        )

        return ParseResult.ParseSuccess(parserData)
    }
}
