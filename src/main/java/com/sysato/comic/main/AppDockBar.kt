/*
 * Bottom navigation bar made of five item views, each given an icon, a title and a DockBarItem tag
 * that maps it back to its item. Every click, whether it comes from the user or from
 * setItemSelected through callOnClick, goes through onClick. onClick compares the clicked item
 * with the currently selected one and reports either a reselect or a new selection to the
 * registered listener. The community item is hidden for English and shown for Chinese. Badge
 * counts and red dots are passed on to the matching item view.
 */
package com.sysato.comic.main

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.dock.DockBarItem
import app.dock.DockBarListener
import app.font.FontLanguage
import app.font.LanguageUtils
import com.bravovio.comic.docker.DockBarItemView
import databinding.DockBarBinding

class AppDockBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
    View.OnClickListener {

    private val binding: DockBarBinding

    init {
        val inflater = LayoutInflater.from(context)
        binding = DockBarBinding.inflate(inflater, this, true)

        binding.dockBarHome.setIcon(R.drawable.dock_bar_item_icon_home)
        binding.dockBarCategory.setIcon(R.drawable.dock_bar_item_icon_channel)
        binding.dockBarBookCase.setIcon(R.drawable.dock_bar_item_icon_book_case)
        binding.dockBarSquare.setIcon(R.drawable.dock_bar_item_icon_book_story)
        binding.dockBarPerson.setIcon(R.drawable.dock_bar_item_icon_mine)

        binding.dockBarHome.setTitle(R.string.item_home)
        binding.dockBarCategory.setTitle(R.string.item_channel)
        binding.dockBarBookCase.setTitle(R.string.item_book_case)
        binding.dockBarSquare.setTitle(R.string.item_community)
        binding.dockBarPerson.setTitle(R.string.item_mine)

        // onClick reads these tags to find the item, so a view without a DockBarItem tag is
        // ignored.
        binding.dockBarHome.tag = DockBarItem.DOCK_BAR_ITEM_HOME
        binding.dockBarCategory.tag = DockBarItem.DOCK_BAR_ITEM_CHANNEL
        binding.dockBarBookCase.tag = DockBarItem.DOCK_BAR_ITEM_BOOK_CASE
        binding.dockBarSquare.tag = DockBarItem.DOCK_BAR_ITEM_COMMUNITY
        binding.dockBarPerson.tag = DockBarItem.DOCK_BAR_ITEM_MINE

        binding.dockBarHome.setOnClickListener(this)
        binding.dockBarCategory.setOnClickListener(this)
        binding.dockBarBookCase.setOnClickListener(this)
        binding.dockBarSquare.setOnClickListener(this)
        binding.dockBarPerson.setOnClickListener(this)

        val language = LanguageUtils.currentLanguage
        // Other languages leave the community item at whatever visibility the layout gives it.
        when (language) {
            FontLanguage.EN -> {
                binding.dockBarSquare.visibility = View.GONE
            }
            FontLanguage.ZH -> {
                binding.dockBarSquare.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    /**
     * Null until set; callbacks are skipped until then.
     */
    private var dockBarItemClickListener: DockBarListener? = null

    fun setDockBarItemClickListener(listener: DockBarListener) {
        this.dockBarItemClickListener = listener
    }

    private fun performItemClick(item: DockBarItem) {
        // Goes through the view's click listener, so choosing an item in code fires the same
        // callbacks as a user click.
        itemView(item).callOnClick()
    }

    fun setItemSelected(item: DockBarItem) {
        // clearSelection runs before the click, so onClick compares the item against a cleared bar
        // rather than against the previous selection.
        clearSelection()
        performItemClick(item)
    }

    /**
     * The when has no else branch, so DockBarItem has exactly these five cases, and adding a case
     * forces a new branch here.
     */
    private fun itemView(item: DockBarItem): DockBarItemView {
        return when (item) {
            DockBarItem.DOCK_BAR_ITEM_HOME -> binding.dockBarHome
            DockBarItem.DOCK_BAR_ITEM_CHANNEL -> binding.dockBarCategory
            DockBarItem.DOCK_BAR_ITEM_BOOK_CASE -> binding.dockBarBookCase
            DockBarItem.DOCK_BAR_ITEM_COMMUNITY -> binding.dockBarSquare
            DockBarItem.DOCK_BAR_ITEM_MINE -> binding.dockBarPerson
        }
    }

    private fun clearSelection() {
        binding.dockBarHome.setIsSelected(false)
        binding.dockBarCategory.setIsSelected(false)
        binding.dockBarBookCase.setIsSelected(false)
        binding.dockBarPerson.setIsSelected(false)
        binding.dockBarSquare.setIsSelected(false)
    }

    fun hideRedDot(item: DockBarItem) {
        itemView(item).hideRedDot()
    }

    fun setBadgeCount(item: DockBarItem, count: Int) {
        itemView(item).setBadgeCount(count)
    }

    fun showRedDot(item: DockBarItem) {
        itemView(item).showRedDot()
    }

    fun getCurrentSelectedItem(): DockBarItem? {
        // Checks the items in a fixed order and returns the item of the first selected view, or
        // null when none is selected.
        return when {
            binding.dockBarHome.isSelected -> {
                DockBarItem.DOCK_BAR_ITEM_HOME
            }
            binding.dockBarCategory.isSelected -> {
                DockBarItem.DOCK_BAR_ITEM_CHANNEL
            }
            binding.dockBarBookCase.isSelected -> {
                DockBarItem.DOCK_BAR_ITEM_BOOK_CASE
            }
            binding.dockBarSquare.isSelected -> {
                DockBarItem.DOCK_BAR_ITEM_COMMUNITY
            }
            binding.dockBarPerson.isSelected -> {
                DockBarItem.DOCK_BAR_ITEM_MINE
            }
            else -> {
                null
            }
        }
    }

    override fun onClick(v: View?) {
        v?.let { vV ->
            vV.tag.let { tagV ->
                if (tagV != null && tagV is DockBarItem) {
                    // Clicking the item that is already selected only reports a reselect and
                    // leaves the selection as it is.
                    if (tagV == getCurrentSelectedItem()) {
                        dockBarItemClickListener?.onItemReselected(tagV)
                    } else {
                        // Otherwise every item is cleared before the clicked one is marked, so at
                        // most one stays selected, and then the listener is told.
                        clearSelection()
                        itemView(tagV).setIsSelected(true)
                        dockBarItemClickListener?.onItemSelected(tagV)
                    }
                }
            }
        }
    }

}
