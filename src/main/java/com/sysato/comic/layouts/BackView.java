/*
 * A title bar view with a back icon and back text at the left, an options icon with options text
 * at the right, a centred title, and a head line image along the bottom edge. The init hooks read
 * paddings, inflate and find the children, take the display width as the view width and allocate
 * the rectangles; all of this must happen before the first measure, which reads those fields.
 * onMeasure measures every child once, derives the view height, and fills each rectangle. onLayout
 * then places each child at its stored rectangle, and later measure passes reuse the cached sizes.
 */
package com.sysato.comic.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;

public class BackView extends BaseCustomView {
    private TextView backTextView;
    private TextView optionsTextView;
    private TextView titleView;
    private ImageView backView;
    private ImageView headLineView;
    private ImageView optionsView;

    /**
     * Sizes captured once in onMeasure and reused on every later pass to measure children at exact
     * sizes.
     */
    private int backViewWidth;
    private int backViewHeight;
    private int optionsViewWidth;
    private int optionsViewHeight;
    private int headLineWidth;
    private int headLineHeight;
    private int titleWidth;
    private int titleHeight;
    private int optionsTextWidth;
    private int optionsTextHeight;
    private int backTextWidth;
    private int backTextHeight;

    /**
     * Child bounds in this view's coordinates, filled by the layout helpers and only read in
     * onLayout.
     */
    private Rect backViewRect;
    private Rect optionsViewRect;
    private Rect headLineRect;
    private Rect titleRect;
    private Rect optionsTextRect;
    private Rect backTextRect;

    /**
     * Pixel values from dimension resources; the cast truncates any fraction.
     */
    private int paddingLeft;
    private int paddingTop;
    private int detailLinePaddingTop;
    private int sharePaddingRight;


    public BackView(Context context) {
        this(context, null);
    }

    public BackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void measureBackView() {
        // UNSPECIFIED specs let the icon report its natural size, which is then cached as its
        // fixed size.
        backView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        backViewWidth = backView.getMeasuredWidth();
        backViewHeight = backView.getMeasuredHeight();
    }

    private void measureBackText() {
        backTextView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        backTextWidth = backTextView.getMeasuredWidth();
        backTextHeight = backTextView.getMeasuredHeight();
    }

    private void measureOptionsView() {
        optionsView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        optionsViewWidth = optionsView.getMeasuredWidth();
        optionsViewHeight = optionsView.getMeasuredHeight();

    }

    private void measureHeadLine() {
        // Spans the full view width; the height comes from the drawable, so headLineView needs a
        // drawable from the layout, otherwise getDrawable() returns null and this throws.
        headLineWidth = viewWidth;
        headLineHeight = headLineView.getDrawable().getIntrinsicHeight();
    }

    private void measureTitle() {
        // Title width is what remains after twelve times paddingLeft, both icon widths and the
        // right padding; e.g. 1080 - 120 - 60 - 60 - 20 = 820 for paddingLeft 10, 60 px icons and
        // sharePaddingRight 20. The measure call below supplies only the height, and the natural
        // width is discarded.
        titleWidth = viewWidth - (paddingLeft * 6 * 2) - backViewWidth - optionsViewWidth - sharePaddingRight;
        titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        titleHeight = titleView.getMeasuredHeight();
    }

    private void measureOptionsText() {
        optionsTextView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        optionsTextWidth = optionsTextView.getMeasuredWidth();
        optionsTextHeight = optionsTextView.getMeasuredHeight();
    }
    private void layoutBackViewRect() {
        // The back icon is pinned at the padding offsets from the top-left corner instead of being
        // centred vertically like the text elements.
        backViewRect.left = paddingLeft;
        backViewRect.right = backViewRect.left + backViewWidth;
        backViewRect.top = paddingTop;
        backViewRect.bottom = backViewRect.top + backViewHeight;
    }

    private void layoutBackTextRect() {
        backTextRect.left = paddingLeft;
        backTextRect.right = backTextRect.left + backTextWidth;
        // Centres the back text in the band above the head line; e.g. (150 - 40 - 10) / 2 = 50 for
        // a 150 px view, 40 px text and a 10 px head line.
        backTextRect.top = (viewHeight - backTextHeight - headLineHeight) / 2;
        backTextRect.bottom = backTextRect.top + backTextHeight;
    }

    private void layoutOptionsViewRect() {
        // Right-aligned, inset by sharePaddingRight, and centred in the band above the head line.
        optionsViewRect.right = viewWidth - sharePaddingRight;
        optionsViewRect.left = optionsViewRect.right - optionsViewWidth;
        optionsViewRect.top =  (viewHeight - optionsViewHeight - headLineHeight) / 2;
        optionsViewRect.bottom = optionsViewRect.top + optionsViewHeight;
    }

    private void layoutHeadLineRect() {
        headLineRect.left = 0;
        headLineRect.right = headLineWidth;
        // Pinned to the bottom edge, so the head line occupies the last headLineHeight pixels.
        headLineRect.bottom = viewHeight;
        headLineRect.top = headLineRect.bottom - headLineHeight;
    }

    private void layoutTitleRect() {
        // Centres the title horizontally; >> 1 halves, e.g. (1080 - 820) >> 1 = 130, giving
        // 130..950.
        titleRect.left = (viewWidth -  titleWidth) >> 1;
        titleRect.right = titleRect.left + titleWidth;
        titleRect.top = (viewHeight - headLineHeight - titleHeight) >> 1;
        titleRect.bottom = titleRect.top + titleHeight;
    }

    public final void layoutOptionsTextRect() {
        // Reads optionsViewRect.left, so it must run after layoutOptionsViewRect; it centres on
        // the full viewHeight, without excluding the head line.
        optionsTextRect.right = optionsViewRect.left;
        optionsTextRect.left = optionsTextRect.right - optionsTextWidth;
        optionsTextRect.top = (viewHeight - optionsTextHeight) >> 1;
        optionsTextRect.bottom = optionsTextRect.top + optionsTextHeight;
    }

    @Override
    public void initDimens(Context context) {
        Resources  resources = context.getResources();
        paddingLeft = (int) resources.getDimension(R.dimen.back_padding_left);
        paddingTop = (int) resources.getDimension(R.dimen.back_padding_top);
        detailLinePaddingTop = (int) resources.getDimension(R.dimen.detail_line_padding_top);
        sharePaddingRight = (int) resources.getDimension(R.dimen.detail_share_padding_right);

    }

    @Override
    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_back_view, this);
        backView = (ImageView) findViewById(R.id.back_view);
        backTextView = (TextView) findViewById(R.id.back_text_view);
        optionsView = (ImageView) findViewById(R.id.options_view);
        headLineView = (ImageView) findViewById(R.id.head_line_view);
        titleView = (TextView) findViewById(R.id.title_view);
        optionsTextView = (TextView) findViewById(R.id.options_text_view);
        // A TextView scrolls a marquee only while it is selected or focused, so selecting it lets
        // the title scroll when its layout sets marquee ellipsizing.
        titleView.setSelected(true);
    }

    @Override
    public void initSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // The view width is the full display width, and onMeasure ignores the width offered by the
        // parent.
        viewWidth = outMetrics.widthPixels;
    }

    @Override
    public void initRects(Context context) {
        // These must exist before the first onMeasure, whose layout helpers write into them.
        backViewRect = new Rect();
        backTextRect = new Rect();
        optionsViewRect = new Rect();
        headLineRect = new Rect();
        titleRect = new Rect();
        optionsTextRect = new Rect();
    }

    public final TextView getBackTextView() {
        return backTextView;
    }

    public final ImageView getBackView() {
        return backView;
    }

    public final TextView getOptionsTextView() {
        return optionsTextView;
    }

    public final ImageView getOptionsView() {
        return optionsView;
    }

    public final TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Ignores the bounds passed in and uses the rectangles computed during the first measure.
        backView.layout(backViewRect.left, backViewRect.top, backViewRect.right, backViewRect.bottom);
        backTextView.layout(backTextRect.left, backTextRect.top, backTextRect.right, backTextRect.bottom);
        optionsView.layout(optionsViewRect.left, optionsViewRect.top, optionsViewRect.right, optionsViewRect.bottom);
        headLineView.layout(headLineRect.left, headLineRect.top, headLineRect.right, headLineRect.bottom);
        titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
        this.optionsTextView.layout(optionsTextRect.left, optionsTextRect.top, optionsTextRect.right, optionsTextRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes are zero only before the first full pass, so sizes and rectangles are
        // computed once; text or icons changed later keep the first-measured bounds.
        if (viewWidth == 0 || this.viewHeight == 0) {
            measureBackView();
            measureBackText();
            measureOptionsView();
            measureHeadLine();
            // Height stacks the two top paddings, the back icon and the head line, e.g. 10 + 20 +
            // 60 + 4 = 94; it has to be set before the text rectangles that centre on it.
            this.viewHeight = detailLinePaddingTop + paddingTop + backViewHeight + headLineHeight;
            // The title needs both icon widths, which is why it is measured after the icons.
            measureTitle();
            measureOptionsText();
            layoutBackViewRect();
            layoutBackTextRect();
            layoutOptionsViewRect();
            layoutHeadLineRect();
            layoutTitleRect();
            layoutOptionsTextRect();
        }
        // Each child is measured again at its cached size on every pass so the layout calls below
        // match the measured sizes.
        measureView(backView, backViewWidth, backViewHeight);
        measureView(backTextView, backTextWidth, backTextHeight);
        measureView(optionsView, optionsViewWidth, optionsViewHeight);
        measureView(headLineView, headLineWidth, headLineHeight);
        measureView(titleView, titleWidth, titleHeight);
        measureView(optionsTextView, optionsTextWidth, optionsTextHeight);
        // Reports the display width and the derived height, whatever specs the parent offered.
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
