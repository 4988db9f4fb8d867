/*
 * Mutable holder for one float, 0.0 until setValue is called.
 */
package app.config2;

public class FloatValue {
    private float value;
    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
