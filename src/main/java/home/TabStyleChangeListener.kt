package home

import com.sysato.comic.view.TabStyle

/**
 * Implemented by the home page that hosts the category pages; a page tells it which tab style its
 * header should take.
 */
interface TabStyleChangeListener {
    fun onTabStyleChanged(tabStyle: TabStyle)
}
