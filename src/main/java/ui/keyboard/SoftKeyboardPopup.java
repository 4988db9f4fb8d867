/*
 * Measures the soft keyboard's height with an invisible popup: a zero-width, full-height window in
 * adjust-resize input mode, whose visible display frame shrinks when the keyboard opens. On every
 * global layout of that window, the frame's bottom is compared with a baseline and the difference
 * goes to the listener, with zero meaning no keyboard. show works only once the activity's content
 * view is attached to a window. close clears the listener before dismissing.
 */
package ui.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class SoftKeyboardPopup extends PopupWindow {
    private View anchorView;

    private int baseHeight = 0; // visible frame bottom recorded at the first layout in baseOrientation

    private int baseOrientation;

    private View contentLayout;

    private Activity activity;

    private int landscapeKeyboardHeight;
    private KeyboardHeightListener listener;
    private int portraitKeyboardHeight;

    public SoftKeyboardPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentLayout = new LinearLayout(activity);
        setContentView(contentLayout);
        setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        anchorView = activity.findViewById(android.R.id.content);
        // Zero width keeps the popup from covering the activity's content, while full height lets
        // its visible frame follow the resize.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (contentLayout != null)
                    updateKeyboardHeight();
            }
        });

    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void updateKeyboardHeight() {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        Rect rect = new Rect();
        contentLayout.getWindowVisibleDisplayFrame(rect);
        int orientation = getOrientation();
        // The bottom seen at the first layout in an orientation becomes the baseline. If the keyboard
        // is already open then, later heights are measured from that smaller bottom.
        if (baseHeight == 0 || baseOrientation != orientation) {
            // Example: a first bottom of 1920 and a later bottom of 1100 reports a height of 820.
            // After a rotation the next bottom becomes the new baseline, so the first report in
            // the new orientation is 0.
            baseHeight = rect.bottom;
            baseOrientation = orientation;
        }
        int height = baseHeight - rect.bottom;
        // The listener is called on every global layout, including repeats where the height has
        // not changed.
        if (height == 0) {
            notifyListener(0, orientation);
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                portraitKeyboardHeight = height;
                notifyListener(height, orientation);
            } else {
                landscapeKeyboardHeight = height;
                notifyListener(height, orientation);
            }
        }
    }

    private void notifyListener(int height, int orientation) {
        if (listener != null)
            listener.onHeightChanged(height, orientation);
    }

    public void close() {
        // Cleared first so that no height reaches the old listener after close.
        listener = null;
        dismiss();
    }

    public void setKeyboardListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    public void show() {
        // The window-token check stops the popup from being shown before the activity's content
        // view is attached. In that case nothing happens, and show can be called again later.
        if ((!isShowing()) && (anchorView.getWindowToken() != null)) {
            setBackgroundDrawable(new ColorDrawable());
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }
}
