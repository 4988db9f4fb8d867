/*
 * Gives each TabLayout tab an inflated custom view whose title TextView is styled with a TabStyle
 * for the selected and unselected states. After setupWithViewPager builds the tabs, attachTabViews
 * puts a custom view on each one, titled from the adapter. The layout registers itself as its own
 * selection listener, so selecting and unselecting tabs restyles their titles, and setTabStyle
 * restyles every tab when the style changes.
 */
package com.sysato.comic.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sysato.comic.base.ui.R

class MangaTabLayout constructor(context: Context, attributeSet: AttributeSet?) :
    TabLayout(context, attributeSet), TabLayout.OnTabSelectedListener {

    private var tabStyle: TabStyle = TabStyle.STYLE_BLACK

    init {
        addOnTabSelectedListener(this)
    }

    /**
     * Expects the inflated item to contain a TextView with id tab_title.
     */
    private fun findTitleView(customView: View): TextView {
        return customView.findViewById(R.id.tab_title)
    }

    private fun createTabView(
        tabName: CharSequence?,
        selected: Boolean
    ): View {
        // The FrameLayout is passed only so the inflated root gets layout params; with
        // attachToRoot false, nothing is added to it.
        val customView = LayoutInflater.from(context).inflate(
            R.layout.manga_tab_item,
            FrameLayout(context),
            false
        )

        val titleView = findTitleView(customView)
        titleView.text = tabName
        updateTabStyle(titleView, selected)

        return customView
    }

    private fun updateTabStyle(titleView: TextView, selected: Boolean) {
        if (selected) {
            titleView.textSize = tabStyle.selectedTextSize.size
            titleView.setTextColor(Color.parseColor(tabStyle.selectedTextColor.color))
            // Marks the title as selected so that any state-dependent resources on it switch too.
            titleView.isSelected = true
            titleView.typeface =
                if (tabStyle.isSelectedBold) Typeface.defaultFromStyle(Typeface.BOLD) else Typeface.defaultFromStyle(
                    Typeface.NORMAL
                )
        } else {
            titleView.textSize = tabStyle.normalTextSize.size
            titleView.setTextColor(Color.parseColor(tabStyle.normalTextColor.color))
            titleView.isSelected = false
            titleView.typeface =
                if (tabStyle.isNormalBold) Typeface.defaultFromStyle(Typeface.BOLD) else Typeface.defaultFromStyle(
                    Typeface.NORMAL
                )
        }
    }

    override fun onTabReselected(tab: Tab?) {

    }

    override fun onTabSelected(tab: Tab?) {
        if (tab == null) return

        val customView = tab.customView
        // Only custom views that are ConstraintLayouts are restyled; tabs with no custom view, or
        // with another view type, are left as they are.
        if (customView != null && customView is ConstraintLayout) {
            val titleView = findTitleView(customView)
            updateTabStyle(titleView, true)
        }
    }

    override fun onTabUnselected(tab: Tab?) {
        if (tab == null) return

        val customView = tab.customView
        if (customView != null && customView is ConstraintLayout) {
            val titleView = findTitleView(customView)
            updateTabStyle(titleView, false)
        }
    }

    /**
     * Tabs are matched to adapter pages by index; an index with no tab is skipped, a null adapter
     * does nothing, and each call replaces any existing custom view.
     */
    fun attachTabViews(adapter: PagerAdapter?) {
        adapter ?: return

        for (index in 0 until adapter.count) {
            val tab = getTabAt(index)
            tab ?: continue

            tab.customView = createTabView(adapter.getPageTitle(index), tab.isSelected)
        }
    }

    fun setTabStyle(tabStyle: TabStyle) {
        if (tabStyle != this.tabStyle) {
            this.tabStyle = tabStyle

            for (index in 0 until tabCount) {
                val tab = getTabAt(index)
                val customView = tab?.customView
                if (customView != null && customView is ConstraintLayout) {
                    val titleView = findTitleView(customView)
                    // selectedTabPosition is -1 when no tab is selected, and then every tab gets
                    // the normal style.
                    updateTabStyle(titleView, selectedTabPosition == index)
                }
            }

            // Selects the current tab again once restyling is done; with no selection,
            // getTabAt(-1) returns null and this step is skipped.
            val selectedTab = getTabAt(selectedTabPosition)
            selectedTab?.select()
        }
    }

    /**
     * super creates the tabs from the pager's adapter first, so they exist when attachTabViews
     * runs; a null pager or adapter just skips attaching.
     */
    override fun setupWithViewPager(viewPager: ViewPager?, autoRefresh: Boolean) {
        super.setupWithViewPager(viewPager, autoRefresh)

        attachTabViews(viewPager?.adapter)
    }
}
