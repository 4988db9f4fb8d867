package app.home.model;

/**
 * Immutable value event; equality and hash depend only on the scrolling flag.
 */
public final class HomeListScrollChangedEvent {
    private final boolean scrolling;

    public HomeListScrollChangedEvent(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public final boolean isScrolling() {
        return this.scrolling;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof HomeListScrollChangedEvent)) {
            return false;
        } else {
            HomeListScrollChangedEvent event = (HomeListScrollChangedEvent)other;
            return this.scrolling == event.scrolling;
        }
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(this.scrolling);
    }

    @Override
    public String toString() {
        return "HomeListScrollStateChangedEvent(scrolling=" + this.scrolling + ")";
    }
}
