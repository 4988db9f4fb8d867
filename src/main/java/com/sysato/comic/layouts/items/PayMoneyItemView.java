/*
 * Lays out a payment row in one measure pass. An image sits at the top-left, a value text to its
 * right ends at the vertical middle, a price text lies directly beneath that, and a divider line
 * runs along the bottom from under the texts' left edge to the screen's right edge. onMeasure
 * computes every size and rectangle in a fixed order, because later steps read earlier results.
 * onLayout only copies the stored rectangles onto the children. readScreenWidth, readDimens and
 * createBounds have to run before that pass, and the image and line views need drawables by then.
 */
package com.sysato.comic.layouts.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.layouts.BaseItemView;

public class PayMoneyItemView extends BaseItemView {

    /**
     * 图片
     */
    private int payImageWidth;
    private int payImageHeight;
    private ImageView payImageView;
    private Rect imageBounds;

    private TextView payValueView;
    private int payValueWidth;
    private int payValueHeight;
    private Rect valueBounds;

    private TextView payPriceView;
    private int payPriceWidth;
    private int payPriceHeight;
    private Rect priceBounds;

    /**
     * 线
     */
    private ImageView payLineView;
    private int payLineWidth;
    private int payLineHeight;
    private Rect lineBounds;

    private int paddingLeft;
    private int paddingTop;

    /**
     * 图片与线之间的间隔
     */
    private int imageLineGap;

    private int textPaddingLeft;
    private int rewardPaddingRight;

    public PayMoneyItemView(Context context) {
        this(context, null);
    }

    public PayMoneyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses the drawable's intrinsic pixel size. If the view has no drawable, getDrawable returns
     * null and this throws a NullPointerException.
     */
    private void measureImage(){
        Drawable drawable = payImageView.getDrawable();
        payImageWidth = drawable.getIntrinsicWidth();
        payImageHeight = drawable.getIntrinsicHeight();
    }

    /**
     * UNSPECIFIED in both directions lets the text report its natural size with no width limit,
     * based on whatever text it holds at this moment.
     */
    private void measureValue(){
        payValueView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        payValueWidth = payValueView.getMeasuredWidth();
        payValueHeight = payValueView.getMeasuredHeight();
    }

    private void measurePrice(){
        payPriceView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        payPriceWidth = payPriceView.getMeasuredWidth();
        payPriceHeight = payPriceView.getMeasuredHeight();
    }

    /**
     * Reads payImageWidth, so measureImage must run first. The width is chosen so the line's left
     * edge lands at paddingLeft + image width + textPaddingLeft, the same x as the texts. With
     * 1080, 30, 20 and 120 that is 1080 − 30 − 20 − 120 = 910, so the line spans 170 to 1080.
     */
    private void measureLine(){
        payLineWidth = viewWidth - paddingLeft - textPaddingLeft - payImageWidth;
        Drawable drawable = payLineView.getDrawable();
        payLineHeight = drawable.getIntrinsicHeight();
    }

    private void layoutImageBounds(){
        imageBounds.left = paddingLeft;
        imageBounds.right = imageBounds.left + payImageWidth;
        imageBounds.top = paddingTop;
        imageBounds.bottom = imageBounds.top + payImageHeight;
    }

    /**
     * Reads viewHeight and imageBounds, so it must run after the height is set and after
     * layoutImageBounds. The text's bottom sits on the vertical middle: with a height of 170 the
     * text spans 85 − payValueHeight to 85.
     */
    private void layoutValueBounds(){
        valueBounds.bottom = viewHeight >> 1;
        valueBounds.top = valueBounds.bottom - payValueHeight;
        valueBounds.left = imageBounds.right + textPaddingLeft;
        valueBounds.right = valueBounds.left + payValueWidth;
    }

    /**
     * Starts exactly where the value text ends and shares its left edge, so the two texts form one
     * left-aligned block centred on the middle line.
     */
    private void layoutPriceBounds(){
        priceBounds.left = valueBounds.left;
        priceBounds.right = priceBounds.left + payPriceWidth;
        priceBounds.top = valueBounds.bottom;
        priceBounds.bottom = priceBounds.top + payPriceHeight;
    }

    /**
     * Anchored to the bottom-right corner, with the line drawable's intrinsic height as its
     * thickness.
     */
    private void layoutLineBounds(){
        lineBounds.right = viewWidth;
        lineBounds.left = lineBounds.right - payLineWidth;
        lineBounds.bottom = viewHeight;
        lineBounds.top = lineBounds.bottom - payLineHeight;
    }

    @Override
    public void inflateViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_pay_money_item_view, this);
        payImageView = (ImageView) findViewById(R.id.pay_money_image_view);
        payValueView = (TextView) findViewById(R.id.pay_money_value_view);
        payPriceView = (TextView) findViewById(R.id.pay_money_view);
        payLineView = (ImageView) findViewById(R.id.pay_money_line_view);
    }

    @Override
    public void readScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        viewWidth = outMetrics.widthPixels;
    }

    @Override
    public void readDimens(Context context) {
        Resources res = context.getResources();
        paddingLeft = (int) res.getDimension(R.dimen.pay_money_padding_left);
        paddingTop = (int) res.getDimension(R.dimen.pay_money_padding_top);
        // The gap below the image equals the top padding, so the image has the same space above it
        // as between it and the line.
        imageLineGap = paddingTop;
        textPaddingLeft = (int) res.getDimension(R.dimen.pay_money_text_padding_left);
        rewardPaddingRight = (int) res.getDimension(R.dimen.pay_money_reward_padding_right);
    }

    @Override
    public void createBounds(Context context) {
        imageBounds = new Rect();
        valueBounds = new Rect();
        priceBounds = new Rect();
        lineBounds = new Rect();
    }

    public final ImageView getPayImageView(){
        return payImageView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        payImageView.layout(imageBounds.left, imageBounds.top, imageBounds.right, imageBounds.bottom);
        payValueView.layout(valueBounds.left, valueBounds.top, valueBounds.right, valueBounds.bottom);
        payPriceView.layout(priceBounds.left, priceBounds.top, priceBounds.right, priceBounds.bottom);
        payLineView.layout(lineBounds.left, lineBounds.top, lineBounds.right, lineBounds.bottom);
    }

    /**
     * Runs only while a dimension is zero, so the rectangles, text widths included, reflect the
     * text present at that first pass. Text changed later keeps the old rectangles. Each child is
     * then measured EXACTLY at its computed size, so its measured size matches the rectangle
     * onLayout gives it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (viewWidth == 0 || viewHeight == 0){
            measureImage();
            payImageView.measure(MeasureSpec.makeMeasureSpec(payImageWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(payImageHeight, MeasureSpec.EXACTLY));
            measureValue();
            payValueView.measure(MeasureSpec.makeMeasureSpec(payValueWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(payValueHeight, MeasureSpec.EXACTLY));
            measurePrice();
            payPriceView.measure(MeasureSpec.makeMeasureSpec(payPriceWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(payPriceHeight, MeasureSpec.EXACTLY));
            measureLine();
            payLineView.measure(MeasureSpec.makeMeasureSpec(payLineWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(payLineHeight, MeasureSpec.EXACTLY));
            // Example: paddingTop 24, a 120-pixel image and a 2-pixel line give 24 + 120 + 24 + 2
            // = 170. This must come before the layout calls below, which read viewHeight.
            viewHeight = paddingTop + payImageHeight + imageLineGap + payLineHeight;
            layoutImageBounds();
            layoutValueBounds();
            layoutPriceBounds();
            layoutLineBounds();
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * These setters change only the text. The value and price rectangles stay as the guarded
     * onMeasure first computed them.
     */
    public final void setPayPriceText(int resId){
        payPriceView.setText(resId);
    }

    public final void setPayPriceText(String text){
        payPriceView.setText(text);
    }

    public final void setPayValueText(int resId){
        payValueView.setText(resId);
    }

    public final void setPayValueText(String text){
        payValueView.setText(text);
    }

}
