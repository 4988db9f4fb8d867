/*
 * Lays out a row of two images whose sizes come from fixed fractions of the display's pixel width:
 * one at the top-left corner and one flush with the right edge, both at the top. The first
 * onMeasure computes both rectangles and the row height together, and every later measure and
 * onLayout reuse those stored values. The Rect objects from createBounds must exist before that
 * first measure. Click listeners carry their URL as the image view's tag.
 */
package com.sysato.comic.layouts.items;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sysato.comic.R;
import com.sysato.comic.layouts.BaseItemView;
import com.bravovio.image.ImageLoader;

public class HomeCategoryItemView extends BaseItemView {

    private ImageView categoryView;

    private int categoryWidth;
    private int categoryHeight;
    private final float categoryWidthRatio = 0.24F;
    private final float categoryHeightRatio = 0.71F;
    private Rect categoryBounds;

    private ImageView moreCategoryView;
    private int moreWidth;
    private int moreHeight;
    private final float moreWidthRatio = 0.32F;
    private final float moreHeightRatio = 0.50F;
    private Rect moreBounds;

    private int paddingRight;

    public HomeCategoryItemView(Context context) {
        this(context , null);
    }

    public HomeCategoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both sizes truncate toward zero: on a 1080-pixel screen the width is (int)(1080 × 0.24) =
     * 259 and the height is (int)(259 × 0.71) = 183.
     */
    private void measureCategory(){
        categoryWidth = (int) (viewWidth * categoryWidthRatio);
        categoryHeight = (int) (categoryWidth * categoryHeightRatio) + 0;
    }

    /**
     * On a 1080-pixel screen the width is (int)(1080 × 0.32) = 345 and the height is (int)(345 ×
     * 0.5) = 172.
     */
    private void measureMore(){
        moreWidth = (int) (viewWidth * moreWidthRatio);
        moreHeight = (int) (moreWidth * moreHeightRatio) + 0;
    }

    private void layoutCategoryBounds(){
        categoryBounds.top = 0;
        categoryBounds.bottom = categoryBounds.top + categoryHeight;

        categoryBounds.left = 0;
        categoryBounds.right = categoryWidth;
    }

    /**
     * The left edge is viewWidth minus moreWidth, so the rectangle ends exactly at the screen
     * width.
     */
    private void layoutMoreBounds(){
        moreBounds.top = 0;
        moreBounds.bottom = moreBounds.top + moreHeight;

        moreBounds.left = viewWidth - moreWidth;
        moreBounds.right = viewWidth;
    }

    @Override
    public void inflateViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.home_category_item_view, this);
        categoryView = (ImageView) findViewById(R.id.home_item_category_view);
        moreCategoryView = (ImageView) findViewById(R.id.home_item_more_categoty_view);
    }

    /**
     * The URL is stored as the view's tag, so the listener can read it back from the view it is
     * handed in onClick.
     */
    public void setCategoryClickListener(OnClickListener listener, String url){
        categoryView.setTag(url);
        categoryView.setOnClickListener(listener);
    }

    /**
     * This is the full display width, not the parent's width spec, so the row is sized as if it
     * spans the whole screen.
     */
    @Override
    public void readScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        viewWidth = outMetrics.widthPixels;
    }

    public void setMoreClickListener(OnClickListener listener, String url){
        moreCategoryView.setTag(url);
        moreCategoryView.setOnClickListener(listener);
    }

    @Override
    public void readDimens(Context context) {
        paddingRight = (int) context.getResources().getDimension(R.dimen.home_cartoon_item_category_padding_right);
    }

    @Override
    public void createBounds(Context context) {
        categoryBounds = new Rect();
        moreBounds = new Rect();
    }

    public ImageView getCategory(){
        return categoryView;
    }

    public ImageView getMoreCategory(){
        return moreCategoryView;
    }

    /**
     * The incoming edges are ignored. Both images go to the rectangles stored by onMeasure, in
     * this view's own coordinates.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        categoryView.layout(categoryBounds.left, categoryBounds.top, categoryBounds.right, categoryBounds.bottom);
        moreCategoryView.layout(moreBounds.left, moreBounds.top, moreBounds.right, moreBounds.bottom);
    }

    /**
     * The viewHeight guard makes this sizing run once, and later passes reuse the cached
     * rectangles even if viewWidth changes. The row height is the second image's height plus the
     * padding dimen, e.g. 172 + paddingRight on a 1080-pixel screen. The first image's height, 183
     * there, does not enter it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (viewHeight == 0) {
            measureCategory();
            measureMore();
            layoutCategoryBounds();
            layoutMoreBounds();
            viewHeight = (int) (moreWidth * moreHeightRatio) + paddingRight;
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    public void setCategory(String url){
        ImageLoader.loadImage(url, categoryView, R.drawable.transparent_bg);
    }

    public void setMoreCategory(String url){
        ImageLoader.loadImage(url, moreCategoryView, R.drawable.transparent_bg);
    }

}
