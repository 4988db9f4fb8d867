/*
 * Builds a settings page of five setting rows split into two sections, each headed by a title and
 * an image strip, followed by a centred logo, with every child's rect computed by hand. itemIds
 * and itemTitles are parallel arrays, so row i is found by itemIds[i] and named by itemTitles[i],
 * and every loop hard-codes five to match them. initDisplay sets viewWidth to the screen width and
 * readDimensions reads the paddings. onMeasure then measures the children, fills the rects in
 * dependency order and sets viewHeight once, and onLayout applies those rects. The first three
 * rows sit under the first header and the last two under the second.
 */
package com.sysato.comic.layouts.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.layouts.BaseCustomView;
import com.sysato.comic.layouts.items.SettingsItemView;

public class SettingsContentView extends BaseCustomView {
    
    /**
     * Index i pairs with itemTitles[i] and itemViews[i], so reordering one array without the other
     * mislabels rows.
     */
    private final static int[] itemIds = {
        R.id.settings_moblie_view,
        R.id.settings_clean_view,
        R.id.download_by_3g_view,
        R.id.settings_conventions_view,
        R.id.settings_information_view
    };
    
    private final static int[] itemTitles = {
        R.string.settings_using_moblie_toast,
        R.string.settings_clean_image,
        R.string.settings_download_by_3g,
        R.string.settings_conventions,
        R.string.settings_related_information
    };
    
    private SettingsItemView[] itemViews;
    private Rect[] itemRects;
    private TextView functionTitleView;
    private ImageView functionImageView;
    private TextView moreTitleView;
    private ImageView moreImageView;
    private ImageView logoView;
    
    private Rect functionTitleRect;
    private Rect functionImageRect;
    private Rect moreTitleRect;
    private Rect moreImageRect;
    private Rect logoRect;
    
    private int paddingLeft;
    private int paddingTop;
    private int morePaddingTop;
    private int logoPaddingTop;
    private int logoPaddingBottom;
    private int contentWidth;
    
    private int functionTitleWidth;
    private int functionTitleHeight;
    
    private int itemWidth;
    private int itemHeight;
    
    private int moreTitleHeight;
    
    private int logoWidth;
    private int logoHeight;

    public SettingsContentView(Context context) {
        this(context, null);
    }

    public SettingsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    private void measureFunctionTitle() {
        functionTitleView.measure(0, 0);
        functionTitleWidth = functionTitleView.getMeasuredWidth();
        functionTitleHeight = functionTitleView.getMeasuredHeight();
    }
    
    private void measureFunctionImage() {
        
        functionImageView.measure(0, 0);
        
        // Stores the image's natural height in moreTitleHeight, which then serves as the height of
        // both image strips.
        moreTitleHeight = functionImageView.getMeasuredHeight();
        // Both strips run from paddingLeft to the right edge, so contentWidth is their width.
        contentWidth = viewWidth - paddingLeft;
    }
    
    private void measureItems() {
        // Spec 0 is UNSPECIFIED, so each row reports its natural size, but only the first row's
        // size is kept and used for all five.
        for (int i = 0; i < 5; i++)
            itemViews[i].measure(0, 0);
        itemWidth = itemViews[0].getMeasuredWidth();
        itemHeight = itemViews[0].getMeasuredHeight();
    }
    
    private void layoutFunctionTitleRect() {
        functionTitleRect.left = paddingLeft;
        functionTitleRect.right = functionTitleRect.left + functionTitleWidth;
        functionTitleRect.top = paddingTop;
        functionTitleRect.bottom = functionTitleRect.top + functionTitleHeight;
    }
    
    private void layoutFunctionImageRect() {
        functionImageRect.right = viewWidth;
        functionImageRect.left = paddingLeft;
        // Sits directly under the function title and runs from paddingLeft to the right edge.
        functionImageRect.top = functionTitleRect.bottom;
        functionImageRect.bottom = functionImageRect.top + moreTitleHeight;
    }
    
    private void layoutMoreTitleRect() {
        // Skips the three rows of the first section plus the gap: strip bottom 62, itemHeight 100
        // and morePaddingTop 30 give 392.
        moreTitleRect.top = functionImageRect.bottom + itemHeight * 3 + morePaddingTop;
        moreTitleRect.bottom = moreTitleRect.top + functionTitleHeight;
        moreTitleRect.left = functionTitleRect.left;
        // Same horizontal extent as the function title, matching the exact size moreTitleView was
        // measured to.
        moreTitleRect.right = functionTitleRect.right;
    }
    
    private void layoutMoreImageRect() {
        moreImageRect.right = viewWidth;
        // viewWidth - contentWidth equals paddingLeft, so this strip lines up with the first one.
        moreImageRect.left = moreImageRect.right - contentWidth;
        moreImageRect.top = moreTitleRect.bottom;
        moreImageRect.bottom = moreImageRect.top + moreTitleHeight;
    }
    
    private void layoutItemRects() {
        for (int i = 0; i < 5; i++) {
            // Rows stack one itemHeight apart under the first strip. The shift below puts row 3
            // exactly at moreImageRect.bottom: with titles 40 and strips 2, both are 62 + 300 + 30
            // + 40 + 2 = 434.
            itemRects[i].top = functionImageRect.bottom + 
                    itemHeight * i;
            // items after the third one sit below the "more" section header
            if (i > 2)
                itemRects[i].top += morePaddingTop + functionTitleHeight + 
                    moreTitleHeight;
            itemRects[i].bottom = itemRects[i].top + itemHeight;
            // Rows start at the left edge, not at paddingLeft, and all take the first row's
            // natural width.
            itemRects[i].left = 0;
            itemRects[i].right = itemWidth;
        }
    }
    
    private void measureLogo() {
        logoView.measure(0, 0);
        logoWidth = logoView.getMeasuredWidth();
        logoHeight = logoView.getMeasuredHeight();
    }
    
    private void layoutLogoRect() {
        // Hangs below the last row, so layoutItemRects must run first.
        logoRect.top = logoPaddingTop + itemRects[4].bottom;
        logoRect.bottom = logoRect.top + logoHeight;
        // Centred horizontally, e.g. (720 - 200) >> 1 = 260.
        logoRect.left = (viewWidth - logoWidth) >> 1;
        logoRect.right = logoRect.left + logoWidth;
    }
    
    @Override
    public void readDimensions(Context context) {
        final Resources resources = context.getResources();
        paddingLeft = (int) resources.getDimension(R.dimen.settings_text_padding_left);
        paddingTop = (int) resources.getDimension(R.dimen.settings_function_padding_top);
        morePaddingTop = (int) resources.getDimension(R.dimen.settings_more_padding_top);
        logoPaddingTop = (int) resources.getDimension(R.dimen.person_logo_padding_top);
        // Gives the logo the same padding above and below.
        logoPaddingBottom = logoPaddingTop;
    }

    @Override
    public void initViews(Context context) {
        
        final LayoutInflater factory = LayoutInflater.from(context);
        factory.inflate(R.layout.activity_settings_content_view, this);
        
        itemViews = new SettingsItemView[5];
        for (int i = 0; i < 5; i++) {
            itemViews[i] = (SettingsItemView) findViewById(itemIds[i]);
            itemViews[i].setNameText(itemTitles[i]);
        }
        functionTitleView = (TextView) findViewById(R.id.settings_function_title_view);
        functionImageView = (ImageView) findViewById(R.id.settings_function_image_view);
        moreTitleView = (TextView) findViewById(R.id.settings_more_title_view);
        moreImageView = (ImageView) findViewById(R.id.settings_more_image_view);
        logoView = (ImageView) findViewById(R.id.settings_logo_view);
        loadImage(R.drawable.logo, logoView);
    }

    @Override
    public void initDisplay(Context context) {

        final WindowManager wm = (WindowManager) context.
                getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics display = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(display);
        // The screen width, not the parent's, becomes the view's width, and onMeasure checks it to
        // decide whether to compute.
        viewWidth = display.widthPixels;
    }

    @Override
    public void initRects(Context context) {
        itemRects = new Rect[5];
        for (int i = 0; i < 5; i++)
            itemRects[i] = new Rect();
        
        functionTitleRect = new Rect();
        moreTitleRect = new Rect();
        functionImageRect = new Rect();
        moreImageRect = new Rect();
        logoRect = new Rect();
    }
    
    public final SettingsItemView[] getItemViews() {
        // Returns this view's own array, so changes to its elements affect the view.
        return itemViews;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < 5; i++)
            itemViews[i].layout(itemRects[i].left, itemRects[i].top, itemRects[i].right, itemRects[i].bottom);
        functionTitleView.layout(functionTitleRect.left, functionTitleRect.top, 
                functionTitleRect.right, functionTitleRect.bottom);
        functionImageView.layout(functionImageRect.left, functionImageRect.top, 
                functionImageRect.right, functionImageRect.bottom);
        moreTitleView.layout(moreTitleRect.left, moreTitleRect.top, 
                moreTitleRect.right, moreTitleRect.bottom);
        moreImageView.layout(moreImageRect.left, moreImageRect.top, 
                moreImageRect.right, moreImageRect.bottom);
        logoView.layout(logoRect.left, logoRect.top, logoRect.right, logoRect.bottom);
    }

    /**
     * Incoming specs are ignored, and the view always reports viewWidth by viewHeight. Once
     * viewHeight is non-zero, later passes skip the block and reuse the stored rects.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        int widthSpecMode = MeasureSpec.EXACTLY;
        int heightSpecMode = MeasureSpec.EXACTLY;
        
        if (viewHeight == 0 || viewWidth == 0) {
            
            measureItems();
            
            measureFunctionTitle();
            widthSpecMode = MeasureSpec.makeMeasureSpec(functionTitleWidth, 
                    MeasureSpec.EXACTLY);
            heightSpecMode = MeasureSpec.makeMeasureSpec(functionTitleHeight, 
                    MeasureSpec.EXACTLY);
            // Gives both views the function title's exact size; moreTitleView keeps it, while
            // functionImageView is measured again below.
            functionImageView.measure(widthSpecMode, heightSpecMode);
            moreTitleView.measure(widthSpecMode, heightSpecMode);
            
            measureFunctionImage();
            widthSpecMode = MeasureSpec.makeMeasureSpec(contentWidth, 
                    MeasureSpec.EXACTLY);
            heightSpecMode = MeasureSpec.makeMeasureSpec(moreTitleHeight, 
                    MeasureSpec.EXACTLY);
            // Sized to contentWidth by the height found in measureFunctionImage, and moreImageView
            // gets the same size.
            functionImageView.measure(widthSpecMode, heightSpecMode);
            moreImageView.measure(widthSpecMode, heightSpecMode);
            
            measureLogo();
            widthSpecMode = MeasureSpec.makeMeasureSpec(logoWidth, MeasureSpec.EXACTLY);
            heightSpecMode = MeasureSpec.makeMeasureSpec(logoHeight, MeasureSpec.EXACTLY);
            logoView.measure(widthSpecMode, heightSpecMode);
            
            // Each rect reads rects laid out before it, so this order must hold, and
            // layoutLogoRect needs the row rects.
            layoutFunctionTitleRect();
            layoutFunctionImageRect();
            layoutMoreTitleRect();
            layoutMoreImageRect();
            layoutItemRects();
            layoutLogoRect();
            
            // Equals logoRect.bottom plus logoPaddingBottom: paddingTop 20, morePaddingTop 30,
            // titles 40, strips 2, rows 100, logo paddings 40 and logo 80 give 20 + 30 + 84 + 500
            // + 40 + 40 + 80 = 794.
            viewHeight = paddingTop + morePaddingTop + 
                    (functionTitleHeight + moreTitleHeight) * 2 + 
                    itemHeight * 5 + logoPaddingTop + 
                    logoPaddingBottom + logoHeight;
        }
        
        setMeasuredDimension(viewWidth, viewHeight);
    }
    
    public final void setFunctionText(final int id) {
        functionTitleView.setText(id);
    }
    
    public final void setItemClick(final View.OnClickListener l) {
        // Starts at index 1, so only the last four rows get the listener and the row at index 0
        // gets none.
        for (int i = 1; i < 5; i++)
            itemViews[i].setOnClickListener(l);
    }
    
    public final void setMoreViewText(final int id) {
        moreTitleView.setText(id);
    }

}
