/*
 * Extends EditText so that an ArrayIndexOutOfBoundsException thrown while measuring, setting text
 * or changing gravity is absorbed by swapping the content for a plain String copy, which carries
 * no spans, and then retrying. Each text change is also forwarded, in list order, to every
 * EmoticonTextWatcher in the public emoticonFilters list, which stays null until a caller assigns
 * it.
 */
package com.bravovio.emojikeyboard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import watcher.EmoticonTextWatcher;

public class EmoticonsEditText extends EditText {

    /**
     * Read on every text change; callers own the list and may replace it at any time.
     */
    public List<EmoticonTextWatcher> emoticonFilters;

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangedListener(SizeChangedListener onSizeChangedListener) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ArrayIndexOutOfBoundsException e) {
            // A second failure during the retry is not caught here and propagates to the caller.
            this.setText(this.getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        try {
            super.setText(text, type);
        } catch (ArrayIndexOutOfBoundsException e) {
            // The single-argument setText routes back through this override with the String copy.
            setText(text.toString());
        }
    }

    @Override
    public void setGravity(int gravity) {
        try {
            super.setGravity(gravity);
        } catch (ArrayIndexOutOfBoundsException e) {
            this.setText(this.getText().toString());
            super.setGravity(gravity);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        List<EmoticonTextWatcher> filters = this.emoticonFilters;
        // While the filter list is null there is nothing to notify.
        if (filters == null) {
            return;
        }
        for (EmoticonTextWatcher filter : filters) {
            filter.filter(this, text, start, before, after);
        }
    }

    public interface SizeChangedListener {
    }
}
