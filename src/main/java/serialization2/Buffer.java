package serialization2;

public abstract class Buffer {

    public abstract void ensureCapacity(int i);

    public abstract Object peek();

    public abstract int size();

    // Default-argument bridge: when bit 0 of the mask is set, the capacity defaults to size() + 1.
    public static void ensureCapacity$default(Buffer $this, int v, int v2, Object obj) {
        // A non-null trailing argument means a super call and is always rejected before the mask
        // is read.
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: ensureCapacity");
        }
        // Other mask bits are ignored.
        if ((v2 & 1) != 0) {
            v = $this.size() + 1;
        }
        $this.ensureCapacity(v);
    }
}
