/*
 * Mutable holder pairing a type id with a selected color value; both fields start at 0 until
 * assigned.
 */
package event;

public class HomeResultPageSelectedColorEvent {
    public int typeId;
    public int color;//选中的颜色值

    @Override
    public String toString() {
        return "HomeResultPageSelectedColorEvent{" +
                "typeId=" + typeId +
                ", color=" + color +
                '}';
    }
}
