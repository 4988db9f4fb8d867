/*
 * Arranges visible children one after another along the layout direction, left to right or right
 * to left under RTL. In wrap mode, a child that would cross the end edge starts a new line, and
 * children past maxLines aren't counted or placed. With noWrap, everything goes on one line.
 * onMeasure measures each child, then sizes the group from the furthest child right edge and the
 * bottom of the last counted child. onLayout repeats the same walk with those measured sizes to
 * position the children, so any change to the spacing or wrap rule must be made in both passes.
 * The spacing and line limit come from styled attributes read once in the constructor; the setters
 * don't request a new layout.
 */
package com.sysato.comic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.ViewCompat;

import com.sysato.comic.base.ui.R;

public class FlowLayout extends ViewGroup {

    /**
     * Vertical gap in pixels added between wrapped lines; defaults to 0 when the attribute is
     * absent.
     */
    private int lineSpacing;

    /**
     * Horizontal gap in pixels added after every placed child, the last one included.
     */
    private int itemSpacing;

    // When set, all children are placed on a single line
    private boolean noWrap;

    /**
     * Defaults to 1, so unless the attribute or setMaxLines raises it, wrap mode shows only the
     * first line.
     */
    private int maxLines;

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * AT_MOST caps the content size at the spec size, EXACTLY takes the spec size, and
     * UNSPECIFIED takes the content size.
     */
    private static int resolveMeasuredSize(int size, int mode, int measuredSize) {
        if (mode != View.MeasureSpec.AT_MOST) {
            if (mode != View.MeasureSpec.EXACTLY) {
                return measuredSize;
            }
            return size;
        }
        // Example: an AT_MOST spec of 300 with content 420 gives 300, and with content 200 gives
        // 200; an EXACTLY spec of 300 gives 300 either way.
        return Math.min(measuredSize, size);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Passing 0 for both the default style attribute and the default style resource means only
        // the XML attributes and the theme supply values.
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FlowLayout, 0, 0);
        this.lineSpacing = obtainStyledAttributes.getDimensionPixelSize(R.styleable.FlowLayout_lineSpacing, 0);
        this.itemSpacing = obtainStyledAttributes.getDimensionPixelSize(R.styleable.FlowLayout_itemSpacing, 0);
        this.noWrap = obtainStyledAttributes.getBoolean(R.styleable.FlowLayout_noWrap, false);
        this.maxLines = obtainStyledAttributes.getInteger(R.styleable.FlowLayout_maxLines, 1);
        // Recycling returns the TypedArray to the shared pool; the values read above are already
        // copied into fields.
        obtainStyledAttributes.recycle();
    }

    protected int getItemSpacing() {
        return itemSpacing;
    }

    protected int getLineSpacing() {
        return lineSpacing;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() != 0) {
            int layoutDirection = ViewCompat.getLayoutDirection(this);
            int lines = 1;
            int isRTL;
            // Layout direction 1 is ViewCompat.LAYOUT_DIRECTION_RTL.
            if (layoutDirection == 1) {
                isRTL = 1;
            } else {
                isRTL = 0;
            }
            int paddingStart;
            // Under RTL the start side is the right, so the start and end paddings swap.
            if (isRTL != 0) {
                paddingStart = getPaddingRight();
            } else {
                paddingStart = getPaddingLeft();
            }
            int paddingEnd = isRTL != 0 ? getPaddingLeft() : getPaddingRight();
            int paddingTop = getPaddingTop();
            // The limit that wrapping checks against, measured from the left edge of the group;
            // for example, a width of 300 with an end padding of 10 gives 290.
            int maxEnd = r - l - paddingEnd;
            int childStart = paddingStart;
            // paddingTop is reused below as the top of the current line, and childBottom holds the
            // bottom of the most recently placed child.
            int childBottom = paddingTop;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // 8 is View.GONE, so gone children take no space, while INVISIBLE children still
                // take up room.
                if (child.getVisibility() != 8) {
                    if (noWrap) {
                        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                        int marginStart;
                        int marginEnd;
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                            marginStart = MarginLayoutParamsCompat.getMarginStart(marginParams);
                            marginEnd = MarginLayoutParamsCompat.getMarginEnd(marginParams);
                        } else {
                            marginEnd = 0;
                            marginStart = 0;
                        }
                        int left = childStart + marginStart;
                        int right = child.getMeasuredWidth() + left;
                        // In noWrap mode every child shares the top padding as its top.
                        childBottom = child.getMeasuredHeight() + paddingTop;
                        if (isRTL != 0) {
                            // RTL places the child by subtracting its start-based edges from
                            // maxEnd; for example, maxEnd 290, childStart 10, marginStart 4 and
                            // width 50 give left 226 and right 276.
                            child.layout(maxEnd - right, paddingTop, maxEnd - childStart - marginStart, childBottom);
                        } else {
                            child.layout(left, paddingTop, right, childBottom);
                        }
                        // Moves the cursor past both margins, the child's width and itemSpacing,
                        // ready for the next child.
                        childStart += marginStart + marginEnd + child.getMeasuredWidth() + itemSpacing;
                    } else {
                        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                        int marginStart;
                        int marginEnd;
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                            marginStart = MarginLayoutParamsCompat.getMarginStart(marginParams);
                            marginEnd = MarginLayoutParamsCompat.getMarginEnd(marginParams);
                        } else {
                            marginEnd = 0;
                            marginStart = 0;
                        }
                        // Wrap to the next line when the child doesn't fit
                        if (childStart + marginStart + child.getMeasuredWidth() > maxEnd) {
                            // The new line starts lineSpacing below the bottom of the previously
                            // placed child, and the cursor goes back to the start padding.
                            paddingTop = lineSpacing + childBottom;
                            lines++;
                            childStart = paddingStart;
                        }
                        // Children on lines past maxLines aren't laid out in this pass, but lines
                        // keeps counting so every later child is skipped too.
                        if (lines <= maxLines) {
                            int left = childStart + marginStart;
                            int right = child.getMeasuredWidth() + left;
                            childBottom = child.getMeasuredHeight() + paddingTop;
                            if (isRTL != 0) {
                                child.layout(maxEnd - right, paddingTop, maxEnd - childStart - marginStart, childBottom);
                            } else {
                                child.layout(left, paddingTop, right, childBottom);
                            }
                            childStart += marginStart + marginEnd + child.getMeasuredWidth() + itemSpacing;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        // Only an UNSPECIFIED width removes the limit, which means no child ever wraps in that
        // mode.
        int maxWidth = widthMode != View.MeasureSpec.AT_MOST && widthMode != View.MeasureSpec.EXACTLY ? Integer.MAX_VALUE : widthSize;
        int paddingLeft = getPaddingLeft();
        // In this pass paddingLeft is the x cursor, paddingTop is the bottom of the last counted
        // child, and childTop is the top of the current line.
        int paddingTop = getPaddingTop();
        int availableRight = maxWidth - getPaddingRight();
        // With no visible children, width resolves from the right padding and height from the top
        // and bottom padding.
        int lines = 1;
        int maxChildRight = 0;
        int childTop = paddingTop;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != 8) {
                if (noWrap) {
                    // ViewGroup.measureChild passes the parent specs minus the group's padding,
                    // and it doesn't subtract the child's margins.
                    measureChild(child, widthMeasureSpec, heightMeasureSpec);
                    ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                    int leftMargin;
                    int rightMargin;
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        leftMargin = marginParams.leftMargin;
                        rightMargin = marginParams.rightMargin;
                    } else {
                        rightMargin = 0;
                        leftMargin = 0;
                    }
                    int childRight = paddingLeft + leftMargin + child.getMeasuredWidth();
                    paddingTop = childTop + child.getMeasuredHeight();
                    if (childRight > maxChildRight) {
                        maxChildRight = childRight;
                    }
                    paddingLeft += leftMargin + rightMargin + child.getMeasuredWidth() + itemSpacing;
                } else {
                    measureChild(child, widthMeasureSpec, heightMeasureSpec);
                    ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                    int leftMargin;
                    int rightMargin;
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        leftMargin = marginParams.leftMargin;
                        rightMargin = marginParams.rightMargin;
                    } else {
                        rightMargin = 0;
                        leftMargin = 0;
                    }
                    if (paddingLeft + leftMargin + child.getMeasuredWidth() > availableRight) {
                        paddingLeft = getPaddingLeft();
                        childTop = paddingTop + lineSpacing;
                        lines++;
                    }
                    // With maxLines 1, the wrapped third child in the example isn't counted, so
                    // maxChildRight stays 258 and the content width is 268, which EXACTLY then
                    // resolves to 300.
                    if (lines <= maxLines) {
                        int childRight = paddingLeft + leftMargin + child.getMeasuredWidth();
                        paddingTop = child.getMeasuredHeight() + childTop;
                        if (childRight > maxChildRight) {
                            maxChildRight = childRight;
                        }
                        paddingLeft += leftMargin + rightMargin + child.getMeasuredWidth() + itemSpacing;
                    }
                }
            }
        }
        // Content width is the furthest child right edge plus the right padding; content height is
        // the last counted bottom plus the bottom padding.
        setMeasuredDimension(resolveMeasuredSize(widthSize, widthMode, maxChildRight + getPaddingRight()), resolveMeasuredSize(heightSize, heightMode, paddingTop + getPaddingBottom()));
    }

    protected void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    protected void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    /**
     * Doesn't call requestLayout, so the new limit applies only at the next measure and layout
     * pass.
     */
    public void setMaxLines(int maxlines) {
        this.maxLines = maxlines;
    }
}
