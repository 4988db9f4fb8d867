package dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sysato.comic.video.R

/**
 * A dialog body with an icon on top, the given content under it and a close button at the bottom.
 */
class IconDialogView(context: Context) : LinearLayout(context) {
    private val icon = ImageView(context)
    private val content = LinearLayout(context)
    private val closeButton = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setBackgroundColor(Color.WHITE)
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(icon)
        addView(content)
        closeButton.setText(R.string.dialog_close)
        closeButton.setTextColor(Color.DKGRAY)
        closeButton.setPadding(padding, padding, padding, 0)
        addView(closeButton)
    }

    fun setIconResource(resId: Int) {
        icon.setImageResource(resId)
    }

    fun setContentView(view: View) {
        content.removeAllViews()
        content.addView(view)
    }

    /** The close button carries the tag for its listener to read. */
    fun setCloseButton(tag: Int, listener: OnClickListener) {
        closeButton.tag = tag
        closeButton.setOnClickListener(listener)
    }
}
