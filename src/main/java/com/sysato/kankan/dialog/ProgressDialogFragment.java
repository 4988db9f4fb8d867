/*
 * Shows a title-less progress dialog whose message can be set before or after its view exists. A
 * message set early is stored in the arguments bundle, and onActivityCreated copies it to the text
 * view. onStart sizes the window to half the screen width, at most 320dp. The dialog's dismiss
 * listener is replaced by one that removes the fragment and then calls the caller's callback.
 */
package com.sysato.kankan.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sysato.kankan.layout.R;

public class ProgressDialogFragment extends DialogFragment {

    public static final String TAG = ProgressDialogFragment.class.getCanonicalName();

    private View contentView;
    private TextView messageView;
    private DialogInterface.OnDismissListener dismissCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.KanKanDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with a null parent, so the root's layout size is not applied; setDialogWidth
        // sets the window size instead.
        contentView = getActivity().getLayoutInflater().inflate(R.layout.community_dialog_progress, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        messageView = (TextView) contentView.findViewById(R.id.progress_text);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Context context = getActivity();
        final double width = 0.5;
        setDialogWidth(context, width);
    }

    // Scales the dialog to a fraction of the screen width, capped at 320dp.
    public void setDialogWidth(Context context, double widthScale) {
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // For example, a display 1080px wide at density 3 gives 540 against a cap of 960, so 540;
        // 2560px at density 2 gives 1280, capped to 640.
        int width = (int) (dialogWindow.getWindowManager().getDefaultDisplay().getWidth() * widthScale);

        float maxWidth = getDensity(context) * 320.0F;
        lp.width = width < maxWidth ? width : (int) maxWidth;

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    private float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Because this replaces the dialog's dismiss listener, it removes the fragment itself with
     * dismissAllowingStateLoss before forwarding to dismissCallback.
     */
    private DialogInterface.OnDismissListener internalDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            dismissAllowingStateLoss();
            if (null != dismissCallback) {
                dismissCallback.onDismiss(dialog);
            }
        }
    };

    public void setOnDismissCallback(DialogInterface.OnDismissListener dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setOnDismissListener(internalDismissListener);
        if (null == getArguments()) {
            return;
        }
        // The same key is read as a String and as an int, and only the one matching the stored
        // type yields a value: a wrong-type getString gives null and a wrong-type getInt gives 0.
        String message = getArguments().getString(DIALOG_MESSAGE);
        int messageId = getArguments().getInt(DIALOG_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        // When both checks pass, the resource id wins because it is applied last.
        if (messageId > 0) {
            messageView.setText(messageId);
        }
    }

    /**
     * Before onViewCreated the text view is null, so the id goes into the arguments for
     * onActivityCreated to apply.
     */
    public void setMessage(int messageId) {
        if (null != messageView) {
            messageView.setText(messageId);
        } else {
            if (null == getArguments()) {
                setArguments(new Bundle());
            }
            getArguments().putInt(ProgressDialogFragment.DIALOG_MESSAGE, messageId);
        }
    }

    private static final String DIALOG_MESSAGE = "DIALOG_MESSAGE";
}
