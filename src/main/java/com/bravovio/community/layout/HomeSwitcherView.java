/*
 * Lays out a ViewPager and a row of indicator dots by hand on top of BaseViewGroup. arrangeContent
 * derives the sizes, onMeasure applies them as exact specs, onLayoutContent turns them into
 * rectangles, and onLayout places both children from those rectangles. The pager spans the full
 * width at a 32:13 aspect. The dot row is centered horizontally and sits over the pager's lower
 * edge.
 */
package com.bravovio.community.layout;

import android.content.Context;
import android.graphics.Rect;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sysato.community.view.BaseViewGroup;
import com.bravovio.community.R;

public class HomeSwitcherView extends BaseViewGroup {

    public ViewPager pager;
    public LinearLayout spotContainer;

    public HomeSwitcherView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.community_item_layout_homepager_switcher, this);
        pager = (ViewPager) findViewById(R.id.homepage_switcher);
        spotContainer = (LinearLayout) findViewById(R.id.spot_container);
    }

    private int viewWidth;
    private int viewHeight;
    private int spotWidth;
    private int spotHeight;
    private int bottomMargin;
    private int totalHeight;

    @Override
    public void arrangeContent() {
        bottomMargin = paddingMiddle;

        viewWidth = measuredWidth;
        // Fixed aspect ratio: a 1080 px width gives 1080 * 13 / 32 = 438 px, because integer
        // division drops the .75.
        viewHeight = viewWidth * 13 / 32;

        spotContainer.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED));

        // The dot row's measured size is kept so onMeasure can re-measure it exactly and
        // onLayoutContent can center it.
        spotWidth = spotContainer.getMeasuredWidth();
        spotHeight = spotContainer.getMeasuredHeight();

        // The view is exactly as tall as the pager, so the dots are drawn inside the pager area
        // rather than below it.
        totalHeight = viewHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Exact specs force both children to the sizes settled in arrangeContent, whatever their
        // own layout params ask for.
        pager.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));

        spotContainer.measure(MeasureSpec.makeMeasureSpec(spotWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(spotHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(measuredWidth, totalHeight);
    }

    private Rect pagerRect;
    private Rect spotRect;

    @Override
    public void initViews() {
        pagerRect = new Rect();
        spotRect = new Rect();
    }

    @Override
    public void onLayoutContent(boolean changed, int l, int t, int r, int b) {
        pagerRect.left = 0;
        pagerRect.right = pagerRect.left + viewWidth;
        pagerRect.top = 0;
        pagerRect.bottom = pagerRect.top + viewHeight;


        // Centered horizontally: a width of 1080 and a dot row 120 wide give left = 480.
        spotRect.left = (measuredWidth - spotWidth) / 2;
        spotRect.right = spotRect.left + spotWidth;

        // The dots end bottomMargin (paddingMiddle) above the view's bottom. Since totalHeight
        // equals viewHeight, that is also the pager's bottom.
        spotRect.bottom = totalHeight - bottomMargin;
        spotRect.top = spotRect.bottom - spotHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        pager.layout(pagerRect.left, pagerRect.top, pagerRect.right, pagerRect.bottom);
        spotContainer.layout(spotRect.left, spotRect.top, spotRect.right, spotRect.bottom);
    }
}
