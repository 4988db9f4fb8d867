/*
 * Immutable value holding one int, timeMin. Equality and hash both rest on that value alone, so
 * two instances with the same minutes compare equal and hash alike.
 */
package app.events;

public final class FictionReadAloudTimer {
    private final int timeMin;

    public FictionReadAloudTimer(int timeMin) {
        this.timeMin = timeMin;
    }

    public final int getTimeMin() {
        return timeMin;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FictionReadAloudTimer)) {
            return false;
        }
        FictionReadAloudTimer fictionReadAloudTimer = (FictionReadAloudTimer) o;
        return this.timeMin == fictionReadAloudTimer.timeMin;
    }

    @Override
    public int hashCode() {
        // The hash is the minute count itself; for example, 15 hashes to 15.
        return this.timeMin;
    }

    @Override
    public String toString() {
        return "FictionReadAloudTimer(timeMin=" + this.timeMin + ')';
    }
}
