/*
 * Base for list items that orders them by ascending priority through compareTo; the sort key is
 * stored and exposed but plays no part in the comparison.
 */
package app.comic.detail;

public abstract class SortableItem implements Comparable {

    private int sortKey;
    private int priority;

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int comparePriority(SortableItem info) {
        // For example, priority 2 against 5 returns -3, so the first item sorts earlier.
        return priority - info.priority;
    }

    @Override
    public int compareTo(Object object) {
        return comparePriority((SortableItem) object);
    }
}
