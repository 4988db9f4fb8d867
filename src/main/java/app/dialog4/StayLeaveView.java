/*
 * A dialog body with a title over two full-width stacked buttons, stay then leave, laid out by
 * hand. The init overrides read the margin and split spacing, allocate the three Rects and inflate
 * the children. onMeasure computes the geometry once, onLayout places each child in its Rect, and
 * the two setters attach click listeners to the buttons.
 */
package app.dialog4;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.sysato.comic.video.R;

import view.BaseCompoundView;

public class StayLeaveView extends BaseCompoundView {

    private TextView mTitleView;
    private TextView mStayView;
    private TextView mLeaveView;
    private Rect mTitleRect;
    private Rect mStayRect;
    private Rect mLeaveRect;
    
    private int mButtonHeight;
    private int mTitleHeight;
    private int mSplitSpace;
    private int mContentWidth;
    private int mHorizontalPadding;
    private int mTitleWidth;
    
    public StayLeaveView(Context context) {
        super(context);
        setBackgroundResource(com.bravovio.comic.base.res.R.drawable.dialog_background);
    }

    @Override
    public void initSpacing(Context context) {
        Resources res = context.getResources();
        mHorizontalPadding = (int) res.getDimension(com.sysato.comic.base.ui.R.dimen.dialog_margin);
        mSplitSpace = (int) res.getDimension(com.sysato.comic.base.ui.R.dimen.content_padding);
    }

    @Override
    public void initRects(Context context) {
        mStayRect = new Rect();
        mLeaveRect = new Rect();
        mTitleRect = new Rect();
    }

    @Override
    public void initSizes(Context context) {

    }

    @Override
    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stay_leave_view, this);
        
        mStayView = (TextView) findViewById(R.id.stay_button);
        mLeaveView = (TextView) findViewById(R.id.leave_button);
        mTitleView = (TextView) findViewById(R.id.title);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChild(mStayView, mStayRect);
        layoutChild(mTitleView, mTitleRect);
        layoutChild(mLeaveView, mLeaveRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Geometry is cached once both measured sizes are non-zero, and later passes only measure
        // the children again at the stored sizes.
        if (measuredWidth == 0 || measuredHeight == 0) {
            // The width comes from the smaller of the two spec sizes, so it does not grow in
            // landscape, minus a margin on each side. For example, specs 1080 and 1920 with margin
            // 48 give 1080 - 96 = 984, and a split of 32 leaves 920 for content.
            measuredWidth = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec)) - (mHorizontalPadding << 1);

            mContentWidth = measuredWidth - mSplitSpace * 2;

            // The title is capped at the content width but keeps its natural width, so its Rect
            // can be narrower than the buttons and stays left-aligned.
            mTitleView.measure(MeasureSpec.makeMeasureSpec(mContentWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mTitleWidth = mTitleView.getMeasuredWidth();
            mTitleHeight = mTitleView.getMeasuredHeight();

            measureWrapped(mStayView);
            // Only the stay button is measured, and the leave button reuses its height.
            mButtonHeight = mStayView.getMeasuredHeight();

            // Four splits surround the title and buttons. With title 60, buttons 100 and split 32,
            // the height is 4*32 + 60 + 200 = 388, and the leave button ends at 356.
            measuredHeight = mSplitSpace * 4 + mTitleHeight + mButtonHeight * 2;

            mTitleRect.left = mSplitSpace;
            mTitleRect.right = mTitleRect.left + mTitleWidth;
            mTitleRect.top = mSplitSpace;
            mTitleRect.bottom = mTitleRect.top + mTitleHeight;

            mStayRect.left = mSplitSpace;
            mStayRect.right = mStayRect.left + mContentWidth;
            mStayRect.top = mTitleRect.bottom + mSplitSpace;
            mStayRect.bottom = mStayRect.top + mButtonHeight;

            mLeaveRect.left = mSplitSpace;
            mLeaveRect.right = mStayRect.right;
            mLeaveRect.top = mStayRect.bottom + mSplitSpace;
            mLeaveRect.bottom = mLeaveRect.top + mButtonHeight;
        }

        measureExactly(mStayView, mContentWidth, mButtonHeight);
        measureExactly(mTitleView, mTitleWidth, mTitleHeight);
        measureExactly(mLeaveView, mContentWidth, mButtonHeight);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setLeaveClick(OnClickListener listener) {
        mLeaveView.setOnClickListener(listener);
    }

    public void setStayClick(OnClickListener listener) {
        mStayView.setOnClickListener(listener);
    }
}
