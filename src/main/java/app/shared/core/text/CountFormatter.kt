package app.shared.core.text

import java.util.Locale

/**
 * A count as ShowFun shows it: as is below a thousand, else in thousands (K), millions (M) or
 * billions (B) with one decimal, e.g. 1530 as "1.5K".
 */
object CountFormatter {
    fun format(count: Long): String = when {
        count < 1_000 -> count.toString()
        count < 1_000_000 -> short(count / 1_000.0, "K")
        count < 1_000_000_000 -> short(count / 1_000_000.0, "M")
        else -> short(count / 1_000_000_000.0, "B")
    }

    private fun short(value: Double, unit: String): String =
        String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10).removeSuffix(".0") + unit
}
