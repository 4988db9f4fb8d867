/*
 * A card view that inflates a layout holding a ripple background, a title and a round icon, and
 * stays invisible until setData supplies an entrance result, which it then shows and reports on
 * click. onMeasure reads the smaller screen side and calls computeLayout, which fills the size
 * fields and the two rectangles that onLayout applies, so a measure pass must come before layout.
 * The card's size depends only on the screen and the title text, not on the parent's measure
 * specs.
 */
package com.bravovio.ad.video;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ads.api.ApiIpEntranceResult;
import com.bravovio.ad.base.R;
import de.hdodenhof.circleimageview.CircleImageView;
import image.loader.ImageTaskManager;

public class AdCardView extends ViewGroup {
    private int cardHeight;
    private int cardWidth;
    private CardClickListener listener;
    private int rippleSize;
    /**
     * Child bounds in card coordinates. computeLayout fills them during onMeasure and onLayout
     * applies them unchanged.
     */
    private Rect imageRect = new Rect();
    private Rect titleRect = new Rect();

    public RippleBackground rippleView;
    private int screenMinSize;
    private int titleHeight;
    public TextView titleView;
    public CircleImageView iconView;
    private int titleWidth;

    public interface CardClickListener {
        void onCardClick(ApiIpEntranceResult apiIpEntranceResult);
    }

    public AdCardView(Context context) {
        this(context, null);
    }

    public AdCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdCardView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        LayoutInflater.from(context).inflate(R.layout.a, this);
        this.rippleView = findViewById(R.id.h);
        this.titleView = findViewById(R.id.b);
        this.iconView = findViewById(R.id.a);
        setVisibility(View.INVISIBLE);
    }

    /**
     * Example with a smaller screen side of 1080px: cardWidth is 270 and rippleSize is 225. The
     * image inset is 22, because 1080*15/720 = 22.5 truncates, so imageRect spans 22 to 247 on
     * both axes. A title 200px wide gets left (270-200)/2 = 35, and its top is 247 minus the arrow
     * dimension, so it overlaps the ripple by that amount.
     */
    private void computeLayout() {
        int arrowHeight = getResources().getDimensionPixelSize(R.dimen.c);
        // Sizes are scaled against a 720px reference width.
        this.cardWidth = (this.screenMinSize * 180) / 720;
        measureUnspecified(this.titleView);
        this.titleWidth = this.titleView.getMeasuredWidth();
        this.titleHeight = this.titleView.getMeasuredHeight();
        // A title wider than the card is clamped to the card width, and the exact measure in
        // onMeasure then squeezes the text into that width.
        if (this.titleWidth > this.cardWidth) {
            this.titleWidth = this.cardWidth;
        }
        this.cardHeight = (this.cardWidth + this.titleHeight) - arrowHeight;
        this.rippleSize = (this.screenMinSize * 150) / 720;
        this.imageRect.left = (this.screenMinSize * 15) / 720;
        this.imageRect.right = this.imageRect.left + this.rippleSize;
        this.imageRect.top = (this.screenMinSize * 15) / 720;
        this.imageRect.bottom = this.imageRect.top + this.rippleSize;
        this.titleRect.left = (this.cardWidth - this.titleWidth) / 2;
        this.titleRect.right = this.titleRect.left + this.titleWidth;
        this.titleRect.top = this.imageRect.bottom - arrowHeight;
        this.titleRect.bottom = this.titleRect.top + this.titleHeight;
    }

    public static void layoutView(View view, Rect rect) {
        view.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Lets the title report its natural text size with no width or height limit.
     */
    protected static void measureUnspecified(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    private static void measureExactly(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutView(this.rippleView, this.imageRect);
        layoutView(this.titleView, this.titleRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Read again on every measure, so a rotation or display change gives new sizes. The
        // incoming specs are ignored.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        this.screenMinSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        computeLayout();
        measureExactly(this.titleView, this.titleWidth, this.titleHeight);
        measureExactly(this.rippleView, this.rippleSize, this.rippleSize);
        setMeasuredDimension(this.cardWidth, this.cardHeight);
    }

    /**
     * data and data.data are both dereferenced, so neither may be null. Each call replaces the
     * click handler. The handler reads the listener field only when a click happens, so
     * setListener may be called before or after this.
     */
    public void setData(final ApiIpEntranceResult data) {
        setVisibility(View.VISIBLE);
        this.titleView.setText(data.data.title);
        ImageTaskManager.loadBitmapInto(data.data.imageUrl, this.iconView, R.drawable.e);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdCardView.this.listener != null) {
                    AdCardView.this.listener.onCardClick(data);
                }
            }
        });
    }

    public void setListener(CardClickListener listener) {
        this.listener = listener;
    }
}
