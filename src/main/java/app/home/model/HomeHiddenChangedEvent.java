/*
 * Immutable event value carrying one hidden flag; equals compares only that flag, so two events
 * with the same flag are equal.
 */
package app.home.model;

public final class HomeHiddenChangedEvent {
    private final boolean hidden;

    public HomeHiddenChangedEvent(boolean hidden) {
        this.hidden = hidden;
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof HomeHiddenChangedEvent)) {
            return false;
        } else {
            HomeHiddenChangedEvent event = (HomeHiddenChangedEvent)other;
            return this.hidden == event.hidden;
        }
    }

    @Override
    public int hashCode() {
        // Matches equals: events with equal flags give the same hash.
        return Boolean.hashCode(this.hidden);
    }

    @Override
    public String toString() {
        return "HomeHiddenChangedEvent(hidden=" + this.hidden + ")";
    }
}
