/*
 * Restyles the tab titles of a CommonTabLayout from a TabStyleEnum: the selected tab gets the
 * selected size, color and weight, and every other tab gets the default ones. setTabStatus does
 * the work and runs after each setCurrentTab, and whenever setTabStyle swaps in a different style.
 */
package media.ake.showfun.main.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

import com.flyco.tablayout.CommonTabLayout

/**
 * 美化的CommonTabLayout 效果，支持 设置tab 文字的大小，颜色，是否加粗 等
 */
class StyleCommonTabLayout : CommonTabLayout {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Writing this field directly changes nothing on screen until the next setTabStatus;
     * setTabStyle applies it at once.
     */
    @JvmField
    var tabStyle: TabStyleEnum = TabStyleEnum.STYLE_BLACK

    private fun setTabStatus(selectedPosition: Int) {
        (0 until tabCount).forEachIndexed { _, i ->
            val textView: TextView = getTitleView(i)
            if (i == selectedPosition) {
                //选中状态
                textView.textSize = tabStyle.selectedTextSize.textSize.toFloat()
                // parseColor throws IllegalArgumentException on a malformed string; every
                // TextColorEnum value is a valid hex form.
                textView.setTextColor(Color.parseColor(tabStyle.selectedTextColor.textColor))

                if (tabStyle.selectedIsBold) {
                    // Sets both the typeface and fake bold on the paint and clears both in the
                    // normal branch, so a view does not keep bold from an earlier state.
                    textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    textView.paint.isFakeBoldText = true
                } else {
                    textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    textView.paint.isFakeBoldText = false
                }

            } else {
                //未选中状态
                textView.textSize = tabStyle.defaultTextSize.textSize.toFloat()
                textView.setTextColor(Color.parseColor(tabStyle.defaultTextColor.textColor))

                if (tabStyle.defaultIsBold) {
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
        // Titles are restyled after the base class has switched tabs.
        super.setCurrentTab(currentTab)
        setTabStatus(currentTab)
    }


    fun setTabStyle(tabStyle: TabStyleEnum) {
        if (tabStyle != this.tabStyle) {
            this.tabStyle = tabStyle
            setTabStatus(currentTab)
        }
    }

}
