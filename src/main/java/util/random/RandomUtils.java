/*
 * Holds one shared XorShiftRandom and rounds an int up to a power of two, so 5 becomes 8.
 */
package util.random;

import java.util.Random;

public abstract class RandomUtils {

    public static Random random = new XorShiftRandom();

    public static int roundUpToPowerOfTwo(int x) {
        if (x == 0)
            return 1;
        x--;
        x |= x >> 1;
        x |= x >> 2;
        x |= x >> 4;
        x |= x >> 8;
        x |= x >> 16;
        return x+1;
    }
}
