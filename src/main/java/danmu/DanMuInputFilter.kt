package danmu

import android.text.InputFilter
import android.text.Spanned

/** The danmu field's filter: an insertion that is only a line break (the Enter key) is dropped. */
object DanMuInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        return if (source.toString() == "\n") "" else null
    }
}
