/*
 * The constructor fills the parent's width and wraps its height. It pads itself by 16dp on every
 * side and centres a ProgressBar, so the row is the bar's height plus 32dp.
 */
package widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A list's last row while a page loads: a spinning wheel.
 */
public class PlaceholderView extends FrameLayout {
    public PlaceholderView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
