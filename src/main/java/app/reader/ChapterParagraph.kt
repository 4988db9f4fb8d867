package app.reader

/**
 * A paragraph of a chapter (or the part of it that one page shows), broken into the lines it is
 * drawn in. [index] is the paragraph's place in the chapter, the same for every part of it.
 */
class ChapterParagraph(
    val index: Int,
    val lines: List<Line>,
    val lineHeight: Int,
    val lineSpacing: Int,
) {
    val charCount: Int = lines.sumOf { it.lineContent.length }

    class Line(val lineContent: String, val lineHeightPx: Int)
}
