/*
 * Applies a TabStyle to the title views of a SlidingTabLayout, giving the tab at the selected
 * position the selected size, colour and weight and all other tabs the normal ones. Restyling runs
 * on page selection and whenever a style is set; until one is set, STYLE_BLACK is used.
 */
package com.sysato.comic.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import com.flyco.tablayout.SlidingTabLayout

class MangaSlidingTabLayout(context: Context?, attributeSet: AttributeSet?) :
    SlidingTabLayout(context, attributeSet) {

    /**
     * Null means no style has been set yet; setTabStatus then falls back to STYLE_BLACK.
     */
    private var style: TabStyle? = null

    private fun setTabStatus(pos: Int) {
        val style = style ?: TabStyle.STYLE_BLACK
        for (i in 0 until tabCount) {
            val textView = getTitleView(i)
            if (i == pos) {
                textView.textSize = style.selectedTextSize.size
                textView.setTextColor(Color.parseColor(style.selectedTextColor.color))
                if (style.isSelectedBold) {
                    textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    textView.paint.isFakeBoldText = true
                } else {
                    textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    textView.paint.isFakeBoldText = false
                }
            } else {
                textView.textSize = style.normalTextSize.size
                textView.setTextColor(Color.parseColor(style.normalTextColor.color))
                if (style.isNormalBold) {
                    textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    textView.paint.isFakeBoldText = true
                } else {
                    textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    textView.paint.isFakeBoldText = false
                }
            }
        }
    }

    /**
     * The base implementation is not called, so on page selection only the restyling here runs,
     * for the new position.
     */
    override fun onPageSelected(position: Int) {
        setTabStatus(position)
    }

    /**
     * The style is reapplied even when it equals the current one.
     */
    fun setTabStyle(tabStyle: TabStyle) {
        style = tabStyle
        setTabStatus(currentTab)
    }
}
