package app.reader

/** One page of a chapter in the paged modes: the paragraphs (or parts of them) it shows. */
class ChapterPage(private val pageIndex: Int, val chapterPageParagraphs: List<ChapterParagraph>) {

    fun getPageIndex(): Int = pageIndex

    fun getPageCharCount(): Int = chapterPageParagraphs.sumOf { it.charCount }
}
