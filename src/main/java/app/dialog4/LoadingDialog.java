/*
 * Dialog that shows a LoadingView sized to the default display's pixel width and height, which are
 * read once when the dialog is built.
 */
package app.dialog4;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.sysato.comic.base.ui.R;
import com.sysato.comic.layouts.LoadingView;

public class LoadingDialog extends Dialog {
    private LoadingView loadingView;
    private int screenWidth;
    private int screenHeight;

    public LoadingDialog(Context context) {
        super(context, R.style.e);
        measureScreen(context);
        loadingView = new LoadingView(context);
        // The view's layout params carry the screen size while the window below wraps its content,
        // so the window's size comes from this view.
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
        setContentView(loadingView);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Must run before the LoadingView's params are set, since those params read screenWidth and
     * screenHeight.
     */
    private void measureScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
}
