/*
 * Draws a set of points as filled yellow circles over whatever the view itself draws. setPoints
 * stores the array and requests a redraw, and the draw override paints each point after the normal
 * drawing.
 */
package com.sysato.tv.phonepaysdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class PointsOverlayView extends View {

    private Paint paint;
    /**
     * Package-private and stored as given, not copied; null means nothing extra is drawn.
     */
    PointF[] points;

    public PointsOverlayView(Context context) {
        super(context);
        initPaint();
    }

    public PointsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PointsOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    // 初始化画笔
    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPoints(PointF[] points) {
        this.points = points;
        // Without invalidate the new points would appear only on the next redraw.
        invalidate();
    }

    // 绘制点
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (points != null) {
            for (PointF point : points) {
                // Each point is used as is in this view's canvas coordinates; the radius 10 is in
                // pixels, not dp.
                canvas.drawCircle(point.x, point.y, 10, paint);
            }
        }
    }
}
