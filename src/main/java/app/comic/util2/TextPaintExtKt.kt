/*
 * Line height in pixels: descent minus the negative ascent, plus leading.
 */
package app.comic.util2

import android.text.TextPaint

val TextPaint.textLineHeight: Float
    get() = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading
