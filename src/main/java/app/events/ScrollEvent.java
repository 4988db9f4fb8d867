/*
 * Immutable event carrying one int type. equals compares only type and hashCode returns it
 * directly, so two events with the same type behave as the same key.
 */
package app.events;

public final class ScrollEvent {
    private final int type;

    public ScrollEvent(int type) {
        this.type = type;
    }

    public final int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScrollEvent)) {
            return false;
        }
        ScrollEvent other = (ScrollEvent) o;
        return this.type == other.type;
    }

    @Override
    public int hashCode() {
        return this.type;
    }

    @Override
    public String toString() {
        return "ScrollEvent(type=" + this.type + ")";
    }
}
