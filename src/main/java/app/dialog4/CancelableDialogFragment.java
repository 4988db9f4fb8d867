/*
 * Shows a LoadingDialog from a DialogFragment that cannot be dismissed by touching outside it, and
 * passes a cancel listener supplied by the caller to that dialog.
 */
package app.dialog4;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class CancelableDialogFragment extends DialogFragment {
    private DialogInterface.OnCancelListener cancelListener;

    public CancelableDialogFragment() {
    }

    /**
     * Read only in onCreateDialog, so it must be set before the dialog is created to take effect.
     */
    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new LoadingDialog(getContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
