package app.reader

import android.text.TextPaint
import com.sysato.comic.logics.book.ChapterTextPaint

/**
 * Lays a chapter's text out for the novel reader: each non-blank line of the text is a paragraph,
 * broken into lines that fit the width, and the lines fill pages of the given height (a paragraph
 * may run on to the next page). Keeps the pages last laid out for each book.
 */
object BottomSpaceData {
    private val pagesByBook = HashMap<String, List<ChapterPage>>()
    private var lastPages: List<ChapterPage> = emptyList()

    @JvmStatic
    fun paginate(bookId: String, text: String, paint: TextPaint, width: Int, height: Int, lineSpacing: Int): List<ChapterPage> {
        val metrics = paint.fontMetricsInt
        val lineHeight = metrics.descent - metrics.ascent + lineSpacing
        val linesPerPage = maxOf(1, height / lineHeight)
        val pages = ArrayList<ChapterPage>()
        var paragraphs = ArrayList<ChapterParagraph>()
        var lineCount = 0
        text.split('\n').map { it.trim() }.filter { it.isNotEmpty() }.forEachIndexed { index, paragraph ->
            var lines = ArrayList<ChapterParagraph.Line>()
            var start = 0
            while (start < paragraph.length) {
                // Broken between words, as the older reader breaks its lines.
                val count = maxOf(1, ChapterTextPaint.wordBreak(paragraph, start,
                    paint.breakText(paragraph, start, paragraph.length, true, width.toFloat(), null)))
                lines.add(ChapterParagraph.Line(paragraph.substring(start, start + count), lineHeight))
                start += count
                lineCount++
                if (lineCount == linesPerPage) {
                    paragraphs.add(ChapterParagraph(index, lines, lineHeight, lineSpacing))
                    pages.add(ChapterPage(pages.size, paragraphs))
                    paragraphs = ArrayList()
                    lines = ArrayList()
                    lineCount = 0
                }
            }
            if (lines.isNotEmpty()) {
                paragraphs.add(ChapterParagraph(index, lines, lineHeight, lineSpacing))
            }
        }
        if (paragraphs.isNotEmpty() || pages.isEmpty()) {
            pages.add(ChapterPage(pages.size, paragraphs))
        }
        pagesByBook[bookId] = pages
        lastPages = pages
        return pages
    }

    /** The pages last laid out for the book; a copy of the list when [copy] is set. */
    @JvmStatic
    fun getChapterPages(bookId: String, copy: Boolean): List<ChapterPage> {
        val pages = pagesByBook[bookId] ?: return emptyList()
        return if (copy) ArrayList(pages) else pages
    }

    /** The page of the pages last laid out that holds the character at [charIndex] (counted over the pages' text). */
    @JvmStatic
    fun pageIndexOf(charIndex: Int): Int {
        var end = 0
        for (page in lastPages) {
            end += page.getPageCharCount()
            if (charIndex < end) {
                return page.getPageIndex()
            }
        }
        return maxOf(0, lastPages.size - 1)
    }
}
