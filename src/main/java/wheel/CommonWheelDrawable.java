/*
 * Draws the Common wheel skin: a background, a tinted band over the middle visible row with lines
 * above and below it, fade overlays on the first and last rows, and thick side borders. Paints are
 * built once in the constructor from the theme colors and the style, and draw uses only the width,
 * height, row count and row height fixed at construction.
 */
package wheel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import com.sysato.comic.view.wheelview.widget.WheelView;

import ui.theme.ThemeColors;

public class CommonWheelDrawable extends WheelDrawable {

    /**
     * Each gradient fades from an opaque dark color to a fully transparent one; the last two stops
     * are equal, so the fade is complete halfway across the gradient.
     */
    private static final int[] GRADIENT_COLORS = new int[]{0xFF111111, 0x00AAAAAA, 0x00AAAAAA};

    private Paint backgroundPaint, linePaint, borderPaint, dividerPaint;

    private GradientDrawable topGradient =
            new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, GRADIENT_COLORS);
    private GradientDrawable bottomGradient =
            new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, GRADIENT_COLORS);

    private int visibleItems;
    private int itemHeight;

    public CommonWheelDrawable(int width, int height, WheelView.WheelViewStyle config, int visibleItems, int itemHeight) {
        super(width, height, config);
        this.visibleItems = visibleItems;
        this.itemHeight = itemHeight;

        initPaint();
    }

    private void initPaint() {
        backgroundPaint = new Paint();
        // A backgroundColor of -1 in the style selects the theme's light gray instead.
        backgroundPaint.setColor(config.backgroundColor == -1 ? ThemeColors.colorGrayLight : config.backgroundColor);
        dividerPaint = new Paint();
        dividerPaint.setColor(ThemeColors.colorTranslucentGray);

        linePaint = new Paint();
        linePaint.setColor(ThemeColors.colorGray);
        linePaint.setStrokeWidth(2f);

        borderPaint = new Paint();
        borderPaint.setStrokeWidth(6f);
        borderPaint.setColor(ThemeColors.colorDarkGray);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(0, 0, width, height, backgroundPaint);

        // With a row height of 0, only the background is drawn.
        if (itemHeight != 0) {
            // The middle row index is visibleItems / 2 in integer division; 5 rows of 40 px give a
            // band from 80 to 120, and an even count such as 4 puts the band on the lower of the
            // two central rows.
            canvas.drawRect(0, (visibleItems / 2) * itemHeight,
                    width, (visibleItems / 2 + 1) * itemHeight, dividerPaint);
            canvas.drawLine(0, (visibleItems / 2) * itemHeight,
                    width, (visibleItems / 2) * itemHeight, linePaint);
            canvas.drawLine(0, (visibleItems / 2 + 1) * itemHeight,
                    width, (visibleItems / 2 + 1) * itemHeight, linePaint);

            // The gradients cover exactly the top and bottom rows and are drawn after the band, so
            // they sit over it when the band touches an edge.
            topGradient.setBounds(0, 0, width, itemHeight);
            topGradient.draw(canvas);
            bottomGradient.setBounds(0, height - itemHeight, width, height);
            bottomGradient.draw(canvas);

            // Left and right edges get vertical lines with the 6 px border stroke.
            canvas.drawLine(0, 0, 0, height, borderPaint);
            canvas.drawLine(width, 0, width, height, borderPaint);
        }

    }
}
