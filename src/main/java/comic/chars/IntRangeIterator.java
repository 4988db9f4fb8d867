/*
 * Walks an inclusive integer progression from first to last by step, counting down when step is
 * negative. last must equal first plus a whole multiple of step, because the walk stops only when
 * it lands exactly on it.
 */
package comic.chars;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {

    private final int step;
    private final int end;
    private boolean hasMore;
    private int next;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        this.hasMore = step > 0 ? first <= last : first >= last;
        this.next = this.hasMore ? first : last;
    }

    @Override // kotlin.collections.IntIterator
    public int nextInt() {
        int i = this.next;
        // end itself is still returned once; hasMore is then cleared so that the next call throws.
        if (i == this.end) {
            if (this.hasMore) {
                this.hasMore = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = this.step + i;
        }
        return i;
    }

    public boolean hasNext() {
        return this.hasMore;
    }
}
