/*
 * Draws one dock bar entry. It inflates an icon, a title, a notice dot and a notice number into
 * itself. NewMainDockBar fills and updates them through the setters.
 */
package com.sysato.comic.layouts.trend

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.sysato.comic.R

class NewMainDockBarItem : FrameLayout {

    /**
     * Each getter runs findViewById on every access, so it relies on the constructor having
     * inflated the layout first.
     */
    private val dock_bar_item_icon: ImageView get() = findViewById(R.id.dock_bar_item_icon)
    private val dock_bar_item_title: TextView get() = findViewById(R.id.dock_bar_item_title)
    private val dock_bar_item_notice_dot: ImageView get() = findViewById(R.id.dock_bar_item_notice_dot)
    private val dock_bar_item_notice_num: TextView get() = findViewById(R.id.dock_bar_item_notice_num)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.new_main_dock_bar_item_layout, this)
    }

    fun setIcon(iconId: Int) {
        dock_bar_item_icon.setImageResource(iconId)
    }

    /**
     * 设置标题
     */
    fun setTitle(titleId: Int) {
        dock_bar_item_title.setText(titleId)
    }

    /**
     * 设置状态
     */
    fun setIsSelected(isSelected: Boolean) {
        // The selected state is set on the item and also on its icon and title, so views styled by
        // selected state switch along with it.
        setSelected(isSelected)
        dock_bar_item_icon.isSelected = isSelected
        dock_bar_item_title.isSelected = isSelected
    }

    /**
     * 设置消息数量
     *      <0：表示显示小红点
     *      0：表示无消息
     *      >0：表示显示消息的数量
     */
    fun setNoticeCount(count: Int) {
        // Examples: -1 shows only the dot, 12 shows only the number text "12", and 0 hides both.
        when {
            count < 0 -> {
                dock_bar_item_notice_dot.visibility = View.VISIBLE
                dock_bar_item_notice_num.visibility = View.GONE
            }
            count > 0 -> {
                dock_bar_item_notice_dot.visibility = View.GONE
                dock_bar_item_notice_num.visibility = View.VISIBLE
                dock_bar_item_notice_num.text = count.toString()
            }
            else -> {
                dock_bar_item_notice_dot.visibility = View.GONE
                dock_bar_item_notice_num.visibility = View.GONE
            }
        }
    }
}
