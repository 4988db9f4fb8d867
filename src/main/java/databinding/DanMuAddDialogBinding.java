/*
 * Holds the danmu dialog's root, text field and send button exactly as the caller passes them. It
 * does no inflation or view lookup of its own.
 */
package databinding;

import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

/** Typed references to layout_add_danmu_dialog_fragment: the danmu field and its send button. */
public final class DanMuAddDialogBinding {
    private final ConstraintLayout rootView;

    public final EditText editText;

    public final AppCompatImageView sendButton;

    public DanMuAddDialogBinding(ConstraintLayout rootView, EditText editText, AppCompatImageView sendButton) {
        this.rootView = rootView;
        this.editText = editText;
        this.sendButton = sendButton;
    }
}
