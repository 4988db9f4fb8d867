/*
 * Builds its dialog in code: an AppCompatDialog holding a vertical, centred LinearLayout with a
 * LoadingCircleView above a TextView. The setters store the message id and style, and
 * onCreateDialog reads them only when it runs, so they must be set before the dialog is shown. A
 * listener given to setDismissListener is called after the fragment's own dismiss handling.
 */
package com.bravovio.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.bravovio.account.view.LoadingCircleView;

/** The authorize screens' waiting dialog (style 1): a turning circle over its message, while the server answers. */
public class AccountDialogFragment extends DialogFragment {
    public static final String tag = "account_dialog";

    /**
     * Both stay 0 until their setters are called; if either is 0, no message text is shown.
     */
    private int messageId;
    private int dialogStyle;
    private DialogInterface.OnDismissListener dismissListener;

    public void setMessage(int messageId) {
        this.messageId = messageId;
    }

    public void setDialogStyle(int dialogStyle) {
        this.dialogStyle = dialogStyle;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(R.dimen.section_spacing);
        content.setPadding(padding, padding, padding, padding);
        LoadingCircleView circle = new LoadingCircleView(requireContext());
        circle.setImageResource(R.drawable.account_loading_circle);
        content.addView(circle);
        TextView message = new TextView(requireContext());
        // The text view is added in every case, but only style 1 with a non-zero message id puts
        // text in it.
        if (dialogStyle == 1 && messageId != 0) {
            message.setText(messageId);
        }
        content.addView(message);
        AppCompatDialog dialog = new AppCompatDialog(requireContext());
        dialog.setContentView(content);
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The fragment's own dismiss handling runs before the listener; with no listener set, only
        // that handling runs.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
