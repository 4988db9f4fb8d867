package app.text

import app.comic.detail.SortableItem

/** The empty row under a chapter's text in the scroll mode, in the theme's footer colour (0 to 4). */
class BottomSpaceData : SortableItem() {
    var colorIndex: Int = 0
}
