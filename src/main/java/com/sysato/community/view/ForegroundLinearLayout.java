/*
 * A LinearLayout that draws a foreground drawable over itself and its children through a
 * ForegroundHelper. Foreground getters and setters, drawable state changes, layout and size
 * changes and touches are all passed to the helper, and draw paints the foreground after the
 * normal content. The helper is a field initializer, so it is still null while the superclass
 * constructor runs and may call these overrides; that is why most of them check for null first.
 */
package com.sysato.community.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.Objects;


public class ForegroundLinearLayout extends LinearLayout {


    public final ForegroundHelper foregroundHelper = new ForegroundHelper(this);

    public ForegroundLinearLayout(Context context) {
        this(context, null);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Field initializers have run by this point, so the helper is set.
        Objects.requireNonNull(foregroundHelper);
    }

    @Override
    public final void drawableStateChanged() {
        // Keeps the foreground in step with the view's pressed and focused states once the
        // superclass has updated its own drawables.
        super.drawableStateChanged();
        if (foregroundHelper != null) {
            foregroundHelper.updateDrawableState();
        }
    }

    @Override
    public Drawable getForeground() {
        return foregroundHelper.getForegroundDrawable();
    }

    @Override
    public int getForegroundGravity() {
        // Gravity.FILL is the answer when this is called before the helper exists, as during
        // construction.
        return foregroundHelper != null ? foregroundHelper.getGravity() : Gravity.FILL;
    }

    @Override
    public final void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foregroundHelper != null) {
            if (foregroundHelper.getForegroundDrawable() != null) {
                foregroundHelper.getForegroundDrawable().jumpToCurrentState();
            }
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (foregroundHelper != null) {
            Objects.requireNonNull(foregroundHelper);
            // Only a changed layout marks the foreground for new bounds here; onSizeChanged marks
            // it separately.
            if (changed) {
                foregroundHelper.markNeedsLayout();
            }
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (foregroundHelper != null) {
            foregroundHelper.markNeedsLayout();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final boolean onTouchEvent(MotionEvent event) {
        if (foregroundHelper != null) {
            foregroundHelper.updateHotspot(event);
        }
        // The helper sees every touch first, but the returned result still comes from
        // LinearLayout.
        return super.onTouchEvent(event);
    }

    @Override
    public void setForeground(Drawable drawable) {
        if (foregroundHelper != null) {
            foregroundHelper.setForegroundDrawable(drawable);
        }
    }

    @Override
    public void setForegroundGravity(int foregroundGravity) {
        if (foregroundHelper != null) {
            foregroundHelper.setGravity(foregroundGravity);
        }
    }

    /**
     * 判断drawable是否是前景图片
     */
    @Override
    public final boolean verifyDrawable(Drawable who) {
        // Claiming the foreground as this view's drawable lets it invalidate the view when it
        // animates or changes state.
        return super.verifyDrawable(who) || (foregroundHelper != null && who == foregroundHelper.getForegroundDrawable());
    }

    /**
     * 继承视图绘制方法
     *
     * @param canvas the Canvas to which the View is rendered.
     */
    @Override
    public final void draw(Canvas canvas) {
        // Drawing after super.draw puts the foreground on top of the background and the children.
        super.draw(canvas);
        if (foregroundHelper != null) {
            foregroundHelper.drawForeground(canvas);
        }
    }

}
