/*
 * Yields chars from first toward last, moving by step per call; hasNext reports a flag that clears
 * once last itself is returned.
 */
package comic.chars

import java.util.NoSuchElementException

class CharRangeIterator(first: Char, last: Char, private val step: Int) : CharIterator() {
    private val last: Char

    private var more: Boolean
    private var next: Int

    override fun nextChar(): Char {
        val value: Int = next
        if (value == last.toInt()) {
            if (!more) throw NoSuchElementException()
            more = false
        } else {
            next += step
        }
        return value.toChar()
    }

    override fun hasNext(): Boolean {
        return more
    }

    init {
        this.last = last
        more = if (step > 0) first <= last else first >= last
        // An empty range sets next to last with more false, so calling nextChar anyway throws at
        // once.
        next = if (more) first.toInt() else last.toInt()
    }
}
