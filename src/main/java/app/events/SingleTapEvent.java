/*
 * Immutable event carrying a tap position as two floats; equality checks x first and stops early
 * if it differs.
 */
package app.events;

public final class SingleTapEvent {
    private final float x;
    private final float y;

    public SingleTapEvent(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SingleTapEvent)) {
            return false;
        }
        SingleTapEvent other = (SingleTapEvent) o;
        // Float.compare, unlike ==, treats NaN as equal to NaN and 0.0f as different from -0.0f,
        // which keeps it consistent with the floatToIntBits hash.
        if (Float.compare(this.x, other.x) != 0) {
            return false;
        }
        return Float.compare(this.y, other.y) == 0;
    }

    @Override
    public int hashCode() {
        // Combines the raw bits as bits(x) * 31 + bits(y); for example, x = 0f has bits 0, so the
        // hash is just y's bits.
        return Float.floatToIntBits(this.x) * 31 + Float.floatToIntBits(this.y);
    }

    @Override
    public String toString() {
        return "SingleTapEvent(x=" + this.x + ", y=" + this.y + ")";
    }
}
