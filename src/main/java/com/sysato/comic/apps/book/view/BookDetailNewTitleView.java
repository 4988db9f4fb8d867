/*
 * Draws a one-line title row: a TextView at the top left, sized to its own content, plus optional
 * image pieces (a lead box, a unit image, digit images, a tail and a suffix) right-aligned against
 * the view's edge. Sizes and rectangles are worked out once in onMeasure and cached in fields, and
 * onLayout only places each child into its cached rect. Measuring and laying out run in a fixed
 * order because later steps read earlier results. Each image piece is guarded by a null check on
 * its view or rect, and the digit loops by digitCount.
 */
package com.sysato.comic.apps.book.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.layouts.BaseItemLayout;

public class BookDetailNewTitleView extends BaseItemLayout {

    private TextView titleView;

    private int textWidth;
    private int textHeight;
    /**
     * Title bounds in this view's own coordinates, pinned to the top-left corner and sized to the
     * title's measured size.
     */
    private Rect textRect;

    private int horizontalMargin;
    /**
     * Spacing unit inside the lead box: the unit image is inset by twice this value, and the lead
     * width adds four times it.
     */
    private int itemPadding;
    private int rightMargin;
    private int verticalPadding;

    private ImageView leadView;
    private ImageView unitView;
    private ImageView tailView;
    private ImageView suffixView;
    private ImageView[] digitViews;
    private int leadWidth;
    private int unitWidth;
    private int tailWidth;
    private int suffixWidth;
    private int[] digitWidths;
    private int leadHeight;
    private int unitHeight;
    private int tailHeight;
    private int suffixHeight;
    private int digitHeight;
    private Rect leadRect;
    private Rect unitRect;
    private Rect tailRect;
    private Rect suffixRect;
    private Rect[] digitRects;
    /**
     * Number of digit images measured and laid out; digitViews, digitWidths and digitRects must
     * each hold at least this many entries, with index 0 the rightmost digit.
     */
    private int digitCount;

    /**
     * Indexed by decimal value, so DIGIT_DRAWABLES[3] is the image for the digit three.
     */
    private static final int[] DIGIT_DRAWABLES = new int[]{R.drawable.detail_zero,
            R.drawable.detail_one, R.drawable.detail_two, R.drawable.detail_three, R.drawable.detail_four,
            R.drawable.detail_five, R.drawable.detail_six, R.drawable.detail_seven, R.drawable.detail_eight,
            R.drawable.detail_nine};

    public BookDetailNewTitleView(Context context) {
        super(context);
    }

    public BookDetailNewTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initDimens(Context context) {
        Resources res = context.getResources();
        verticalPadding = (int) res.getDimension(R.dimen.padding_middle);
        horizontalMargin = (int) res.getDimension(R.dimen.padding_xxx_large);
        rightMargin = (int) res.getDimension(R.dimen.padding_middle);
        itemPadding = (int) res.getDimension(R.dimen.detail_episode_item_pay_padding);
    }

    @Override
    public void inflateViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_detail_book_new_title_view, this);
        titleView = (TextView) findViewById(R.id.book_detail_new_title_view);
    }

    @Override
    public void initScreen(Context context) {

    }

    @Override
    public void initRects(Context context) {
        textRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Geometry is computed only on a pass that finds a zero size; later passes reuse the
        // cached viewWidth, sizes and rects and do not read the incoming specs.
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            measureView(titleView);
            textWidth = titleView.getMeasuredWidth();
            textHeight = titleView.getMeasuredHeight();

            // Order matters: measureDigits copies tailHeight, and measureLead sums the digit
            // widths and reads tailWidth and unitHeight.
            measureTail();
            measureUnit();
            measureDigits();
            measureLead();
            measureSuffix();

            // The row is exactly as tall as the title text, and the image pieces are centered
            // against this height.
            viewHeight = textHeight;

            textRect.left = 0;
            textRect.right = textRect.left + textWidth;
            textRect.top = 0;
            textRect.bottom = textHeight;

            // Lead must come first because unit and tail read leadRect, and tail must come before
            // digits because digit 0 is placed against tailRect.left.
            layoutLead();
            layoutUnit();
            layoutTail();
            layoutDigits();
            layoutSuffix();
        }
        // Runs on every pass, so each child gets an exact spec from the cached sizes even when the
        // geometry block above is skipped.
        measureExact(titleView, textWidth, textHeight);
        if (leadView != null) {
            measureExact(leadView, leadWidth, leadHeight);
        }
        if (unitView != null) {
            measureExact(unitView, unitWidth, unitHeight);
        }
        if (digitViews != null) {
            for (int i = 0, size = digitViews.length; i < size; ++i) {
                measureExact(digitViews[i], digitWidths[i], digitHeight);
            }
        }
        if (tailView != null) {
            measureExact(tailView, tailWidth, tailHeight);
        }
        if (suffixView != null) {
            measureExact(suffixView, suffixWidth, suffixHeight);
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutView(titleView, textRect);
        if (leadView != null) {
            layoutView(leadView, leadRect);
        }
        if (digitViews != null) {
            // The parent bounds l, t, r and b are not read; every child goes into the rect cached
            // during measure.
            for (int i = digitViews.length - 1; i >= 0; --i) {
                layoutView(digitViews[i], digitRects[i]);
            }
        }
        if (tailView != null) {
            layoutView(tailView, tailRect);
        }
        if (unitView != null) {
            layoutView(unitView, unitRect);
        }
        if (suffixView != null) {
            layoutView(suffixView, suffixRect);
        }
    }

    public void setNewTitle(String title) {
        titleView.setText(title);
    }

    private void measureTail() {
        if (tailView != null) {
            Drawable tail = tailView.getDrawable();
            if (tail != null) {
                tailWidth = tail.getIntrinsicWidth();
                tailHeight = tail.getIntrinsicHeight();
            }
        }
    }

    private void measureDigits() {
        if (digitCount > 0) {
            for (int i = 0; i < digitCount; ++i) {
                // Only the widths come from the drawables; every digit shares one height, taken
                // from the tail image.
                digitWidths[i] = digitViews[i].getDrawable().getIntrinsicWidth();
            }
            digitHeight = tailHeight;
        }
    }

    private void measureUnit() {
        if (unitView != null) {
            unitWidth = unitView.getDrawable().getIntrinsicWidth();
            unitHeight = unitView.getDrawable().getIntrinsicHeight();
        }
    }

    private void measureLead() {
        int w = 0;
        for (int i = 0; i < digitCount; ++i) {
            w += digitWidths[i];
        }
        // Shifting left by 2 multiplies by 4: with itemPadding 4, digits 10 and 12 wide and a tail
        // 8 wide, the lead is 16 + 22 + 8 + 8 = 54 pixels wide. The height adds twice
        // verticalPadding to the unit height, so unit 20 and padding 6 give 32.
        leadWidth = (itemPadding << 2) + w + tailWidth + tailWidth;
        leadHeight = unitHeight + (verticalPadding << 1);
    }

    private void measureSuffix() {
        if (suffixView != null) {
            Drawable suffix = suffixView.getDrawable();
            suffixWidth = suffix.getIntrinsicWidth();
            suffixHeight = suffix.getIntrinsicHeight();
        }
    }

    private void layoutLead() {
        if (leadRect != null) {
            // Right-aligned horizontalMargin in from the view's edge: with viewWidth 720, margin
            // 40 and leadWidth 54, the box spans 626 to 680.
            leadRect.right = viewWidth - horizontalMargin;
            leadRect.left = leadRect.right - leadWidth;
            // The right shift halves the spare height to center the box: viewHeight 40 and
            // leadHeight 32 give top 4 and bottom 36.
            leadRect.top = ((viewHeight - leadHeight) >> 1);
            leadRect.bottom = leadRect.top + leadHeight;
        }
    }

    private void layoutUnit() {
        if (unitRect != null) {
            // Requires layoutLead to have run. The unit sits twice itemPadding in from the lead
            // box's left edge and is centered on the row, not on the lead box.
            unitRect.left = leadRect.left + (itemPadding << 1);

            unitRect.right = unitRect.left + unitWidth;
            unitRect.top = ((viewHeight - unitHeight) >> 1);
            unitRect.bottom = unitRect.top + unitHeight;
        }
    }

    private void layoutTail() {
        if (tailRect != null) {
            tailRect.right = viewWidth - rightMargin;
            tailRect.left = tailRect.right - tailWidth;
            // Centered within the lead box's height rather than the row's, and the digits copy
            // this top so they line up with the tail.
            tailRect.top = leadRect.top + ((leadHeight - tailHeight) >> 1);
            tailRect.bottom = tailRect.top + tailHeight;
        }
    }

    private void layoutDigits() {
        for (int i = 0; i < digitCount; ++i) {
            // Digit 0 abuts the tail, and each later digit abuts the left edge of the one before,
            // so the digits run right to left.
            if (i == 0) {
                digitRects[i].right = tailRect.left;
            } else {
                digitRects[i].right = digitRects[i - 1].left;
            }
            digitRects[i].left = digitRects[i].right - digitWidths[i];
            digitRects[i].top = tailRect.top;
            digitRects[i].bottom = digitRects[i].top + digitHeight;
        }
    }

    private void layoutSuffix() {
        if (suffixView != null) {
            suffixRect.right = viewWidth - rightMargin;
            suffixRect.left = suffixRect.right - suffixWidth;
            // Centered on the row height and right-aligned at the same rightMargin as the tail.
            suffixRect.top = (viewHeight - suffixHeight) >> 1;
            suffixRect.bottom = suffixRect.top + suffixHeight;
        }
    }
}
