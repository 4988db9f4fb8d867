/*
 * Builds the bottom navigation bar from five NewMainDockBarItem views, and the constructor gives
 * each one an icon, a title and a DockBarItem tag. Taps go through onClick, which compares the
 * tapped tag with the selected item and reports a reselect or a new selection to the
 * DockBarListener. The bar never moves the selection by itself; callers set it with
 * setItemSelected. Callers can also badge an item with setItemNotice or simulate a tap with
 * clickItem.
 */
package com.sysato.comic.layouts.trend

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.dock.DockBarItem
import app.dock.DockBarListener
import app.font.FontLanguage
import app.font.LanguageUtils
import com.sysato.comic.R

/**
 * 底部导航栏
 */
@Suppress("MemberVisibilityCanBePrivate")
class NewMainDockBar : FrameLayout, View.OnClickListener {

    /**
     * Null until setDockBarItemClickListener is called, so taps before that are ignored.
     */
    private var listener: DockBarListener? = null

    /**
     * These getters run findViewById on every access, so they only work after the layout below has
     * been inflated.
     */
    private val dock_bar_home: NewMainDockBarItem get() = findViewById(R.id.dock_bar_home)
    private val dock_bar_category: NewMainDockBarItem get() = findViewById(R.id.dock_bar_category)
    private val dock_bar_book_case: NewMainDockBarItem get() = findViewById(R.id.dock_bar_book_case)
    private val dock_bar_square: NewMainDockBarItem get() = findViewById(R.id.dock_bar_square)
    private val dock_bar_person: NewMainDockBarItem get() = findViewById(R.id.dock_bar_person)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.new_main_dock_bar_layout, this)
        //设置icon
        dock_bar_home.setIcon(R.drawable.dock_bar_home_selector)
        dock_bar_category.setIcon(R.drawable.dock_bar_category_selector)
        dock_bar_book_case.setIcon(R.drawable.dock_bar_book_case_selector)
        dock_bar_square.setIcon(R.drawable.dock_bar_search_selector)
        dock_bar_person.setIcon(R.drawable.dock_bar_person_selector)
        //设置标题
        dock_bar_home.setTitle(R.string.cmui_dock_bar_home)
        dock_bar_category.setTitle(R.string.cmui_dock_bar_category)
        dock_bar_book_case.setTitle(R.string.cmui_dock_bar_bookcase)
        dock_bar_square.setTitle(R.string.cmui_dock_bar_community)
        dock_bar_person.setTitle(R.string.cmui_dock_bar_person)
        //设置tag
        dock_bar_home.tag = DockBarItem.DOCK_BAR_ITEM_HOME
        dock_bar_category.tag = DockBarItem.DOCK_BAR_ITEM_CHANNEL
        dock_bar_book_case.tag = DockBarItem.DOCK_BAR_ITEM_BOOK_CASE
        dock_bar_square.tag = DockBarItem.DOCK_BAR_ITEM_COMMUNITY
        dock_bar_person.tag = DockBarItem.DOCK_BAR_ITEM_MINE
        //设置listener
        dock_bar_home.setOnClickListener(this)
        dock_bar_category.setOnClickListener(this)
        dock_bar_book_case.setOnClickListener(this)
        dock_bar_square.setOnClickListener(this)
        dock_bar_person.setOnClickListener(this)
        // The square item shows only for ZH and is hidden for EN.
        when (LanguageUtils.currentLanguage) {
            FontLanguage.ZH -> dock_bar_square.visibility = View.VISIBLE
            FontLanguage.EN -> dock_bar_square.visibility = View.GONE
        }

    }

    override fun onClick(v: View?) {
        val tag = v?.tag
        // Only views tagged with a DockBarItem are handled. Tapping the item that is already
        // selected, such as home while home is selected, calls onItemReselected; anything else
        // calls onItemSelected.
        if (tag != null && tag is DockBarItem) {
            if (tag == getCurrentSelectedItem()) {
                listener?.onItemReselected(tag)
            } else {
                listener?.onItemSelected(tag)
            }
        }
    }

    /**
     * Checks the items in bar order and returns the first selected one. It returns null when none
     * is selected, and then every tap counts as a new selection.
     */
    private fun getCurrentSelectedItem(): DockBarItem? {
        return when {
            dock_bar_home.isSelected -> DockBarItem.DOCK_BAR_ITEM_HOME
            dock_bar_category.isSelected -> DockBarItem.DOCK_BAR_ITEM_CHANNEL
            dock_bar_book_case.isSelected -> DockBarItem.DOCK_BAR_ITEM_BOOK_CASE
            dock_bar_square.isSelected -> DockBarItem.DOCK_BAR_ITEM_COMMUNITY
            dock_bar_person.isSelected -> DockBarItem.DOCK_BAR_ITEM_MINE
            else -> null
        }
    }

    /**
     * The when has no else branch, so every DockBarItem value needs its own view here.
     */
    private fun getItemView(item: DockBarItem): NewMainDockBarItem {
        return when (item) {
            DockBarItem.DOCK_BAR_ITEM_HOME -> dock_bar_home
            DockBarItem.DOCK_BAR_ITEM_CHANNEL -> dock_bar_category
            DockBarItem.DOCK_BAR_ITEM_BOOK_CASE -> dock_bar_book_case
            DockBarItem.DOCK_BAR_ITEM_COMMUNITY -> dock_bar_square
            DockBarItem.DOCK_BAR_ITEM_MINE -> dock_bar_person
        }
    }

    /**
     * callOnClick runs this bar's onClick for the item, so the listener is told exactly as it is
     * for a real tap.
     */
    fun clickItem(item: DockBarItem) {
        getItemView(item).callOnClick()
    }

    /**
     * Clearing every item first means at most one item is selected through this method.
     */
    fun setItemSelected(item: DockBarItem) {
        deselectAll()
        getItemView(item).setIsSelected(true)
    }

    fun setItemNotice(item: DockBarItem, noticeCount: Int) {
        getItemView(item).setNoticeCount(noticeCount)
    }

    private fun deselectAll() {
        dock_bar_home.setIsSelected(false)
        dock_bar_category.setIsSelected(false)
        dock_bar_book_case.setIsSelected(false)
        dock_bar_square.setIsSelected(false)
        dock_bar_person.setIsSelected(false)
    }

    fun setDockBarItemClickListener(listener: DockBarListener) {
        this.listener = listener
    }
}
