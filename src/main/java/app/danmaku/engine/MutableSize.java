/*
 * Holds a width and height that can be changed after construction through its setters; no getters
 * are declared.
 */
package app.danmaku.engine;

public final class MutableSize {
    private int width;
    private int height;

    public MutableSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setWidth(int width) {
        this.width = width;
    }
}
