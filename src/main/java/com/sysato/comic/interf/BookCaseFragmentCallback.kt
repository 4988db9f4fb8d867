package com.sysato.comic.interf

/**
 * The bookcase page that hosts a tab page: a page tells it whether it lists anything, which turns
 * the bookcase's edit entry on or off for that tab.
 */
interface BookCaseFragmentCallback {
    fun setTabHasContent(tab: Int, hasContent: Boolean)
}
