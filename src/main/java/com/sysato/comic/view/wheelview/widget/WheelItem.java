/*
 * One wheel row: a FrameLayout holding a centered horizontal LinearLayout with an optional image
 * to the left of a single line of text. Every constructor runs initViews, so imageView and
 * textView exist before any setter is called. setImage reveals the image, which starts hidden.
 */
package com.sysato.comic.view.wheelview.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WheelItem extends FrameLayout {
    public ImageView imageView;
    public TextView textView;

    public WheelItem(Context context) {
        super(context);
        initViews();
    }

    public WheelItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WheelItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        // 线性布局，放置图片+文字
        LinearLayout linearLayout = new LinearLayout(getContext());
        // Converts 45 dp to pixels with rounding, e.g. density 2.0 gives 45 × 2.0 + 0.5 = 90.5,
        // truncated to 90 px.
        LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (45 * getContext().getResources().getDisplayMetrics().density + 0.5f));

        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        addView(linearLayout, linearLayoutParams);

        // 图片
        imageView = new ImageView(getContext());
        // The integer tags 100 and 101 make the image and the text findable with findViewWithTag.
        imageView.setTag(100);
        // GONE takes no space, so the text stays centered until setImage shows the image.
        imageView.setVisibility(GONE);
        LayoutParams imageViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A fixed 20 raw pixels, not scaled by screen density.
        imageViewParams.rightMargin = 20;
        linearLayout.addView(imageView, imageViewParams);

        // 文字
        textView = new TextView(getContext());
        textView.setTag(101);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine();
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        LayoutParams textViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        linearLayout.addView(textView, textViewParams);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setImage(int resourceId) {
        imageView.setVisibility(VISIBLE);
        imageView.setImageResource(resourceId);
    }
}
