/*
 * Lays out a title above two stacked text items over a full-size background image, computing all
 * child geometry by hand. The init overrides read two spacing dimensions, allocate one Rect per
 * child and inflate the layout that supplies the children. onMeasure then fills the Rects from the
 * wrapped heights of the title and first item, and onLayout places each child in its Rect. The
 * setters attach text, tags and click listeners to the two items, so they need the views that
 * initViews looks up.
 */
package app.dialog4;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.bookcase.R;

import view.BaseCompoundView;

public class DoubleItemView extends BaseCompoundView {

    private TextView mTitleView;
    private TextView mItemView;
    private TextView mItemTwoView;
    private ImageView mImageView;
    private Rect mTitleRect;
    private Rect mItemOneRect;
    private Rect mItemTwoRect;
    private Rect mImageRect;
    private int mItemWidth;
    private int mItemHeight;
    private int mTitleWidth;
    private int mTitleHeight;
    private int mSplitSpace;
    private int mTotalWidth;
    private int mTotalHeight;
    private int mContentSpace;

    public DoubleItemView(Context context){
        this(context, null);
    }

    public DoubleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Truncated to whole pixels because the Rect arithmetic in onMeasure uses integers only.
     */
    @Override
    public void initSpacing(Context context) {
        Resources res = context.getResources();
        mContentSpace = (int) res.getDimension(com.sysato.comic.base.ui.R.dimen.content_padding);
        mSplitSpace = (int) res.getDimension(com.sysato.comic.base.ui.R.dimen.item_split_space);
    }

    /**
     * Allocated once so onMeasure can overwrite their fields instead of creating new Rects on
     * every pass.
     */
    @Override
    public void initRects(Context context) {
        mTitleRect = new Rect();
        mItemOneRect = new Rect();
        mItemTwoRect = new Rect();
        mImageRect = new Rect();

    }

    @Override
    public void initSizes(Context context) {

    }

    @Override
    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.double_item_view, this);
        mImageView = (ImageView) findViewById(R.id.background_image);
        mTitleView = (TextView) findViewById(R.id.title);
        mItemView = (TextView) findViewById(R.id.first_item);
        mItemTwoView = (TextView) findViewById(R.id.second_item);
    }

    /**
     * Ignores the bounds it is given and uses the Rects filled in onMeasure, so layout is only
     * correct after a measure pass.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChild(mTitleView, mTitleRect);
        layoutChild(mItemView, mItemOneRect);
        layoutChild(mItemTwoView, mItemTwoRect);
        layoutChild(mImageView, mImageRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Geometry is computed only while measuredWidth or measuredHeight is zero. After that,
        // every pass reuses the cached sizes and Rects, even if the width spec changes. The height
        // is three content spaces plus the title, two items and one split; for example, spaces 16
        // and 8, title 40 and item 48 give 16+40+16+48+8+48+16 = 192.
        if (measuredWidth == 0 || measuredHeight == 0) {
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            measureWrapped(mTitleView);
            mTitleHeight = mTitleView.getMeasuredHeight();
            mTitleWidth = measuredWidth - mContentSpace * 2;
            measureWrapped(mItemView);
            // Only the first item is measured, and the second item reuses this height, so both
            // rows are the same size.
            mItemHeight = mItemView.getMeasuredHeight();
            mItemWidth = mTitleWidth;
            mTotalWidth = measuredWidth;
            mTotalHeight = mContentSpace * 3 + mTitleHeight + mItemHeight * 2 + mSplitSpace;
            measuredHeight = mTotalHeight;

            mTitleRect.left = mContentSpace;
            mTitleRect.right = mTitleRect.left + mTitleWidth;
            mTitleRect.top = mContentSpace;
            mTitleRect.bottom = mTitleRect.top + mTitleHeight;

            mItemOneRect.left = mTitleRect.left;
            mItemOneRect.right = mTitleRect.right ;
            mItemOneRect.top = mTitleRect.bottom + mContentSpace;
            mItemOneRect.bottom = mItemOneRect.top + mItemHeight;

            mItemTwoRect.left = mTitleRect.left;
            mItemTwoRect.right = mTitleRect.right;
            mItemTwoRect.top = mItemOneRect.bottom + mSplitSpace;
            mItemTwoRect.bottom = mItemTwoRect.top + mItemHeight;

            // The image rect has no padding and spans the whole view.
            mImageRect.left = 0;
            mImageRect.right = mTotalWidth;
            mImageRect.top = 0;
            mImageRect.bottom = mTotalHeight;
        }
        // Children are measured again at the cached sizes on every pass, so each one keeps exactly
        // the size of its Rect.
        measureExactly(mTitleView, mTitleWidth, mTitleHeight);
        measureExactly(mItemView, mItemWidth, mItemHeight);
        measureExactly(mItemTwoView, mItemWidth, mItemHeight);
        measureExactly(mImageView, mTotalWidth, mTotalHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setFirstItemListener(OnClickListener listener) {
        mItemView.setOnClickListener(listener);
    }

    public void setFirstItemText(int strRes) {
        mItemView.setText(strRes);
    }

    /**
     * The same tag goes on both items, so either item's click handler can read it from the view it
     * receives.
     */
    public void setItemTag(Object tag) {
        mItemView.setTag(tag);
        mItemTwoView.setTag(tag);
    }

    public void setSecondItemListener(OnClickListener listener) {
        mItemTwoView.setOnClickListener(listener);
    }

    public void setSecondItemText(int strRes) {
        mItemTwoView.setText(strRes);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }
}
