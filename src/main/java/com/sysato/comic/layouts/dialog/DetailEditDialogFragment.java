/*
 * Shows a single comment editor in a full-width dialog at the bottom of the screen, prefilled from
 * the "CONTENT_TAG" argument, and reports the outcome to a StatusCallback. The callback comes from
 * setCallback or, if the host activity implements StatusCallback, from onAttach. Tapping send
 * reports true with the text and dismisses. Cancelling by back or by touching outside reports
 * false with the current text. Each path nulls the callback after reporting, so one callback gets
 * a single result.
 */
package com.sysato.comic.layouts.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.sysato.comic.detail.R;
import com.sysato.comic.layouts.CommentEditView;

import comic.callbacks.StatusCallback;

import app.dialog4.ContentDialog;

public class DetailEditDialogFragment extends DialogFragment implements View.OnClickListener {

    private StatusCallback callback;
    private String initialContent;
    private EditText editText;

    private String getInputText() {
        // Returns "" until onCreateDialog has built the editor, so callbacks never receive null
        // text.
        return editText != null ? editText.getText().toString() : "";
    }

    public static DetailEditDialogFragment newInstance(String content) {
        DetailEditDialogFragment fragment = new DetailEditDialogFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read back in onCreateDialog.
        bundle.putString("CONTENT_TAG", content);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallback(StatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Replaces any callback passed to setCallback earlier if the host activity implements
        // StatusCallback.
        if (context instanceof StatusCallback) {
            callback = (StatusCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Its editor is built only in onCreateDialog, so it shows as a dialog also where its host
        // adds it to a container, as GeneralActivity does for the route manga://detail/editDialog.
        setShowsDialog(true);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Both this method and cancelListener may run for one cancel; whichever runs first clears
        // the callback, so false is reported at most once.
        if (callback != null) {
            // getTag is the fragment tag, which lets the callback tell which dialog answered.
            callback.onResult(getTag(), false, getInputText());
            callback = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onResult(getTag(), true, getInputText());
            callback = null;
        }
        // dismiss is not a cancel, and the callback is already null, so no false result follows a
        // confirm.
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ContentDialog dialog = new ContentDialog(getActivity(), R.style.BottomDialog);
        dialog.setOnCancelListener(cancelListener);
        CommentEditView editView = new CommentEditView(getContext());
        editText = editView.getEditView();
        if (getArguments() != null) {
            initialContent = getArguments().getString("CONTENT_TAG");
        }
        // Missing or empty content leaves the editor blank; otherwise the cursor goes to the end
        // so typing continues after the prefilled text.
        if (!TextUtils.isEmpty(initialContent)) {
            editText.setText(initialContent);
            editText.setSelection(initialContent.length());
        }
        editView.setSendClickListener(this);
        dialog.setDialogView(editView, layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        Context context = getContext();
        if (window != null && context != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.gravity = Gravity.BOTTOM;
            // Full display width plus bottom gravity makes the dialog span the bottom edge of the
            // screen.
            attrs.width = context.getResources().getDisplayMetrics().widthPixels;
            attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attrs);
        }
        return dialog;
    }

    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (callback != null) {
                callback.onResult(getTag(), false, getInputText());
                callback = null;
            }
        }
    };
}
