/*
 * Walks an inclusive long progression from first to last by step, counting down when step is
 * negative. last must equal first plus a whole multiple of step, because the walk stops only when
 * it lands exactly on it.
 */
package comic.chars;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

public final class LongRangeIterator extends LongIterator {

    private final long step;
    private final long end;
    private boolean hasMore;
    private long next;

    public LongRangeIterator(long first, long last, long step) {
        this.step = step;
        this.end = last;
        this.hasMore = step > 0 ? first <= last : first >= last;
        this.next = this.hasMore ? first : last;
    }

    @Override // kotlin.collections.LongIterator
    public long nextLong() {
        long j = this.next;
        // end itself is still returned once; hasMore is then cleared so that the next call throws.
        if (j == this.end) {
            if (this.hasMore) {
                this.hasMore = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = this.step + j;
        }
        return j;
    }

    public boolean hasNext() {
        return this.hasMore;
    }
}
