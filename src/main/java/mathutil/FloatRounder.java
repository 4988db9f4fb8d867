package mathutil;

public final class FloatRounder {
    private FloatRounder() {
    }

    /** The smallest whole number not below value. */
    public static int ceil(float value) {
        return (int) Math.ceil(value);
    }
}
