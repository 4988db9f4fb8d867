/*
 * Shows a text input dialog anchored to the bottom of the screen, optionally prefilled, and
 * reports the entered text to a StatusListener. newInstance stores the initial content in the
 * arguments. onCreateDialog builds the dialog, prefills the field and hooks up the send button.
 * The listener gets onResult with the fragment's tag, a success flag and the current text: true
 * from the send button, false from cancellation.
 */
package app.dialog4;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.sysato.comic.comic.R;

import comic.callbacks.StatusListener;

public class InputDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument key shared by newInstance and onCreateDialog.
     */
    private static final String CONTENT_TAG = "CONTENT_TAG";
    private EditText inputEditText;
    private String initialText;
    private StatusListener listener;

    public static InputDialogFragment newInstance(String content) {
        InputDialogFragment fragment = new InputDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CONTENT_TAG, content);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on onCreateDialog having already assigned inputEditText.
        inputEditText.requestFocus();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(listener != null) {
            listener.onResult(getTag(), false, readText());
        }
    }

    @Override
    public void onClick(View v) {
        if(listener != null){
            listener.onResult(getTag(), true, readText());
            // Cleared after reporting success, so no later callback on this fragment reports
            // again.
            listener = null;
        }
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height fitted to the
        // content.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        ContentDialog dialog = new ContentDialog(getActivity(), R.style.BottomDialog);
        dialog.setOnCancelListener(cancelListener);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.input_dialog, null);

        inputEditText = (EditText) contentView.findViewById(R.id.input_edit_text);
        if(getArguments() != null) {
           initialText = getArguments().getString(CONTENT_TAG);
        }

        if(!TextUtils.isEmpty(initialText)){
            inputEditText.setText(initialText);
            // Places the cursor after the prefilled text rather than at its start.
            inputEditText.setSelection(initialText.length());
        }
        ((ImageView) contentView.findViewById(R.id.send_button)).setOnClickListener(this);

        dialog.setDialogView(contentView, layoutParams);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        Context context = getContext();
        if(window != null && context != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Pins the window to the bottom, as wide as the display and as tall as its content;
            // this is skipped when the window or context is missing.
            params.gravity = Gravity.BOTTOM;
            params.width = context.getResources().getDisplayMetrics().widthPixels;
            params.height = -2;
            window.setAttributes(params);
        }

        return dialog;
    }

    private String readText() {
        // Returns an empty string when the dialog view was never created.
        return inputEditText != null ? inputEditText.getText().toString() : "";
    }

    /**
     * Set on the dialog in onCreateDialog. Like onCancel, it reports false together with whatever
     * text was typed.
     */
    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if(listener != null) {
                listener.onResult(getTag(), false, readText());
            }
        }
    };
}
