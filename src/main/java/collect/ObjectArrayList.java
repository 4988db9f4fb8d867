/*
 * Array-backed object list that is written by index and grows when an index falls past the end.
 */
package collect;

public class ObjectArrayList {

    private Object[] elements;
    private int count = 0;

    public ObjectArrayList() {
        this(64);
    }

    /**
     * Every old slot is copied, so minimumCapacity must be at least the current length.
     */
    private void grow(int minimumCapacity) {
        Object[] temp = elements;
        elements = new Object[minimumCapacity];
        System.arraycopy(temp, 0, elements, 0, temp.length);
    }

    public Object get(int index) {
        return elements[index];
    }

    public int size() {
        // Reports the array capacity, which counts slots that were never set.
        return elements.length;
    }

    public void set(int index, Object value) {
        if (index >= elements.length) {
            // Growth doubles the index: with 64 slots, set(100) grows the array to 200.
            grow(index*2);
        }
        // count tracks one past the most recently set index, not one past the highest.
        count = index + 1;
        elements[index] = value;
    }

    public ObjectArrayList(int capacity) {
        elements = new Object[capacity];
    }

}
