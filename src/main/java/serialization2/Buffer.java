package serialization2;

public abstract class Buffer {

    public abstract void ensureCapacity(int capacity);

    public abstract Object peek();

    public abstract int size();

    // Default-argument bridge: when bit 0 of the mask is set, the capacity defaults to size() + 1.
    public static void ensureCapacity$default(Buffer $this, int capacity, int mask, Object handler) {
        // A non-null trailing argument means a super call and is always rejected before the mask
        // is read.
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: ensureCapacity");
        }
        // Other mask bits are ignored.
        if ((mask & 1) != 0) {
            capacity = $this.size() + 1;
        }
        $this.ensureCapacity(capacity);
    }
}
