package app.shared.core.text

import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.view.View

/**
 * Shows a comment's text with its mentions as links. A reply names the comment it answers as
 * `<@id|name>`, shown as "@name"; a tap on it hands [ClickData] (that comment's id and author) to
 * the caller.
 */
object ContentLinkifier {
    class ClickData(val id: Int, val name: String)

    private val MENTION = Regex("<@(\\d+)\\|([^>]*)>")

    fun linkify(content: String?, onClick: (ClickData) -> Unit): CharSequence {
        val text = SpannableStringBuilder()
        var last = 0
        val source = content ?: ""
        for (match in MENTION.findAll(source)) {
            text.append(source, last, match.range.first)
            val data = ClickData(match.groupValues[1].toInt(), match.groupValues[2])
            val start = text.length
            text.append("@").append(data.name)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onClick(data)
            }, start, text.length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
            last = match.range.last + 1
        }
        return text.append(source, last, source.length)
    }
}
