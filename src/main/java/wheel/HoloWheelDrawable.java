/*
 * Draws the Holo wheel skin: a background and two horizontal lines framing the middle visible row,
 * with colors and stroke width taken from the style unless set to -1.
 */
package wheel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sysato.comic.view.wheelview.widget.WheelView;

import ui.theme.ThemeColors;

public class HoloWheelDrawable extends WheelDrawable {

    private Paint backgroundPaint, linePaint;
    private int visibleItems;
    private int itemHeight;

    public HoloWheelDrawable(int width, int height, WheelView.WheelViewStyle config, int visibleItems, int itemHeight) {
        super(width, height, config);
        this.visibleItems = visibleItems;
        this.itemHeight = itemHeight;

        initPaint();
    }

    private void initPaint() {
        backgroundPaint = new Paint();
        // Each style value of -1 falls back to a default: white background, 3 px stroke and the
        // theme's sky blue.
        backgroundPaint.setColor(config.backgroundColor == -1 ? Color.WHITE : config.backgroundColor);
        linePaint = new Paint();
        linePaint.setStrokeWidth(config.holoBorderWidth == -1 ? 3f : config.holoBorderWidth);
        linePaint.setColor(config.holoBorderColor == -1 ? ThemeColors.colorSkyBlue : config.holoBorderColor);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(0, 0, width, height, backgroundPaint);

        // Rows of height 0 skip the lines; otherwise they sit at (visibleItems / 2) * itemHeight
        // and one row lower, so 3 rows of 50 px give lines at 50 and 100.
        if (itemHeight != 0) {
            canvas.drawLine(0, (visibleItems / 2) * itemHeight,
                    width, (visibleItems / 2) * itemHeight, linePaint);
            canvas.drawLine(0, (visibleItems / 2 + 1) * itemHeight,
                    width, (visibleItems / 2 + 1) * itemHeight, linePaint);
        }

    }
}
