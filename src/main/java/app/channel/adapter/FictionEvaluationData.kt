/*
 * Pairs a comic's detail with the EvaluationStyle that colours its evaluation card. equals and
 * hashCode use both fields, so instances with the same style and an equal ComicDetail compare and
 * hash alike.
 */
package app.channel.adapter

import com.sysato.comic.models.ComicDetailResult.ComicDetail

class FictionEvaluationData(
    val style: FictionEvaluationAdapter.EvaluationStyle,
    val comicDetail: ComicDetail
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FictionEvaluationData) return false
        if (style != other.style) return false
        if (comicDetail != other.comicDetail) return false
        return true
    }

    override fun hashCode(): Int {
        return style.hashCode() * 31 + comicDetail.hashCode()
    }

    override fun toString(): String = "FictionEvaluationData(style=$style, comicDetail=$comicDetail)"
}
