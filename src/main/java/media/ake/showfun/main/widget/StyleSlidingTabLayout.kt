/*
 * Applies a TabStyleEnum to the titles of a SlidingTabLayout, giving the selected tab the selected
 * size, color and weight and the rest the defaults. Styling follows the pager through
 * onPageSelected, and setTabStyle reapplies it to currentTab when it receives a different style.
 */
package media.ake.showfun.main.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet

import com.flyco.tablayout.SlidingTabLayout

class StyleSlidingTabLayout : SlidingTabLayout {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Direct writes take effect only at the next page selection or setTabStyle call.
     */
    @JvmField
    var tabStyle: TabStyleEnum = TabStyleEnum.STYLE_BLACK

    private fun setTabStatus(selectedPosition: Int) {
        (0 until tabCount).forEachIndexed { _, i ->
            if (i == selectedPosition) {
                //选中状态
                getTitleView(i).let { textView ->
                    textView.textSize = tabStyle.selectedTextSize.textSize.toFloat()
                    // Text sizes are passed to TextView.setTextSize and so are read as sp.
                    textView.setTextColor(Color.parseColor(tabStyle.selectedTextColor.textColor))

                    if (tabStyle.selectedIsBold) {
                        textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textView.paint.isFakeBoldText = true
                    } else {
                        textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        textView.paint.isFakeBoldText = false
                    }
                }
            } else {
                //未选中状态
                getTitleView(i).let { textView ->
                    textView.textSize = tabStyle.defaultTextSize.textSize.toFloat()
                    textView.setTextColor(Color.parseColor(tabStyle.defaultTextColor.textColor))

                    if (tabStyle.defaultIsBold) {
                        // Bold is set through both the typeface and fake bold, and both are
                        // cleared otherwise.
                        textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textView.paint.isFakeBoldText = true
                    } else {
                        textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        textView.paint.isFakeBoldText = false
                    }
                }
            }
        }
    }

    /**
     * Restyles the titles for the position the pager reports, without calling the base
     * implementation.
     */
    override fun onPageSelected(position: Int) {
        setTabStatus(position)
    }

    fun setTabStyle(tabStyle: TabStyleEnum) {
        // Equal styles are skipped, so repeated calls with the current style do no work.
        if (tabStyle != this.tabStyle) {
            this.tabStyle = tabStyle
            setTabStatus(currentTab)
        }
    }
}
