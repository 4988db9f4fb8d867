/*
 * Draws a comic cover as four layered children inflated from comic_cover_view: a cover image
 * filling the whole view, an icon and title centred together as one column, and a badge in the
 * bottom-right corner. onMeasure works out one Rect per child from the offered size and the
 * children's natural sizes, and onLayout places each child in its Rect. initRects must run before
 * onMeasure, which writes into those Rects. onMeasure must run before onLayout, which only reads
 * them.
 */
package app.comic.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.comic.R;
import view.BaseCompoundView;

public class ComicCoverView extends BaseCompoundView {
    /**
     * viewRect is the slot for coverView, iconRect for iconView and textRect for titleView.
     */
    private Rect viewRect;// view占用的空间
    private Rect iconRect;// view占用的空间
    private Rect textRect;// view占用的空间
    private int viewWidth;
    private int viewHeight;
    /**
     * Loaded once when the view is built. Only its intrinsic width and height are read here, to
     * size badgeRect.
     */
    private Drawable badgeDrawable = getResources().getDrawable(
            R.drawable.a);

    private int iconWidth;
    private int iconHeight;
    private int textWidth;
    private int textHeight;
    private int badgeWidth;
    private int badgeHeight;

    private Rect badgeRect;

    public ImageView badgeView;

    public SimpleDraweeView coverView;

    public ImageView iconView;

    public TextView titleView;

    public ComicCoverView(Context context) {
        this(context, null);
    }

    public ComicCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initSpacing(Context context) {

    }

    @Override
    public void initRects(Context context) {
        viewRect = new Rect();
        iconRect = new Rect();
        textRect = new Rect();
        badgeRect = new Rect();
    }

    @Override
    public void initSizes(Context context) {

    }

    @Override
    public void initViews(Context context) {
        // Passing this as the root attaches the layout's children directly to this view, so the
        // findViewById lookups below must come after it.
        inflate(context, R.layout.comic_cover_view, this);
        badgeView = (ImageView) findViewById(R.id.o);
        coverView = (SimpleDraweeView) findViewById(R.id.u);
        iconView = (ImageView) findViewById(R.id.s);
        titleView = (TextView) findViewById(R.id.t);
    }

    /**
     * The bounds arguments are ignored. Each child goes into the Rect computed by the last
     * onMeasure, in the same paint order as listed.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChild(coverView, viewRect);
        layoutChild(iconView, iconRect);
        layoutChild(titleView, textRect);
        layoutChild(badgeView, badgeRect);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);
        // All sizes and Rects are recomputed only when the offered size differs from the last one.
        // Otherwise the cached values from the previous pass are reused.
        if (measuredWidth != w || measuredHeight != h) {
            measuredWidth = w;
            measuredHeight = h;

            viewWidth = measuredWidth;
            viewHeight = measuredHeight;

            Drawable iconDrawable = iconView.getDrawable();
            iconWidth = iconDrawable.getIntrinsicWidth();
            iconHeight = iconDrawable.getIntrinsicHeight();

            // UNSPECIFIED lets the title take its natural size, without a limit from this view's
            // width. If the title is wider than the view, textRect.left below goes negative and
            // the text overflows both sides equally.
            titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            textWidth = titleView.getMeasuredWidth();
            textHeight = titleView.getMeasuredHeight();

            badgeWidth = badgeDrawable.getIntrinsicWidth();
            badgeHeight = badgeDrawable.getIntrinsicHeight();

            // The badge sits in the bottom-right corner. For example, with w=300, h=400 and a
            // 40x20 badge, the Rect is left 260, top 380, right 300, bottom 400.
            badgeRect.right = measuredWidth;
            badgeRect.left = w - badgeWidth;
            badgeRect.bottom = measuredHeight;
            badgeRect.top = h - badgeHeight;
            viewRect.left = 0;
            viewRect.right = viewWidth;
            viewRect.top = 0;
            viewRect.bottom = viewHeight;
            iconRect.left = (w - iconWidth) / 2;
            // The icon and the title are centred vertically as one block. For example, with h=400,
            // an icon 64 high and text 36 high, the top is (400-64-36)/2=150, the icon spans
            // 150–214 and the text spans 214–250. Integer division rounds odd remainders down.
            iconRect.top = (h - iconHeight - textHeight) / 2;
            iconRect.right = iconRect.left + iconWidth;
            iconRect.bottom = iconRect.top + iconHeight;

            textRect.left = (w - textWidth) / 2;
            textRect.top = iconRect.bottom;
            textRect.right = textRect.left + textWidth;
            textRect.bottom = textRect.top + textHeight;

        }

        // Every child gets its size on each pass, including passes that reused the cached values.
        measureChildSize(iconView, iconWidth, iconHeight);
        measureChildSize(titleView, textWidth, textHeight);
        measureChildSize(coverView, viewWidth, viewHeight);
        measureChildSize(badgeView, badgeWidth, badgeHeight);

        // MeasureSpec.getSize ignores the spec mode, so the view always reports the full size it
        // was offered.
        setMeasuredDimension(measuredWidth, measuredHeight);

    }

}
