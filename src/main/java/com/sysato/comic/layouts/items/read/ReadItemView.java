/*
 * Lays out one page of a comic reader. The picture fills the whole view, an error icon and its
 * message sit centered as one stacked block, and a watermark is pinned to the bottom-right corner.
 * onMeasure works out each child's rect from the size it is offered and from the intrinsic sizes
 * of the error and watermark drawables, then caches the result. onLayout places each child at its
 * cached rect. createRects and inflateViews must have run before the first measure, because
 * onMeasure writes into the rects and reads the inflated children.
 */
package com.sysato.comic.layouts.items.read;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.comic.R;
import com.sysato.comic.layouts.AbsViewGroup;

public class ReadItemView extends AbsViewGroup {

    public ImageView bottomWaterMarkView;
    public Drawable waterMarkDrawable;
    public SimpleDraweeView comicImageView;
    public ImageView comicErrorImageView;
    public TextView comicErrorTextView;

    public Rect waterMarkRect;
    public Rect comicImageRect;

    public int errorImageWidth;
    public int errorImageHeight;
    public int errorTextWidth;
    public int errorTextHeight;


    public int comicImageWidth;
    public int comicImageHeight;

    public int waterMarkWidth;
    public int waterMarkHeight;
    public Rect errorImageRect;
    public Rect errorTextRect;

    public ReadItemView(Context context) {
        this(context, null);
    }

    public ReadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This drawable is used only for its intrinsic size, which sets the watermark slot each
        // time the rects are rebuilt.
        waterMarkDrawable = getResources().getDrawable(
                R.drawable.comic_logo_watermark);
    }

    @Override
    public final void loadDimens(Context context) {

    }

    @Override
    public final void loadSizes(Context context) {

    }

    @Override
    public final void createRects() {
        // onMeasure changes these four rects in place, so they must exist before the first measure
        // pass.
        comicImageRect = new Rect();
        errorImageRect = new Rect();
        errorTextRect = new Rect();
        waterMarkRect = new Rect();
    }

    @Override
    public final void inflateViews(Context context) {

        // Inflating with this view as the root attaches the layout's children directly to this
        // group, which is what lets findViewById below find them.
        LayoutInflater.from(context).inflate(R.layout.comic_activity_read_comic_item_view, this);

        bottomWaterMarkView = findViewById(R.id.bottom_water_mark_view);
        comicImageView = findViewById(R.id.comic_image_view);
        comicErrorImageView = findViewById(R.id.comic_error_image_view);
        comicErrorTextView = findViewById(R.id.comic_error_text_view);


    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the rects cached by the last onMeasure are used. The l, t, r and b bounds are
        // ignored.
        layoutView(comicImageView, comicImageRect);
        layoutView(comicErrorImageView, errorImageRect);
        layoutView(comicErrorTextView, errorTextRect);
        layoutView(bottomWaterMarkView, waterMarkRect);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are read and the modes are ignored, so this group reports exactly the
        // size it is offered, under any mode.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Rects are rebuilt when the measured size or the error text's natural size changes.
        // Repeat passes otherwise reuse the cached widths and rects.
        comicErrorTextView.measure(MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        if (this.width != widthSize || this.height != heightSize
                || errorTextWidth != comicErrorTextView.getMeasuredWidth()
                || errorTextHeight != comicErrorTextView.getMeasuredHeight()) {
            this.width = widthSize;
            this.height = heightSize;


            comicImageWidth = width;
            comicImageHeight = height;

            Drawable errorImageDrawable = comicErrorImageView.getDrawable();
            errorImageWidth = errorImageDrawable.getIntrinsicWidth();
            errorImageHeight = errorImageDrawable.getIntrinsicHeight();
            comicErrorTextView.measure(MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            errorTextWidth = comicErrorTextView.getMeasuredWidth();
            errorTextHeight = comicErrorTextView.getMeasuredHeight();


            waterMarkWidth = waterMarkDrawable.getIntrinsicWidth();
            waterMarkHeight = waterMarkDrawable.getIntrinsicHeight();

            // The watermark hugs the bottom-right corner. With width 1080, height 1600 and a
            // 200x60 drawable, its rect is left 880, top 1540, right 1080, bottom 1600.
            waterMarkRect.right = width;
            waterMarkRect.left = width - waterMarkWidth;
            waterMarkRect.bottom = height;
            waterMarkRect.top = height - waterMarkHeight;

            comicImageRect.left = 0;
            comicImageRect.right = comicImageWidth;
            comicImageRect.top = 0;
            comicImageRect.bottom = comicImageHeight;

            errorImageRect.left = (width - errorImageWidth) / 2;
            errorImageRect.right = errorImageRect.left + errorImageWidth;
            // The icon and text are centered as one block. With height 1600, icon 200 and text 50,
            // the icon's top is (1600 - 200 - 50) / 2 = 675 and its bottom is 875, and the text
            // then runs from 875 to 925.
            errorImageRect.top = (height - errorImageHeight - errorTextHeight) / 2;
            errorImageRect.bottom = errorImageRect.top + errorImageHeight;

            // The text is centered horizontally on its own width, separately from the icon, so the
            // two left edges can differ.
            errorTextRect.left = (width - errorTextWidth) / 2;
            errorTextRect.right = errorTextRect.left + errorTextWidth;
            errorTextRect.top = errorImageRect.bottom;
            errorTextRect.bottom = errorTextRect.top + errorTextHeight;


        }

        // Children are sized on every pass from the cached values, including passes that skip the
        // rebuild.
        measureExactly(comicErrorImageView, errorImageWidth, errorImageHeight);
        measureExactly(comicErrorTextView, errorTextWidth, errorTextHeight);

        measureExactly(comicImageView, comicImageWidth, comicImageHeight);
        measureExactly(bottomWaterMarkView, waterMarkWidth, waterMarkHeight);

        setMeasuredDimension(this.width, this.height);
    }
}
