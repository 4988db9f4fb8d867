/*
 * Dialog whose content is a single transparent FrameLayout holder. Callers swap the one shown view
 * in through setSimpleView or setDialogView, and the window wraps that content.
 */
package app.dialog4;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.sysato.comic.base.ui.R;

public class ContentDialog extends Dialog {
    private Context context;
    private FrameLayout contentFrame;

    public ContentDialog(Context context) {
        super(context, R.style.e);
        this.context = context;
        contentFrame = new FrameLayout(context);
        contentFrame.setBackgroundColor(Color.TRANSPARENT);
        setContentView(contentFrame);

        // The window size is set to wrap content so that its size follows the hosted view.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Same setup as the one-argument constructor, but with a theme chosen by the caller instead of
     * R.style.e.
     */
    public ContentDialog(Context context, int style) {
        super(context, style);
        this.context = context;
        contentFrame = new FrameLayout(context);
        contentFrame.setBackgroundColor(Color.TRANSPARENT);
        setContentView(contentFrame);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    public final void setSimpleView(View view) {
        setDialogView(view, null);
    }

    /**
     * Clears the holder first, so only the latest view is shown. With null params the view is
     * wrapped and centered; ViewWidthDialogFragment passes MATCH_PARENT width params so the view
     * stretches across the window.
     */
    public final void setDialogView(View view, FrameLayout.LayoutParams params) {
        contentFrame.removeAllViews();
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
        }
        contentFrame.addView(view, params);
    }
}
