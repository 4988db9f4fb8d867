/*
 * A bottom-anchored, full-width dialog with confirm and cancel buttons, both routed to this
 * fragment's onClick. Confirm calls the listener's onAction and then dismisses the dialog; cancel
 * only dismisses it.
 */
package app.preview;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.sysato.comic.community.R;

public class ActionDialogFragment extends DialogFragment implements View.OnClickListener {
    OnActionListener listener;

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, neither button closes the dialog; only an outside touch or back
        // does.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.action_confirm) {
            listener.onAction();
        } else if (id == R.id.action_cancel) {
            dismiss();
        }
        // Runs for every click that passes the null check, after onAction in the confirm case.
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_action);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        // Bottom gravity plus MATCH_PARENT width makes the window span the screen width at its
        // bottom edge.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);

        dialog.findViewById(R.id.action_confirm).setOnClickListener(this);
        dialog.findViewById(R.id.action_cancel).setOnClickListener(this);
        return dialog;
    }

    public interface OnActionListener {
        void onAction();
    }
}
