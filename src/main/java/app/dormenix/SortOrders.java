/*
 * Holds a fixed order-id table; the getter returns that same shared array.
 */
package app.dormenix;

public abstract class SortOrders {

    private static final int[]orderIds = new int[]{
            1, 3,
            2,4
    };

    public static final int[] getOrderIds(){
        return orderIds;
    }
}
