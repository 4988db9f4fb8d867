/*
 * Wraps a ComicDetail as a sortable list item with a mutable colorIndex, and sets its sort key and
 * priority at construction.
 */
package app.comic.detail

import com.sysato.comic.models.ComicDetailResult

class EvaluationData2(val comicDetail: ComicDetailResult.ComicDetail) : SortableItem() {
    var colorIndex: Int = 0

    init {
        this.setSortKey(CameraAlbumListener.EVALUATION_SORT_KEY)
        this.setPriority(BaseRecyclerAdapter.EVALUATION_PRIORITY)
    }
}
