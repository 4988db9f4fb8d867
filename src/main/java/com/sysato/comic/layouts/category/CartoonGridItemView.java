/*
 * Lays out one grid cell for a category list: a card holding the cover on top, then a title and a
 * status line underneath, plus small tag views placed across the top right of the cover. The base
 * constructor inflates the layout, loads paddings and tag sizes, and creates the rects. onMeasure
 * derives every size and rect from the given width once, and onLayout copies the rects onto the
 * children. The setters change text or images and show or hide the mark and the corner image.
 */
package com.sysato.comic.layouts.category;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import ripple.RippleHelper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.base.ui.R;
import com.sysato.comic.layouts.AbsViewGroup;

import com.bravovio.image.ImageLoader;

import java.util.ArrayList;

/**
 * Grid item view for category lists.
 */

public class CartoonGridItemView extends AbsViewGroup {

    public CardView cardContainer;
    /**
     * Paired by index with overlayRects during measure and layout, so overlayRects must hold at
     * least as many entries as this list.
     */
    public ArrayList<ImageView> overlayViews;
    public SimpleDraweeView coverImage;
    public TextView titleView;
    public TextView statusView;
    public ArrayList<Rect> overlayRects;
    public Rect coverRect;
    public Rect titleRect;
    public Rect statusRect;

    public int coverHeight;
    public int measuredWidth;
    public int titleWidth;
    public int titleHeight;
    public int statusWidth;
    public int statusHeight;

    public int verticalPadding;
    public int horizontalPadding;
    public int titleStatusGap;

    public static final int NO_OFFSET = 0;

    public ImageView markView;
    public ImageView leftTopImage;

    public int tagTopMargin;
    public int tagWidth;
    public int tagHeight;
    public int statusLeftPadding;

    public CartoonGridItemView(Context context) {
        super(context);

    }

    public CartoonGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void loadDimens(Context context) {
        verticalPadding = (int) getResources().getDimension(R.dimen.base_res_padding_8_size);
        horizontalPadding = (int) getResources().getDimension(R.dimen.base_res_padding_2_size);
        titleStatusGap = (int) getResources().getDimension(R.dimen.base_res_padding_2_size);
        statusLeftPadding = (int) getResources().getDimension(R.dimen.base_res_padding_2_size);
        tagTopMargin = (int) getResources().getDimension(R.dimen.base_res_padding_5_size);
        tagWidth = (int) getResources().getDimension(R.dimen.base_ui_size_20);
        tagHeight = (int) getResources().getDimension(R.dimen.base_ui_size_20);
    }

    /**
     * Nothing to load here: every height is derived from the width in onMeasure.
     */
    @Override
    public final void loadSizes(Context context) {

    }

    @Override
    public final void createRects() {
        coverRect = new Rect();
        titleRect = new Rect();
        statusRect = new Rect();
        overlayRects = new ArrayList<Rect>();
    }

    @Override
    public final void inflateViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.base_ui_category_grid_item_layout, this);
        cardContainer = (CardView) findViewById(R.id.card_container);
        coverImage = (SimpleDraweeView) findViewById(R.id.item_image);
        titleView = (TextView) findViewById(R.id.item_title);
        statusView = (TextView) findViewById(R.id.item_status);
        markView = (ImageView) findViewById(R.id.item_mark);
        leftTopImage = (ImageView) findViewById(R.id.item_left_top_img);
        overlayViews = new ArrayList<ImageView>();
        // View.setForeground is only available from Android M, so older versions fall back to a
        // selector background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setForeground(RippleHelper.getForegroundDrawable(context));
        } else {
            setBackgroundResource(R.drawable.base_ui_list_item_selector);
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutView(cardContainer, coverRect);
        layoutView(titleView, titleRect);
        layoutView(statusView, statusRect);
        // Each overlay view is placed in the rect at the same index.
        if(overlayViews != null){
            int size = overlayViews.size();
            for(int pos = 0; pos < size; pos++){
                layoutView(overlayViews.get(pos), overlayRects.get(pos));
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Computed once per width and height; relayoutChildren in the base class clears height to
        // force a new pass.
        if(width == 0 || height == 0){
            width = MeasureSpec.getSize(widthMeasureSpec);
            // Title and status share the width minus horizontalPadding on each side, for example
            // 300 - 2 × 4 = 292.
            titleWidth = width - horizontalPadding * 2;
            statusWidth = titleWidth;
            measuredWidth = width;
            // Cover height is the width divided by 0.7714286 and truncated: a width of 100 gives
            // 129.
            coverHeight = (int) (width / 0.7714286f);
            // An exact width with an unspecified height lets the text wrap and report its own
            // height.
            titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(NO_OFFSET, MeasureSpec.UNSPECIFIED));
            titleHeight = titleView.getMeasuredHeight();
            statusView.measure(MeasureSpec.makeMeasureSpec(statusWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(NO_OFFSET, MeasureSpec.UNSPECIFIED));
            statusHeight = statusView.getMeasuredHeight();
            // Total height stacks cover, title and status plus one vertical padding and the gap
            // between title and status.
            height = coverHeight + titleHeight + statusHeight + verticalPadding + titleStatusGap;
            measureExactly(cardContainer, measuredWidth, coverHeight);
            measureExactly(titleView, titleWidth, titleHeight);
            measureExactly(statusView, statusWidth, statusHeight);
            // Tags are placed right to left from the right edge, each tagTopMargin apart: width
            // 300, margin 15 and tag width 60 give a rect from 225 to 285, then one from 150 to
            // 210.
            int start = width - tagTopMargin;
            if(overlayRects != null){
                for(Rect rect : overlayRects){
                    rect.top = tagTopMargin;
                    rect.right = start;
                    rect.bottom = rect.top + tagHeight;
                    rect.left  = rect.right - tagWidth;
                    start = rect.left - tagTopMargin;
                }
            }
            if(overlayViews != null){
                for(ImageView overlay : overlayViews){
                    measureExactly(overlay, tagWidth, tagHeight);
                }
            }
            // The card spans the full width at the top; the title sits verticalPadding below it
            // and the status titleStatusGap below the title.
            coverRect.top = 0;
            coverRect.left = 0;
            coverRect.right = measuredWidth;
            coverRect.bottom = coverHeight;
            titleRect.top = coverRect.bottom + verticalPadding;
            titleRect.left = horizontalPadding;
            titleRect.right = titleRect.left + titleWidth;
            titleRect.bottom = titleRect.top + titleHeight;
            statusRect.top = titleRect.bottom + titleStatusGap;
            // Status starts at statusLeftPadding rather than horizontalPadding, while keeping the
            // title's width.
            statusRect.left = statusLeftPadding;
            statusRect.right = statusRect.left + statusWidth;
            statusRect.bottom = statusRect.top + statusHeight;
        }
        // Runs on every pass, so later measures reuse the cached size without measuring the
        // children again.
        setMeasuredDimension(width, height);
    }

    public ImageView getCoverView(){
        return coverImage;
    }

    public TextView getStatusView(){
        return statusView;
    }

    public TextView getTitleView(){
        return titleView;
    }

    /**
     * Hands the URL string to the drawee view, which loads the cover itself.
     */
    public void setCover(String url){
        coverImage.setImageURI(url);
    }

    public void setStatus(String status){
        statusView.setText(status);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setMark(String mark) {
        // Null or empty hides the mark; any other value is shown and passed to ImageLoader as the
        // image source.
        if (TextUtils.isEmpty(mark)) {
            markView.setVisibility(GONE);
        } else {
            markView.setVisibility(VISIBLE);
            ImageLoader.load(mark, markView, 0);
        }
    }

    public void setLeftTopImg(String img){
        // Same rule as setMark, applied to the top-left corner image.
        if(TextUtils.isEmpty(img)){
            leftTopImage.setVisibility(GONE);
        }else {
            leftTopImage.setVisibility(VISIBLE);
            ImageLoader.load(img, leftTopImage, 0);
        }
    }
}
