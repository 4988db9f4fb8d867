/*
 * Works like ViewDialogFragment, except that the window width is the default display's width minus
 * an inset on each side, and the content view is stretched across that width. The setters must run
 * before onCreateDialog reads them. Without a content view the base dialog is used, and
 * onCreateView applies the same positioning driven by the arguments. Cancellation reports the
 * fragment's tag to the DismissCallback when one is set.
 */
package app.dialog4;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import app.ui.picker.RewardAmountPicker;
import comic.callbacks.DismissCallback;

public class ViewWidthDialogFragment extends DialogFragment {
    private DismissCallback dismissCallback;
    /**
     * Pixels removed from each side of the screen width; 0 makes the window as wide as the
     * display.
     */
    private int horizontalInset = 0;
    private boolean canceledOnTouchOutside = true;
    private View contentView;
    /**
     * Handed to the ContentDialog as its cancel listener, mirroring the onCancel override.
     */
    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (dismissCallback != null) {
                dismissCallback.onDismiss(getTag());
            }
        }
    };

    public ViewWidthDialogFragment() {
    }

    /**
     * Sets an empty Bundle, so onCreateView skips the RewardAmountPicker branch.
     */
    public static ViewWidthDialogFragment newInstance() {
        Bundle args = new Bundle();
        ViewWidthDialogFragment fragment = new ViewWidthDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setHorizontalInset(int inset) {
        this.horizontalInset =inset;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dismissCallback != null) {
            dismissCallback.onDismiss(getTag());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (contentView != null) {
            ContentDialog dialog = new ContentDialog(getActivity());
            dialog.setOnCancelListener(cancelListener);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the view fills the window's width
            // and wraps its height.
            dialog.setDialogView(contentView, new FrameLayout.LayoutParams(-1, -2));
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            if (dialog.getWindow() != null) {
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                // Width example: a 1080-pixel display with an inset of 48 gives 1080 - 96 = 984
                // pixels, and the height wraps the content.
                dialog.getWindow().setLayout(dm.widthPixels - 2 * horizontalInset, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        } else {
            return super.onCreateDialog(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without arguments, the fragment's view is a new RewardAmountPicker.
        if (bundle == null) {
            return new RewardAmountPicker(getActivity());
        } else {
            int dialogTag = bundle.getInt("self_dialog_tag", -1);
            int y = bundle.getInt("self_dialog_show_y", -1);
            int x = bundle.getInt("self_dialog_show_x", -1);
            // Unset keys default to -1, so positioning needs tag 100 and a y other than 0. x and y
            // become offsets from the top-left corner.
            if (dialogTag == 100 && y != 0) {
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.x = x;
                params.y = y;
                window.setAttributes(params);
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
