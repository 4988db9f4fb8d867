/*
 * Exposes a BackingList as an Iterable, forwarding get, size, equals, hashCode and toString to it.
 * The iterator helper is created lazily on the first iteration.
 */
package collect;

import java.util.Iterator;
import backing.BackingList;

public class ListIterableView implements Iterable {
    private final BackingList list;
    private BackingList.BackingListIterator iteratorCache;

    public ListIterableView(BackingList list) {
        this.list = list;
    }

    @Override
    public boolean equals(Object other) {
        // The backing list decides equality against the other object, so a view can equal a bare
        // list.
        return list.equals(other);
    }

    public Object get(int index) {
        return list.get(index);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public Iterator iterator() {
        // The helper is built once and reused by every later iterator() call.
        if (iteratorCache == null) {
            iteratorCache = new BackingList.BackingListIterator(list, false);
        }
        return ((Iterable) iteratorCache).iterator();
    }

    public int size() {
        return list.size;
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
