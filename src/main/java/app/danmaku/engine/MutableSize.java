package app.danmaku.engine;

/**
 * Width and height can change after creation, unlike Size.
 */
public final class MutableSize {
    private int width;
    private int height;

    public MutableSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void setHeight(int i) {
        this.height = i;
    }

    public final void setWidth(int i) {
        this.width = i;
    }
}
