/*
 * A TextView that shows at most a set number of lines and, when its text runs longer, draws an
 * arrow icon in padding it reserves and switches between the clamped and the full height on each
 * tap. onMeasure first measures with unlimited lines to learn the full height, then clamps the
 * lines while collapsed and records the clamped height. expand and collapse animate the layout
 * height between those two recorded values through ExpandAnimation. The animating flag is shared
 * state: while it is set, onMeasure passes straight to the superclass so the animated height is
 * not reset, and setText always returns the view to the collapsed state.
 */
package com.mitavio.testsuite.adinspector.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.appcompat.widget.AppCompatTextView;

import com.mitavio.testsuite.R;

import widget.DensityUtil;

/**
 * 可展开与收起的 TextView
 */
public class AiExpandTextView extends AppCompatTextView implements View.OnClickListener {

    /**
     * Line limit applied while collapsed; text with this many lines or fewer is not expandable.
     * The constructor overwrites this with the attribute value, which also defaults to 8.
     */
    public int maxCollapsedLines = 8;
    /**
     * Measured height of the view while lines are clamped; it is recorded only in measure passes
     * where collapsed is true and is the end height used when collapsing.
     */
    public int expandedHeight;
    /**
     * Height of all text lines plus compound top and bottom padding, taken from the unclamped
     * measure pass; it is the end height used when expanding.
     */
    public int collapsedHeight;
    public boolean collapsed = true;
    /**
     * Set for the length of an expand or collapse animation so onMeasure leaves the animated
     * height alone.
     */
    public boolean animating = false;
    /**
     * Recomputed on every non-animating measure pass; when false, taps are ignored and no arrow is
     * drawn.
     */
    public boolean expandable = true;
    public int animDuration;
    /**
     * Alpha the view jumps to when an animation starts; it then rises linearly to 1 over the
     * animation.
     */
    public float animAlphaStart;

    public int arrowWidth = 0;
    public Drawable expandDrawable;
    public Drawable collapseDrawable;
    /**
     * In onDraw, 0 places the arrow at the end edge, 1 at the start edge and 2 centred; any other
     * value is treated like 0.
     */
    public int arrowAlign = 0;
    /**
     * 0 puts the arrow to the right of the text; any other value puts it below the text.
     */
    public int arrowPosition = 0;
    public int arrowPadding = 0;
    /**
     * Guards the one-time padding increase in onMeasure so repeated measure passes do not keep
     * enlarging the space reserved for the arrow.
     */
    public boolean paddingApplied = false;

    public interface ExpandStateChangeListener {
    }

    public AiExpandTextView(Context context) {
        this(context, null);
    }

    public AiExpandTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AiExpandTextView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);

        // Unset attributes fall back to the defaults given below: 8 lines, 300 ms, alpha 0.7 and 2
        // dp of arrow padding.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.adts_ExpandTextView, defStyle, 0);

        maxCollapsedLines = a.getInt(
                R.styleable.adts_ExpandTextView_adts_maxCollapsedLines, 8);
        animDuration = a.getInt(
                R.styleable.adts_ExpandTextView_adts_animDuration, 300);
        animAlphaStart = a.getFloat(
                R.styleable.adts_ExpandTextView_adts_animAlphaStart, 0.7f);

        expandDrawable = a.getDrawable(R.styleable.adts_ExpandTextView_adts_expandDrawable);
        collapseDrawable = a.getDrawable(R.styleable.adts_ExpandTextView_adts_collapseDrawable);

        arrowAlign = a.getInteger(R.styleable.adts_ExpandTextView_adts_arrowAlign, 0);
        arrowPosition = a.getInteger(R.styleable.adts_ExpandTextView_adts_arrowPosition, 0);
        arrowPadding = (int) a.getDimension(
                R.styleable.adts_ExpandTextView_adts_arrowPadding, DensityUtil.dpToPx(context, 2.0F));

        // Recycled only after every value has been read; the TypedArray must not be used
        // afterwards.
        a.recycle();

        // Without an attribute, built-in drawables are loaded with the current theme so onMeasure
        // and onDraw always have both drawables.
        if (null == expandDrawable) {
            expandDrawable = getContext().getResources()
                    .getDrawable(R.drawable.adts_ai_expand, getContext().getTheme());
        }

        if (null == collapseDrawable) {
            collapseDrawable = getContext().getResources()
                    .getDrawable(R.drawable.adts_ai_collapse, getContext().getTheme());
        }

        // The whole view acts as the toggle, handled by onClick.
        setClickable(true);
        setOnClickListener(this);
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public void setOnExpandStateChangeListener(ExpandStateChangeListener expandStateChangeListener) {
    }

    @Override
    public final void setText(CharSequence text, BufferType type) {
        // Any new text starts collapsed; the next measure pass then decides whether it is long
        // enough to be expandable.
        setCollapsed(true);
        super.setText(text, type);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // During an animation the layout height is driven frame by frame by ExpandAnimation, so
        // the reset below would undo it; a GONE view needs no line analysis.
        if (getVisibility() == GONE || animating) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Height and line limit are reset so the first measure pass lays out every line and
        // getLineCount counts the full text.
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setMaxLines(Integer.MAX_VALUE);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Short text keeps wrap-content height with all lines shown and never gets arrow padding.
        if (getLineCount() <= maxCollapsedLines) {
            expandable = false;
            return;
        }

        expandable = true;

        // getLineTop of the line count gives the bottom of the last line; for example 12 lines of
        // 20 px plus 8 px top and bottom compound padding give 240 + 16 = 256.
        int h = getLayout().getLineTop(getLineCount());
        collapsedHeight = h + getCompoundPaddingTop() + getCompoundPaddingBottom();

        if (collapsed) {
            setMaxLines(maxCollapsedLines);
        }

        // Only the expand drawable's size is used to reserve space, so the collapse drawable is
        // drawn in that same space.
        arrowWidth = expandDrawable.getIntrinsicWidth();

        if (!paddingApplied) {
            // The reserved space goes on the right for position 0 and at the bottom otherwise;
            // onDraw places the arrow inside it.
            if (arrowPosition == 0) {  // Arrow at right end of text
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + arrowWidth + arrowPadding, getPaddingBottom());
            } else {  // position:1  -- Arrow at bottom end of text
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + expandDrawable.getIntrinsicHeight() + arrowPadding);
            }
            paddingApplied = true;
        }

        // Measured again so the clamped line count and the added padding are reflected in the
        // final size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Recording only while collapsed keeps this value at the clamped height, which collapse
        // later animates back to.
        if (collapsed) {
            expandedHeight = getMeasuredHeight();
        }
    }

    /**
     * Marks the view expanded and sets its height to collapsedHeight, the full text height, either
     * at once or through an ExpandAnimation from the current height.
     */
    public final void expand(boolean withAnimation) {
        collapsed = false;

        Bitmap bitmap = Bitmap.createBitmap(collapseDrawable.getIntrinsicWidth(), collapseDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        collapseDrawable.setBounds(0, 0, collapseDrawable.getIntrinsicWidth(), collapseDrawable.getIntrinsicHeight());
        collapseDrawable.draw(canvas);

        ImageSpan expandSpan = new ImageSpan(expandDrawable);
        ImageSpan collapseSpan = new ImageSpan(getContext(), bitmap);
        SpannableString spannableString = new SpannableString("icon");
        spannableString.setSpan(collapsed ? expandSpan : collapseSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (!withAnimation) {
            // Without animation the height is set directly and also applied as the maximum height.
            setMaxHeight(getLayoutParams().height = collapsedHeight);
            return;
        }

        // Must be set before the animation starts so measure passes during it keep the animated
        // height.
        animating = true;
        // collapsed is already false here, so this picks collapsedHeight as the end height.
        Animation animation = collapsed ? new ExpandAnimation(this, getHeight(), expandedHeight)
                : new ExpandAnimation(this, getHeight(), collapsedHeight);

        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setAlpha(animAlphaStart);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the finished animation and dropping the flag lets onMeasure manage the
                // height again on the next pass.
                clearAnimation();
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Any animation still running from an earlier tap is cancelled so two height animations
        // never run at once.
        clearAnimation();
        startAnimation(animation);
    }

    /**
     * Counterpart of expand: marks the view collapsed and sets its height back to expandedHeight,
     * the height recorded while lines were clamped.
     */
    public final void collapse(boolean withAnimation) {
        collapsed = true;

        Bitmap bitmap = Bitmap.createBitmap(collapseDrawable.getIntrinsicWidth(), collapseDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        collapseDrawable.setBounds(0, 0, collapseDrawable.getIntrinsicWidth(), collapseDrawable.getIntrinsicHeight());
        collapseDrawable.draw(canvas);

        ImageSpan expandSpan = new ImageSpan(expandDrawable);
        ImageSpan collapseSpan = new ImageSpan(getContext(), bitmap);
        SpannableString spannableString = new SpannableString("icon");
        spannableString.setSpan(collapsed ? expandSpan : collapseSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (!withAnimation) {
            setMaxHeight(getLayoutParams().height = expandedHeight);
            return;
        }

        animating = true;
        // collapsed is true here, so the end height is expandedHeight.
        Animation animation = collapsed ? new ExpandAnimation(this, getHeight(), expandedHeight)
                : new ExpandAnimation(this, getHeight(), collapsedHeight);

        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setAlpha(animAlphaStart);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        clearAnimation();
        startAnimation(animation);
    }

    /**
     * Height animation that linearly moves the target view's layout height and this text view's
     * maximum height between two values, fading alpha toward 1 as it goes.
     */
    public final class ExpandAnimation extends Animation {
        public final int startHeight;
        public final int endHeight;
        public final View targetView;

        public ExpandAnimation(View targetView, int startHeight, int endHeight) {
            this.targetView = targetView;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animDuration);
        }

        @Override
        public final void applyTransformation(float interpolatedTime, Transformation transformation) {
            int newHeight;
            // Linear step: from 200 to 480 at interpolatedTime 0.5 gives 200 + 280 × 0.5 = 340.
            newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            targetView.getLayoutParams().height = newHeight;
            // Calls the enclosing text view's setMaxHeight, so the text is held to the current
            // animated height.
            setMaxHeight(newHeight);
            // Skipped when the start alpha is exactly 1; otherwise a start of 0.7 at time 0.5
            // gives 0.7 + 0.3 × 0.5 = 0.85.
            if (Float.compare(animAlphaStart, 1.0f) != 0) {
                setAlpha(animAlphaStart + (1 - animAlphaStart) * interpolatedTime);
            }
        }

        @Override
        public final void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public final boolean willChangeBounds() {
            return true;
        }
    }

    @Override
    public final void onClick(View view) {
        // Taps on text that fits within maxCollapsedLines do nothing.
        if (!expandable) return;
        if (collapsed) {
            expand(true);
        } else {
            collapse(true);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arrow is drawn over the text after normal drawing, and only for expandable text.
        if (!expandable) return;
        int x, y;
        if (arrowPosition == 0) {  // Arrow at right end of text
            // Starts inside the reserved right padding: width 500, original right padding 10,
            // arrow 24 and arrowPadding 6 give total right padding 40 and x = 500 - 40 + 6 = 466.
            x = getWidth() - getTotalPaddingRight() + arrowPadding;
            switch (arrowAlign) {
                case 1:  // start
                    y = getTotalPaddingTop();
                    break;
                case 2:  // centre
                    y = (getHeight() - expandDrawable.getIntrinsicHeight()) / 2;
                    break;
                case 0:  // end (default)
                default:
                    y = getHeight() - getTotalPaddingBottom() - expandDrawable.getIntrinsicHeight();
                    break;
            }
        } else {  // position:1  -- Arrow at bottom end of text
            // Starts arrowPadding below the text area, inside the bottom padding added in
            // onMeasure.
            y = getHeight() - getTotalPaddingBottom() + arrowPadding;
            switch (arrowAlign) {
                case 1:  // left
                    x = getTotalPaddingLeft();
                    break;
                case 2:  // centre
                    x = (getWidth() - expandDrawable.getIntrinsicWidth()) / 2;
                    break;
                case 0:  // end (default)
                default:
                    x = getWidth() - getTotalPaddingRight() - expandDrawable.getIntrinsicWidth();
                    break;
            }
        }

        // Moves the origin to the arrow's top-left corner so the drawable can use bounds starting
        // at zero.
        canvas.translate(x, y);
        Drawable drawable = null;
        // Collapsed text shows the expand arrow and expanded text shows the collapse arrow.
        if (collapsed) {
            expandDrawable.setBounds(0, 0, expandDrawable.getIntrinsicWidth(), expandDrawable.getIntrinsicHeight());
            drawable = expandDrawable;
        } else {
            collapseDrawable.setBounds(0, 0, collapseDrawable.getIntrinsicWidth(), collapseDrawable.getIntrinsicHeight());
            drawable = collapseDrawable;
        }

        drawable.draw(canvas);
    }
}
