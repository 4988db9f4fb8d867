/*
 * Relative layout that rounds its corners and can draw an outline, keeping all drawing state in a
 * RoundCornerHelper it owns. The constructor wires the helper to this view, allocates its arrays,
 * paint and paths, and fills the four corner radii from XML. onSizeChanged passes the size on, and
 * draw renders the children into an offscreen layer, clears the area outside the rounded
 * rectangle, then strokes the outline on top. Setters change helper fields and invalidate, leaving
 * recalculation to the next draw, except stroke width, which recalculates at once.
 */
package com.mitavio.testsuite.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.mitavio.testsuite.R;

import widget.RoundCornerHelper;

public class RoundRelativeLayout extends RelativeLayout {

    public final RoundCornerHelper cornerHelper = new RoundCornerHelper();

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup with no background is normally flagged to skip draw(), which would bypass
        // the rounding below; a transparent background keeps the overridden draw running.
        if (this.getBackground() == null) {
            this.setBackgroundColor(Color.parseColor("#00000000"));
        }

        cornerHelper.context = context;
        cornerHelper.view = this;
        cornerHelper.radii = new float[8];
        cornerHelper.strokeRadii = new float[8];
        cornerHelper.paint = new Paint();
        cornerHelper.layerRect = new RectF();
        cornerHelper.strokeRect = new RectF();
        cornerHelper.cornerPath = new Path();
        cornerHelper.maskPath = new Path();
        // Matches the mask built in draw. From Android M on, the region outside the corners is
        // painted with DST_OUT, which removes what lies under it. Older versions paint the rounded
        // shape itself with DST_IN, which keeps only what lies under it.
        cornerHelper.xfermode = new PorterDuffXfermode(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PorterDuff.Mode.DST_OUT : PorterDuff.Mode.DST_IN);
        cornerHelper.strokeColor = Color.WHITE;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.adts_RoundCorner);
        if (ta != null) {
            // Radii fall back from specific to general: each side defaults to rRadius, and each
            // corner defaults to its top or bottom side radius when that is positive, else to its
            // left or right one. Setting only rRadius=8 and rTopRadius=12 gives top corners 12 and
            // bottom corners 8; setting only rLeftRadius=6 gives both left corners 6 and both
            // right corners 0.
            float radius = ta.getDimension(R.styleable.adts_RoundCorner_adts_rRadius, 0);
            float leftRadius = ta.getDimension(R.styleable.adts_RoundCorner_adts_rLeftRadius, radius);
            float rightRadius = ta.getDimension(R.styleable.adts_RoundCorner_adts_rRightRadius, radius);
            float topRadius = ta.getDimension(R.styleable.adts_RoundCorner_adts_rTopRadius, radius);
            float bottomRadius = ta.getDimension(R.styleable.adts_RoundCorner_adts_rBottomRadius, radius);
            cornerHelper.topLeftRadius = ta.getDimension(R.styleable.adts_RoundCorner_adts_rTopLeftRadius, topRadius > 0 ? topRadius : leftRadius);
            cornerHelper.topRightRadius = ta.getDimension(R.styleable.adts_RoundCorner_adts_rTopRightRadius, topRadius > 0 ? topRadius : rightRadius);
            cornerHelper.bottomLeftRadius = ta.getDimension(R.styleable.adts_RoundCorner_adts_rBottomLeftRadius, bottomRadius > 0 ? bottomRadius : leftRadius);
            cornerHelper.bottomRightRadius = ta.getDimension(R.styleable.adts_RoundCorner_adts_rBottomRightRadius, bottomRadius > 0 ? bottomRadius : rightRadius);
            ta.recycle();
            cornerHelper.refreshRadii();
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // draw reads the helper's width and height, so this call must follow every size change.
        cornerHelper.updateSize(w, h);
    }

    @Override
    public final void draw(Canvas canvas) {
        RoundCornerHelper helper = cornerHelper;
        // Children are drawn into an offscreen layer so the clearing pass below affects only this
        // view's pixels, not what the parent drew underneath.
        canvas.saveLayer(helper.layerRect, null, Canvas.ALL_SAVE_FLAG);
        float strokeWidth = helper.strokeWidth;
        if (strokeWidth > 0.0F) {
            // shrink the content so the stroke fits inside the bounds
            float width = helper.width;
            float doubleStroke = strokeWidth * 2.0F;
            float height = helper.height;
            // Scaling about the centre leaves a margin of one stroke width on each side; a 100 x
            // 50 view with a 5 px stroke is scaled by 0.9 x 0.8.
            canvas.scale((width - doubleStroke) / width, (height - doubleStroke) / height, width / 2.0F, height / 2.0F);
        }
        super.draw(canvas);
        // Runs on every frame, which is how the corner setters take effect, since they only store
        // a value and invalidate.
        helper.refreshRadii();
        helper.paint.reset();
        helper.cornerPath.reset();
        helper.paint.setAntiAlias(true);
        helper.paint.setStyle(Paint.Style.FILL);
        helper.paint.setXfermode(helper.xfermode);
        helper.cornerPath.addRoundRect(helper.layerRect, helper.radii, Path.Direction.CCW);
        // clear everything outside the rounded corners
        Path clipPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            helper.maskPath.reset();
            helper.maskPath.addRect(helper.layerRect, Path.Direction.CCW);
            // Leaves only the four corner areas outside the rounded rectangle, which DST_OUT then
            // erases.
            helper.maskPath.op(helper.cornerPath, Path.Op.DIFFERENCE);
            clipPath = helper.maskPath;
        } else {
            clipPath = helper.cornerPath;
        }
        canvas.drawPath(clipPath, helper.paint);
        // The transfer mode is cleared before the layer is restored, so the stroke pass below
        // paints normally.
        helper.paint.setXfermode(null);
        canvas.restore();
        // Drawn after restore, the outline lies outside the layer and is not erased by the corner
        // mask; it uses strokeRect and strokeRadii rather than the layer geometry.
        if (helper.strokeWidth > 0.0F) {
            helper.paint.setStyle(Paint.Style.STROKE);
            helper.paint.setStrokeWidth(helper.strokeWidth);
            helper.paint.setColor(helper.strokeColor);
            helper.cornerPath.reset();
            helper.cornerPath.addRoundRect(helper.strokeRect, helper.strokeRadii, Path.Direction.CCW);
            canvas.drawPath(helper.cornerPath, helper.paint);
        }
    }

    public void setRadiusTopLeft(float topLeftRadius) {
        RoundCornerHelper helper = cornerHelper;
        // Each corner setter does nothing when the helper has no context, which the constructor
        // sets; otherwise it stores the value and asks for a redraw.
        if (helper.context != null) {
            helper.topLeftRadius = topLeftRadius;
            View view = helper.view;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void setRadiusTopRight(float topRightRadius) {
        RoundCornerHelper helper = cornerHelper;
        if (helper.context != null) {
            helper.topRightRadius = topRightRadius;
            View view = helper.view;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void setRadiusBottomLeft(float bottomLeftRadius) {
        RoundCornerHelper helper = cornerHelper;
        if (helper.context != null) {
            helper.bottomLeftRadius = bottomLeftRadius;
            View view = helper.view;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void setRadiusBottomRight(float bottomRightRadius) {
        RoundCornerHelper helper = cornerHelper;
        if (helper.context != null) {
            helper.bottomRightRadius = bottomRightRadius;
            View view = helper.view;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void setStrokeWidth(float strokeWidth) {
        RoundCornerHelper helper = cornerHelper;
        // Unlike the corner setters, a stroke change re-runs refreshRadii and updateSize with the
        // stored size before invalidating, so the helper recomputes with the new width before the
        // redraw.
        if (helper.context != null) {
            helper.strokeWidth = strokeWidth;
            if (helper.view != null) {
                helper.refreshRadii();
                helper.updateSize(helper.width, helper.height);
                helper.view.invalidate();
            }
        }
    }

    /**
     * Applies even without a context, unlike the other setters; the color is read only by the
     * stroke pass in draw.
     */
    public void setStrokeColor(int strokeColor) {
        RoundCornerHelper helper = cornerHelper;
        helper.strokeColor = strokeColor;
        View view = helper.view;
        if (view != null) {
            view.invalidate();
        }
    }

    public void setRadiusTop(float topRadius) {
        RoundCornerHelper helper = cornerHelper;
        if (helper.context != null) {
            helper.topLeftRadius = topRadius;
            helper.topRightRadius = topRadius;
            View view = helper.view;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void setRadiusBottom(float bottomRadius) {
        RoundCornerHelper helper = cornerHelper;
        if (helper.context != null) {
            helper.bottomLeftRadius = bottomRadius;
            helper.bottomRightRadius = bottomRadius;
            View view = helper.view;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void setRadiusLeft(float left) {
        RoundCornerHelper helper = cornerHelper;
        if (helper.context != null) {
            helper.topLeftRadius = left;
            helper.bottomLeftRadius = left;
            View view = helper.view;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void setRadiusRight(float right) {
        RoundCornerHelper helper = cornerHelper;
        if (helper.context != null) {
            helper.topRightRadius = right;
            helper.bottomRightRadius = right;
            View view = helper.view;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /**
     * Sets all four corners alike, replacing any per-side or per-corner values taken from XML.
     */
    public void setRadius(float radius) {
        RoundCornerHelper helper = cornerHelper;
        if (helper.context != null) {
            helper.topLeftRadius = radius;
            helper.topRightRadius = radius;
            helper.bottomLeftRadius = radius;
            helper.bottomRightRadius = radius;
            View view = helper.view;
            if (view != null) {
                view.invalidate();
            }
        }
    }

}
