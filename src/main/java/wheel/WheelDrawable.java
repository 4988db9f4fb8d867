/*
 * Base wheel background drawable that fills its fixed width and height with one color, and holds
 * those sizes and the style for the skin subclasses.
 */
package wheel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.sysato.comic.view.wheelview.widget.WheelView;

public class WheelDrawable extends Drawable {

    protected int width, height;

    protected WheelView.WheelViewStyle config;

    private Paint paint;

    public WheelDrawable(int width, int height, WheelView.WheelViewStyle config) {
        this.width = width;
        this.height = height;
        this.config = config;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        // A backgroundColor of -1 means none was set in the style, giving white.
        paint.setColor(config.backgroundColor == -1 ? Color.WHITE : config.backgroundColor);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(0, 0, width, height, paint);
    }

    /**
     * Alpha and color filters are ignored, so drawing always uses the paints as configured.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
