/*
 * Function object for comic details whose handler does nothing with the detail.
 */
package app.comic

import com.sysato.comic.models.ComicDetailKt

object DetailAction : (ComicDetailKt) -> Unit {
    override fun invoke(detail: ComicDetailKt) = handleDetail(detail)

    fun handleDetail(detail: ComicDetailKt) {}
}
