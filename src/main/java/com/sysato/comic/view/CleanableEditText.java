/*
 * A text field whose right compound drawable works as a clear button. The button shows only while
 * the field holds text, and releasing a touch over it empties the field. The focus listener and
 * text watcher registered in init both switch the drawable through setClearDrawableVisible, using
 * the shared focused flag. On a separate path, dispatchTouchEvent can reject touches that fall
 * outside a centered area sized by setTouchAreaScale.
 */
package com.sysato.comic.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class CleanableEditText extends AppCompatEditText {

    /**
     * Kept so the drawable can be put back after setClearDrawableVisible(false) has replaced it
     * with null; if no right drawable was set, it is null and no button ever appears.
     */
    private Drawable clearDrawable;

    /**
     * Written by the focus listener through the static accessors, then read back within the same
     * focus callback.
     */
    private boolean focused;

    /**
     * Both scales start at 1.0, which means the whole view accepts touches and the area check is
     * skipped.
     */
    private float scaleX = 1.0F;

    private float scaleY = 1.0F;

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    static boolean isInputFocused(CleanableEditText editText) {
        return editText.focused;
    }

    static void setInputFocused(CleanableEditText editText, boolean focused) {
        editText.focused = focused;
    }

    private void init() {
        // The right compound drawable acts as the clear button
        clearDrawable = getCompoundDrawables()[2];
        // The focus listener hides the button when focus is lost and shows it on focus only if
        // there is text.
        setOnFocusChangeListener(new ClearFocusListener());
        addTextChangedListener(new ClearTextWatcher());
        // Starts hidden until focus or a text change shows it, even when the layout supplied the
        // drawable.
        setClearDrawableVisible(false);
    }

    /**
     * Limits touches to a centered area of the given fractions of the view's width and height.
     */
    public void setTouchAreaScale(float scaleX, float scaleY) {
        // Example: on a 200 x 100 view, scales 0.5 and 0.5 accept touches only inside the 100 x 50
        // rectangle from (50, 25) to (150, 75).
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int width = getWidth();
        int height = getHeight();
        // Before the view has been laid out its size is zero, so every touch passes through
        // without the area check.
        if (width != 0 && height != 0) {
            float scaleX = this.scaleX;
            if (scaleX != 1.0F || scaleY != 1.0F) {
                int areaWidth = (int) (width * scaleX);
                int areaHeight = (int) (height * scaleY);
                int areaLeft = (width - areaWidth) / 2;
                int areaTop = (height - areaHeight) / 2;
                float x = event.getX();
                float y = event.getY();
                // With the 200 x 100 view and 0.5 scales: areaWidth 100, areaLeft 50, areaHeight
                // 50, areaTop 25, so x must be 50 to 150 and y must be 25 to 75, edges included.
                if (x >= areaLeft && x <= areaWidth + areaLeft && y >= areaTop && y <= areaHeight + areaTop) {
                    return super.dispatchTouchEvent(event);
                }
                // Returning false means the view doesn't handle the event; when this happens on
                // ACTION_DOWN, the rest of that gesture is not delivered to this view.
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * While the drawable is hidden, total right padding equals the plain
     * right padding, so the band is empty and nothing is cleared.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Releasing the touch over the right drawable clears the text
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            // Clearing the text runs ClearTextWatcher, which hides the button because the length
            // is now 0; the event still goes on to the superclass.
            setText("");
        }
        return super.onTouchEvent(event);
    }

    protected void setClearDrawableVisible(boolean visible) {
        Drawable drawable = visible ? clearDrawable : null;
        // Replaces only the right slot and keeps the left, top and bottom drawables; the drawable
        // keeps the bounds it already has, because setCompoundDrawables doesn't measure it.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], drawable, getCompoundDrawables()[3]);
    }

    private class ClearFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            CleanableEditText.setInputFocused(CleanableEditText.this, hasFocus);
            boolean isFocused = CleanableEditText.isInputFocused(CleanableEditText.this);
            boolean notEmpty = false;
            if (isFocused) {
                // Gaining focus shows the button only when at least one character is present, so
                // an empty focused field shows none.
                boolean visible = CleanableEditText.this.getText().toString().length() >= 1 ? true : notEmpty;
                CleanableEditText.this.setClearDrawableVisible(visible);
            } else {
                CleanableEditText.this.setClearDrawableVisible(false);
            }
        }
    }

    private class ClearTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // This runs on every text change whether or not the field has focus, so setting text
            // in code also shows the button while the text is non-empty.
            boolean visible = CleanableEditText.this.getText().toString().length() >= 1;
            CleanableEditText.this.setClearDrawableVisible(visible);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
