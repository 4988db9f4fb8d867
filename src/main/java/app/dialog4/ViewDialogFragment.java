/*
 * DialogFragment that shows a view set by the caller inside a ContentDialog, optionally stretched
 * to full width, and reports cancellation to a DismissCallback with the fragment's tag. The
 * configuration setters must be called before the dialog is created, since onCreateDialog reads
 * them once. Without a content view it falls back to the base dialog. onCreateView can also pin
 * the window to a position taken from the arguments.
 */
package app.dialog4;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import app.ui.picker.RewardAmountPicker;
import comic.callbacks.DismissCallback;

public class ViewDialogFragment extends DialogFragment {
    private DismissCallback dismissCallback;
    private boolean fullWidth = false;
    private boolean canceledOnTouchOutside = true;
    private View contentView;
    /**
     * Passed to the ContentDialog. When a callback is set, it reports the same tag as the onCancel
     * override.
     */
    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (dismissCallback != null) {
                dismissCallback.onDismiss(getTag());
            }
        }
    };

    public ViewDialogFragment() {
    }

    /**
     * Attaches an empty Bundle, so onCreateView takes its arguments branch rather than returning a
     * RewardAmountPicker.
     */
    public static ViewDialogFragment newInstance() {
        Bundle args = new Bundle();
        ViewDialogFragment fragment = new ViewDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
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
            dialog.setSimpleView(contentView);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // With fullWidth, the window spans the parent's width and wraps its height; otherwise
            // ContentDialog's wrap-content size stays.
            if (fullWidth && dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        } else {
            return super.onCreateDialog(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Only a fragment built without arguments, such as through the bare constructor, gets a
        // RewardAmountPicker as its view.
        if (bundle == null) {
            return new RewardAmountPicker(getActivity());
        } else {
            int dialogTag = bundle.getInt("self_dialog_tag", -1);
            int y = bundle.getInt("self_dialog_show_y", -1);
            int x = bundle.getInt("self_dialog_show_x", -1);
            // Missing keys read as -1, so y passes the nonzero test unless it was stored as 0.
            // With tag 100, x 20 and y 300, the window is anchored top-left with offsets 20 and
            // 300.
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
