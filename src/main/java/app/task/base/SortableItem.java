/*
 * Orders items by an int priority, lowest first, through raw Comparable; sortIndex is stored
 * separately and plays no part in comparison.
 */
package app.task.base;

public abstract class SortableItem implements Comparable {

    private int priority;
    private int sortIndex;

    /**{@inheritDoc}*/
    @Override
    public int compareTo(Object o) {
        // The cast means comparing with an object that is not a SortableItem throws
        // ClassCastException.
        return comparePriority((SortableItem) o);
    }

    public int comparePriority(SortableItem item) {
        // A lower priority sorts first: priority 2 against 5 gives -3.
        return priority - item.priority;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
