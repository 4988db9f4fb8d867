/*
 * List row holding a single TextView with a borderless selectable foreground. arrangeContent works
 * out the sizes from the base class's measuredWidth and paddingXXXLarge, then onMeasure and
 * onLayoutContent use them, so it has to run before either of those. The text fills the row's
 * width, with equal padding above and below.
 */
package com.sysato.kankan.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.sysato.community.view.BaseViewGroup;
import com.sysato.kankan.layout.R;

public class TextItemView extends BaseViewGroup {

    public TextItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.community_list_text_item, this);
        textView = (TextView) findViewById(R.id.text);
        // Resolves the theme's borderless selectable drawable and recycles the TypedArray before
        // using it.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        Drawable selectableBorderless = typedArray.getDrawable(0);
        typedArray.recycle();
        setForeground(selectableBorderless);
        setClickable(true);
    }

    @Override
    public void onCreateContext(Context context) {
    }

    @Override
    public void arrangeContent() {
        verticalPadding = paddingXXXLarge;
        itemWidth = measuredWidth;
        // Exact width with unspecified height lets line wrapping decide the text height.
        textView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        textHeight = textView.getMeasuredHeight();
        // For example, 24px padding and a 40px text height give a row 88px tall.
        totalHeight = verticalPadding + textHeight + verticalPadding;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-measures the text at the exact height computed in arrangeContent, so the child
        // matches the laid-out bounds.
        textView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(measuredWidth, totalHeight);
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void initViews() {
        // onLayoutContent writes into this Rect, so it must be created before layout.
        textBounds = new Rect();
    }

    @Override
    public void onLayoutContent(boolean changed, int l, int t, int r, int b) {
        textBounds.left = 0;
        textBounds.right = textBounds.left + itemWidth;
        textBounds.top = verticalPadding;
        textBounds.bottom = textBounds.top + textHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        textView.layout(textBounds.left, textBounds.top, textBounds.right, textBounds.bottom);
    }

    public TextView textView;
    private int itemWidth;
    private int textHeight;
    private int totalHeight;
    private int verticalPadding;

    private Rect textBounds;
}
