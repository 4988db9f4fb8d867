/*
 * Places a RecyclerView with a grey caption TextView directly beneath it, over a background
 * drawable. Margins and text size are fractions of the display's pixel size, scaled from a
 * 1920x1080 reference. onMeasure lets both children size themselves within the view's spec and
 * records their measured sizes. onLayout stacks the children from those recorded sizes, so layout
 * depends on a prior measure. The view itself always takes the full width and height its specs
 * give.
 */
package app.ui.tvauth;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravovio.account.R;

public class TitledRecyclerLayout extends ViewGroup {
    private int titleHeight;
    private int titleWidth;
    private int recyclerHeight;
    private int recyclerWidth;
    private int gapMargin;
    private int startMargin;
    /**
     * Read once in initViews, and not re-read when the display changes later.
     */
    private int screenWidth;
    private int screenHeight;
    private int topMargin;
    private Rect recyclerBounds;
    private Rect titleBounds;
    public RecyclerView recyclerView;
    public TextView titleView;

    public TitledRecyclerLayout(Context context) {
        this(context, null);
    }

    private void computeSizes() {
        // At 1280x720 this gives startMargin 41, topMargin 18 and gapMargin 12.
        startMargin = screenWidth * 62 / 1920;
        topMargin = screenHeight * 28 / 1080;
        gapMargin = screenHeight * 19 / 1080;
    }

    private void createRects() {
        recyclerBounds = new Rect();
        titleBounds = new Rect();
    }

    private void initViews(Context context) {
        setBackgroundResource(R.drawable.account_titled_list_bg);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        recyclerView = new RecyclerView(context);
        addView(recyclerView);
        titleView = new TextView(context);
        titleView.setIncludeFontPadding(false);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 24 / 1080);
        titleView.setTextColor(Color.parseColor("#818181"));
        addView(titleView);
    }

    private void layoutChildren() {
        recyclerBounds.left = startMargin;
        recyclerBounds.top = topMargin;
        recyclerBounds.right = recyclerBounds.left + recyclerWidth;
        recyclerBounds.bottom = recyclerBounds.top + recyclerHeight;
        titleBounds.left = recyclerBounds.left;
        // The title starts gapMargin below the recycler's bottom and is left-aligned with it.
        titleBounds.top = recyclerBounds.bottom + gapMargin;
        titleBounds.right = titleBounds.left + titleWidth;
        titleBounds.bottom = titleBounds.top + titleHeight;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren();
        recyclerView
                .layout(recyclerBounds.left, recyclerBounds.top, recyclerBounds.right,
                        recyclerBounds.bottom);
        titleView
                .layout(titleBounds.left, titleBounds.top, titleBounds.right, titleBounds.bottom);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        computeSizes();
        // AT_MOST lets the recycler pick any size up to the spec's size. The margins are not
        // subtracted from that limit.
        recyclerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        recyclerWidth = recyclerView.getMeasuredWidth();
        recyclerHeight = recyclerView.getMeasuredHeight();
        // The title's height is fixed to the same value used as its text size, which is 16 at 720
        // pixels high. Its width can be anything up to the spec width.
        titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(screenHeight * 24 / 1080, MeasureSpec.EXACTLY));
        titleWidth = titleView.getMeasuredWidth();
        titleHeight = titleView.getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    public TitledRecyclerLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // initViews creates the children and reads the display size before createRects. Both run
        // before any measure or layout pass.
        initViews(context);
        createRects();
    }
}
