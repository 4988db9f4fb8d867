/*
 * Immutable event carrying a battery percent as a float. equals uses Float.compare and hashCode
 * uses floatToIntBits, so the two agree even for NaN and signed zero.
 */
package app.events;

public final class UpdateBatteryPercentEvent {
    private final float percent;

    public UpdateBatteryPercentEvent(float percent) {
        this.percent = percent;
    }

    public final float getPercent() {
        return this.percent;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || ((other instanceof UpdateBatteryPercentEvent) && Float.compare(this.percent, ((UpdateBatteryPercentEvent) other).percent) == 0);
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(this.percent);
    }

    @Override
    public String toString() {
        return "UpdateBatteryPercentEvent(percent=" + this.percent + ")";
    }
}
