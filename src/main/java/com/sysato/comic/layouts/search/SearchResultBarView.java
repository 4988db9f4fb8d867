/*
 * Builds a search bar from a back button, a search text field, an options label and a line image
 * along the bottom, and sizes and places each one by hand. Sizes come from the screen width set in
 * initSizes, the paddings read in initSpacing, and the children's natural or drawable sizes.
 * onMeasure computes every child's rect in one pass and onLayout only applies them, so the views
 * from initViews and the rects from initRects must exist before the first measure. The text field
 * takes four fifths of the width left after the back button and both paddings, and the options
 * label takes the rest.
 */
package com.sysato.comic.layouts.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.comic.R;
import view.BaseCompoundView;

public class SearchResultBarView extends BaseCompoundView {
    
    private ImageView backView;
    private ImageView headLineView;
    private SearchEditText searchEditView;
    private TextView optionsTextView;
    
    private Rect backRect;
    private Rect headLineRect;
    private Rect editRect;
    private Rect optionsRect;
    
    private int paddingLeft;
    private int paddingTop;
    private int backWidth;
    private int backHeight;
    private int headLineWidth;
    private int headLineHeight;
    private int searchEditWidth;
    private int searchEditHeight;
    private int optionsTextWidth;
    private int optionsTextHeight;
    private int optionsWidth;
    private int optionsHeight;
    private int lineBottomPadding;
    
    public SearchResultBarView(Context context) {
        this(context, null);
    }
    
    public SearchResultBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    private void measureBackView() {
        // Spec 0 is UNSPECIFIED with size 0, so the back button reports its natural size.
        backView.measure(0, 0);
        backWidth = backView.getMeasuredWidth();
        backHeight = backView.getMeasuredHeight();
    }
    
    private void measureHeadLine() {
        headLineWidth = measuredWidth;
        // The line spans the full width and is as tall as its drawable's intrinsic height.
        headLineHeight = headLineView.getDrawable().getIntrinsicHeight();
    }
    
    private void measureEdit() {
        // Width 720, paddingLeft 20 and back 60 give (720 - 20 - 20 - 60) * 4 / 5 = 496.
        searchEditWidth = (measuredWidth - paddingLeft - paddingLeft - backWidth) * 4 / 5;
        searchEditHeight = searchEditView.getBackground().getIntrinsicHeight();
    }
    
    private void measureOptions() {
        optionsTextView.measure(0, 0);
        optionsTextWidth = optionsTextView.getMeasuredWidth();
        optionsTextHeight = optionsTextView.getMeasuredHeight();
    }
    
    private void computeOptionsSize() {
        // Takes what the text field leaves, here 720 - 496 - 20 - 20 - 60 = 124, so the integer
        // rounding from measureEdit lands in this slot; measureEdit must run first.
        optionsWidth = measuredWidth - searchEditWidth - paddingLeft - paddingLeft - backWidth;
        optionsHeight = searchEditHeight;
    }
    
    private void layoutBackRect() {
        backRect.left = paddingLeft;
        backRect.right = backRect.left + backWidth;
        backRect.top = paddingTop;
        backRect.bottom = backRect.top + backHeight;
    }
    
    private void layoutHeadLineRect() {
        headLineRect.left = 0;
        headLineRect.right = headLineWidth;
        headLineRect.bottom = measuredHeight;
        headLineRect.top = headLineRect.bottom - headLineHeight;
    }
    
    private void layoutEditRect() {
        // Starts after the back button plus half the label's spare width, e.g. (124 - 84) >> 1 =
        // 20, and ends at optionsRect.left. Both backRect and optionsRect must already be laid
        // out, and the resulting width can differ from searchEditWidth.
        editRect.left = backRect.right + ((optionsWidth - optionsTextWidth) >> 1);
        editRect.right = optionsRect.left;
        // Centres the field in the height above the line, e.g. (80 - 2 - 40) >> 1 = 19.
        editRect.top = (measuredHeight - headLineHeight - searchEditHeight) >> 1;
        editRect.bottom = editRect.top + searchEditHeight;
    }
    
    public final void layoutOptionsRect() {
        // Right-aligned to the full width, running from paddingTop to lineBottomPadding above the
        // bottom; it needs measuredHeight and computeOptionsSize to be set.
        optionsRect.right = measuredWidth;
        optionsRect.left = optionsRect.right - optionsWidth;
        optionsRect.top = paddingTop;
        optionsRect.bottom = measuredHeight - lineBottomPadding;
    }

    @Override
    public void initSpacing(Context context) {
        final Resources resources = context.getResources();
        paddingLeft = (int) resources.getDimension(R.dimen.back_padding_left);
        paddingTop = (int) resources.getDimension(R.dimen.back_padding_top);
        lineBottomPadding = (int) resources.
                getDimension(R.dimen.detail_line_padding_top);
    }

    @Override
    public void initViews(Context context) {
        final LayoutInflater factory = LayoutInflater.from(context);
        factory.inflate(R.layout.activity_search_result_bar_view, this);
        
        backView = (ImageView) findViewById(R.id.back_view);
        headLineView = (ImageView) findViewById(R.id.head_line_view);
        searchEditView = (SearchEditText) findViewById(R.id.search_result_bar_text_view);
        optionsTextView = (TextView) findViewById(R.id.options_text_view);
    }

    @Override
    public void initSizes(Context context) {
        final WindowManager wm = (WindowManager) context.
                getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics display = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(display);
        // measuredWidth is set here, so the first-pass check in onMeasure hinges on measuredHeight still
        // being 0
        measuredWidth = display.widthPixels;
    }

    @Override
    public void initRects(Context context) {
        backRect = new Rect();
        headLineRect = new Rect();
        editRect = new  Rect();
        optionsRect = new Rect();
    }

    public final SearchEditText getSearchEditView() {
        return searchEditView;
    }
    
    /**
     * Ignores the given bounds and places each child at the rect onMeasure computed, so onMeasure
     * must have run first.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        backView.layout(backRect.left, backRect.top, backRect.right, 
                backRect.bottom);
        headLineView.layout(headLineRect.left, headLineRect.top, 
                headLineRect.right, headLineRect.bottom);
        searchEditView.layout(editRect.left, editRect.top, 
                editRect.right, editRect.bottom);
        optionsTextView.layout(optionsRect.left, optionsRect.top, 
                optionsRect.right, optionsRect.bottom);
    }

    /**
     * The incoming specs are ignored, and the bar always reports the screen width and the height
     * found on the first pass. Later passes reuse the stored rects without measuring the children
     * again.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        int widthSpecMode = MeasureSpec.EXACTLY;
        int heightSpecMode = MeasureSpec.EXACTLY;
        
        // measuredWidth is already set by initDisplay, so this runs until measuredHeight is assigned
        // below, i.e. once
        if (measuredWidth == 0 || measuredHeight == 0) {
            
            measureBackView();
            measureHeadLine();
            measureEdit();
            widthSpecMode = MeasureSpec.makeMeasureSpec(searchEditWidth, 
                    MeasureSpec.EXACTLY);
            heightSpecMode = MeasureSpec.makeMeasureSpec(searchEditHeight, 
                    MeasureSpec.EXACTLY);
            // The field gets its exact computed size before computeOptionsSize reads
            // searchEditWidth.
            searchEditView.measure(widthSpecMode, heightSpecMode);
            computeOptionsSize();
            // An unspecified measure first finds the label's text width, which layoutEditRect
            // needs; the label is then remeasured to fill its whole slot.
            measureOptions();
            widthSpecMode = MeasureSpec.makeMeasureSpec(optionsWidth, 
                    MeasureSpec.EXACTLY);
            heightSpecMode = MeasureSpec.makeMeasureSpec(optionsHeight, 
                    MeasureSpec.EXACTLY);
            optionsTextView.measure(widthSpecMode, heightSpecMode);
            
            // must be set before the line and options rects, which hang off measuredHeight, e.g. 10 +
            // 60 + 8 + 2 = 80
            measuredHeight = paddingTop + backHeight + lineBottomPadding + headLineHeight;
            layoutBackRect();
            layoutHeadLineRect();
            layoutOptionsRect();
            layoutEditRect();
        }
        
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
    
    public final void setBackClick(final View.OnClickListener l) {
        backView.setOnClickListener(l);
    }
    
    public final void setSearchBtnClick(final View.OnClickListener l) {
        optionsTextView.setOnClickListener(l);
    }
    
    public final void setSearchBtnText(final String text) {
        // Null or empty text shows the search label and any other text shows the cancel label; the
        // passed text itself is never displayed.
        if (TextUtils.isEmpty(text))
            optionsTextView.setText(R.string.search_btn_text);
        else
            optionsTextView.setText(R.string.search_cancel_btn_text);
    }
    
}
