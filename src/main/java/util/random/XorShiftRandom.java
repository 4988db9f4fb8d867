/*
 * Replaces Random's generator with a two-long xorshift state advanced by nextLong. Every other
 * output method takes its bits from nextLong. setSeed spreads one 64-bit seed over both state
 * words through mix64, mapping a seed of 0 to Long.MIN_VALUE first.
 */
package util.random;

import java.util.Random;

public class XorShiftRandom extends Random {

    private long s0, s1;

    public XorShiftRandom() {
        setSeed(new Random().nextLong());
    }

    private static final long mix64(long z) {
        z = (z ^ (z >>> 33)) * 0xff51afd7ed558ccdL;
        z = (z ^ (z >>> 33)) * 0xc4ceb9fe1a85ec53L;
        return z ^ (z >>> 33);
    }

    public long nextLongBounded(long n) {
        if (n <= 0) throw new IllegalArgumentException("n must be positive");
        for (;;) {
            // Shifting down to 63 non-negative bits and rejecting draws where bits - v + (n - 1)
            // overflows keeps every residue equally likely. Each attempt is accepted with
            // probability of at least one half.
            final long bits = nextLong() >>> 1;
            final long v = bits % n;
            if (bits - v + (n - 1) >= 0) return v;
        }
    }

    public void setState(final long seed0, final long seed1) {
        s0 = seed0;
        s1 = seed1;
    }

    @Override
    protected final int next(final int bits) {
        return (int) (nextLong() & ((1L << bits) - 1));
    }

    @Override
    public boolean nextBoolean() {
        return (nextLong() & 1) != 0;
    }

    @Override
    public void nextBytes(final byte[] bytes) {
        int i = bytes.length;
        while (i != 0) {
            int n = i < 8 ? i : 8;
            // Bytes are filled from the end, low byte first: a 10-byte array takes indices 9 down
            // to 2 from one long and 1 down to 0 from the next.
            for (long bits = nextLong(); n-- != 0; bits >>= 8)
                bytes[--i] = (byte) bits;
        }
    }

    @Override
    public double nextDouble() {
        return (nextLong() >>> 11) * 0x1.0p-53;
    }

    @Override
    public float nextFloat() {
        return (float) ((nextLong() >>> 40) * 0x1.0p-24);
    }

    @Override
    public int nextInt() {
        return (int) nextLong();
    }

    @Override
    public long nextLong() {
        long s1 = this.s0;
        final long s0 = this.s1;
        this.s0 = s0;
        s1 = s1 ^ (s1 << 23); // a
        this.s1 = (s1 ^ s0 ^ (s1 >>> 17) ^ (s0 >>> 26)); // b, c
        return this.s1 + s0;
    }

    @Override
    public void setSeed(long seed) {
        final long initialState = mix64(seed == 0 ? Long.MIN_VALUE : seed);
        setState(initialState, mix64(initialState));
    }

    @Override
    public int nextInt(int bound) {
        return (int) nextLongBounded(bound);
    }

}
