// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite, its helpers under the package names its screens import):
// the rounded layout's corner geometry: the radii of the mask and of the stroke inside it, the layer and stroke rects.
package widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

public class RoundCornerHelper {
    public Context context;
    public View view;
    public float[] radii;
    public float[] strokeRadii;
    public Paint paint;
    public RectF layerRect;
    public RectF strokeRect;
    public Path cornerPath;
    public Path maskPath;
    public PorterDuffXfermode xfermode;
    public int strokeColor;
    public float topLeftRadius;
    public float topRightRadius;
    public float bottomLeftRadius;
    public float bottomRightRadius;
    public float strokeWidth;
    public int width;
    public int height;

    /** Corner pairs in Path order: top left, top right, bottom right, bottom left; the stroke's sit half a stroke inside. */
    public void refreshRadii() {
        float[] corners = {topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius};
        for (int i = 0; i < 4; i++) {
            radii[2 * i] = radii[2 * i + 1] = corners[i];
            strokeRadii[2 * i] = strokeRadii[2 * i + 1] = Math.max(0f, corners[i] - strokeWidth / 2f);
        }
    }

    public void updateSize(int w, int h) {
        width = w;
        height = h;
        layerRect.set(0f, 0f, w, h);
        float inset = strokeWidth / 2f;
        strokeRect.set(inset, inset, w - inset, h - inset);
    }
}
