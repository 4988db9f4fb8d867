/*
 * Restyles the title text of a CommonTabLayout, so the current tab uses the style's selected size,
 * colour and weight and every other tab uses the normal ones. Styling is reapplied whenever the
 * current tab is set and when a different TabStyle is assigned; tabStyle starts as STYLE_BLACK.
 */
package com.sysato.comic.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import com.flyco.tablayout.CommonTabLayout

class MangaCommonTabLayout(context: Context?, attributeSet: AttributeSet?) :
    CommonTabLayout(context, attributeSet) {

    private var tabStyle = TabStyle.STYLE_BLACK

    /**
     * Color.parseColor throws IllegalArgumentException for a colour string it cannot parse. Bold
     * is set both as a typeface and as fake bold on the paint, and each branch resets both, so a
     * change of style leaves no stale bold.
     */
    private fun setTabStatus(pos: Int) {
        for (i in 0 until tabCount) {
            val textView = getTitleView(i)
            if (i == pos) {
                textView.textSize = tabStyle.selectedTextSize.size
                textView.setTextColor(Color.parseColor(tabStyle.selectedTextColor.color))
                if (tabStyle.isSelectedBold) {
                    textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    textView.paint.isFakeBoldText = true
                } else {
                    textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    textView.paint.isFakeBoldText = false
                }
            } else {
                textView.textSize = tabStyle.normalTextSize.size
                textView.setTextColor(Color.parseColor(tabStyle.normalTextColor.color))
                if (tabStyle.isNormalBold) {
                    textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    textView.paint.isFakeBoldText = true
                } else {
                    textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    textView.paint.isFakeBoldText = false
                }
            }
        }
    }

    override fun setCurrentTab(currentTab: Int) {
        super.setCurrentTab(currentTab)
        setTabStatus(currentTab)
    }

    fun setTabStyle(tabStyle: TabStyle) {
        // Assigning a style equal to the current one changes nothing.
        if (tabStyle != this.tabStyle) {
            this.tabStyle = tabStyle
            setTabStatus(currentTab)
        }
    }
}
