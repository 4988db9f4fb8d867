/*
 * An EditText that embeds images and manga titles as markup codes, each covered by an image span,
 * so the view shows a picture while the text keeps the code. insertImage and insertTitle build the
 * code, render a bitmap, and fit it to getContentMaxWidth through getSmallBitmap. They then insert
 * it at the cursor, or append it when the cursor is outside the text.
 */
package com.sysato.community.layout.sendpost

import android.content.Context
import android.graphics.Bitmap
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.widget.EditText
import androidx.core.graphics.drawable.toBitmap
import com.sysato.comic.community.R
import postimage.BitmapDrawableWrapper
import postimage.TextImageBuilder
import postimage.TitleImageSpan

class SendPostEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : EditText(context, attrs) {

    /**
     * A bitmap wider than the content is scaled down and keeps its aspect ratio; for example,
     * 2000x1000 with maxWidth 1000 becomes 1000x500. A narrower bitmap is drawn through
     * BitmapDrawableWrapper into a maxWidth-wide bitmap of the same height when showLeftDraw is
     * set, and is returned unchanged otherwise.
     */
    private fun getSmallBitmap(bitmap: Bitmap, showLeftDraw: Boolean = false): Bitmap {
        val maxWidth = getContentMaxWidth()
        "getSmallBitmap maxWidth:$maxWidth"
        if (bitmap.width > maxWidth) {
            val result = Bitmap.createScaledBitmap(
                bitmap,
                maxWidth,
                (bitmap.height.toFloat() / bitmap.width * maxWidth).toInt(),
                false
            )
            return result
        } else if (showLeftDraw) {
            return BitmapDrawableWrapper(
                bitmap,
                maxWidth
            ).toBitmap(maxWidth, bitmap.height)
        }
        return bitmap
    }

    fun insertImage(path: String, bitmap: Bitmap, isChecked: Boolean = true) {
        "path:$path"

        val code = "@m$" + "<img_" + "<img " +
                "src" + "=\"" + path +
                "\">" + "_img>" + "@m$"

        val spanString = SpannableString(code)
        val smallBitmap = getSmallBitmap(bitmap, true)
        val dIcon = ImageSpan(context, smallBitmap, ImageSpan.ALIGN_BASELINE)
        // The exclusive span covers the whole code, so it displays as one image. Text typed at
        // either edge stays outside the span.
        spanString.setSpan(dIcon, 0, code.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Whether the text before the cursor already allows the image to start on its own line
        val result: Boolean = let {
            val s = text.toString()
            val start = it.selectionStart
            if (start == 0) {
                true
            } else if (s.length < 5) {
                false
            } else {
                s.substring(0, start).endsWith("\n")
            }
        }
        "result:$result"
        if (!result) {
            // This newline goes at the cursor, so the image starts on its own line.
            if (selectionStart < 0 || selectionStart >= length()) {
                editableText.append("\n")
            } else {
                editableText.insert(selectionStart, "\n")
            }
        }


        // If there is no cursor, or it sits at the end, the span is appended; otherwise it is
        // inserted at the cursor.
        if (selectionStart < 0 || selectionStart >= length()) {
            editableText.append(spanString)
        } else {
            editableText.insert(selectionStart, spanString)
        }

        // This newline goes at the end of the whole text, not directly after the inserted image.
        if (isChecked) {
            editableText.append("\n")
        }
        requestFocus()
    }

    fun insertTitle(name: String, id: Int) {
        // The code carries both the name and the id, but the rendered bitmap shows only the name,
        // centred, at size 14 and no wider than the content.
        val code = "@m$" + "<cartoon_" + "{" + ":manga-title" + "[" + name +
                "]" + ":id" + "[" + id +
                "]" + "}" + "_cartoon>" + "@m$"

        val spanString = SpannableString(code)

        val bitmap = TextImageBuilder(context).let {
            it.setText(name)
            it.setTextSize(14.0f)
            it.setTextColor(resources.getColor(R.color.colorRes3))
            it.setAlignment(Layout.Alignment.ALIGN_CENTER)

            it.setMaxWidth(getContentMaxWidth())
            it.toBitmap()
        }

        // With showLeftDraw false, a title narrower than the content keeps its own width.
        val smallBitmap = getSmallBitmap(bitmap, false)
        val iconSpan = TitleImageSpan(context, smallBitmap)
        spanString.setSpan(iconSpan, 0, code.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        if (selectionStart < 0 || selectionStart >= length()) {
            editableText.append(spanString)
        } else {
            editableText.insert(selectionStart, spanString)
        }
        requestFocus()
    }

    /**
     * Width inside the horizontal padding, minus two pixels; for example, width 1080 with 32
     * padding on each side gives 1014.
     */
    fun getContentMaxWidth(): Int = width - paddingLeft - paddingRight - 2

}
