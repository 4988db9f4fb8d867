/*
 * Draws a circular progress indicator: a full ring, a number label at its center, and an arc that
 * starts at 12 o'clock and sweeps in proportion to the drawable level, which runs from 0 to 10000.
 * Callers set the label with setLabel and the vertical extent with the int setBounds overload.
 * Level changes arrive through Drawable.setLevel, which calls onLevelChange and triggers a redraw.
 * Colors, stroke width, radius and text size are read from resources in the constructor. The
 * horizontal center is half the screen width, not the center of the drawable's bounds.
 */
package com.sysato.comic.view;


import com.sysato.comic.comic.R;
import com.blankj.utilcode.util.ScreenUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CircleProgressDrawable extends Drawable {

    private String text;

    private int height;

    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, so the ring, the arc and the text are all drawn with
     * smoothed edges.
     */
    private final Paint circlePaint = new Paint(1);

    private final Paint arcPaint = new Paint(1);

    private final Paint textPaint = new Paint(1);

    private final Path arcPath = new Path();

    /**
     * Set only through onLevelChange; at the starting value of 0 the arc sweeps zero degrees, so
     * only the ring and the label show.
     */
    private int level = 0;

    private final Rect arcBounds = new Rect();

    private final Rect textBounds = new Rect();

    private int radius;

    /**
     * Captured once from the screen width, so the drawing stays centered on the screen even if the
     * drawable is placed off-center or the screen later rotates.
     */
    private int width;

    public CircleProgressDrawable(Context context) {
        radius = (int) context.getResources().getDimension(R.dimen.circle_progress_radius);
        circlePaint.setColor(context.getResources().getColor(R.color.circle_progress_circle));
        circlePaint.setStrokeWidth(context.getResources().getDimension(R.dimen.circle_progress_stroke_width));
        Paint.Style style = Paint.Style.STROKE;
        circlePaint.setStyle(style);
        arcPaint.setColor(context.getResources().getColor(R.color.circle_progress_arc));
        arcPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.circle_progress_stroke_width));
        arcPaint.setStyle(style);
        textPaint.setTextSize(context.getResources().getDimension(com.sysato.comic.base.ui.R.dimen.progress_text_size));
        textPaint.setColor(context.getResources().getColor(com.bravovio.comic.base.res.R.color.progress_text_color));
        textPaint.setTextAlign(Paint.Align.LEFT);
        width = ScreenUtils.getScreenWidth();
    }

    /**
     * Must be called before the first draw with a level of 10000 or less, because draw calls
     * text.length() and text starts out null.
     */
    public void setLabel(int label) {
        this.text = String.valueOf(label);
        invalidateSelf();
    }

    /**
     * This overloads Drawable.setBounds rather than overriding it: it stores only the height used
     * for the vertical center, and it doesn't request a redraw.
     */
    public void setBounds(int height) {
        this.height = height;
    }

    @Override
    public void draw(Canvas canvas) {
        // Level runs from 0 to 10000; the arc covers level * 360 / 10000 degrees
        if (level <= 10000) {
            Paint paint = textPaint;
            String text = this.text;
            paint.getTextBounds(text, 0, text.length(), textBounds);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Baseline example: height 200 gives centerY 100; with font top -30, font bottom 8 and
            // text bottom 6, offset is -2, (offset + top) >> 1 is -16, and -16 - (-30) is 14, so
            // the baseline is 100 - 3 + 14 = 111.
            float offset = textBounds.bottom - fontMetrics.bottom;
            float top = fontMetrics.top;
            int stringWidth = (int) textPaint.measureText(this.text);
            int centerX = width >> 1;
            int centerY = height >> 1;
            int baseLine = centerY - (textBounds.bottom >> 1) + (int) (((int) (offset + top) >> 1) - top);
            canvas.drawCircle(centerX, centerY, this.radius, circlePaint);
            // Starting the text half its measured width left of centerX centers the label
            // horizontally, since the paint uses left alignment.
            canvas.drawText(this.text, centerX - (stringWidth >> 1), baseLine, textPaint);
            // Without this reset, each draw would add another arc to the same path and earlier
            // sweeps would stay visible.
            arcPath.reset();
            Rect bounds = this.arcBounds;
            int radius = this.radius;
            // Builds a square of side 2 * radius around the center; for example, center (540, 100)
            // and radius 40 give left 500, right 580, top 60 and bottom 140.
            bounds.right = (bounds.left = centerX - radius) + (radius << 1);
            bounds.bottom = (bounds.top = centerY - radius) + (radius << 1);
            RectF rectF = new RectF(this.arcBounds);
            // A start angle of -90 degrees is 12 o'clock, and 0.036 is 360 / 10000, so level 2500
            // sweeps 90 degrees and level 10000 sweeps the full circle.
            arcPath.addArc(rectF, -90.0F, level * 0.036F);
            canvas.drawPath(arcPath, arcPaint);
        } else {
            // Levels above 10000 draw nothing: no ring, no label and no arc.
            arcPath.close();
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Returning true tells Drawable.setLevel that the appearance changed; invalidateSelf
        // schedules the redraw.
        this.level = level;
        invalidateSelf();
        return true;
    }

    @Override
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, which is needed because the ring and arc leave
        // transparent pixels around them.
        return -3;
    }

    /**
     * Alpha and color filters are ignored, so the colors set in the constructor are the only ones
     * ever used.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
