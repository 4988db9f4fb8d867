/*
 * Immutable width and height pair whose constructor takes width first; toString also prints width
 * first, so new Size(640, 480) shows as "[640x480]".
 */
package app.danmaku.engine;

public final class Size {
    private final int height;
    private final int width;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    @Override
    public String toString() {
        return "[" + this.width + "x" + this.height + "]";
    }
}
