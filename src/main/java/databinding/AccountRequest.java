/*
 * Inflates or binds the comment input layout and checks that both required child views exist
 * before returning typed references. inflate always inflates without attaching. It adds the root
 * to the parent only when asked, then delegates to bind, which fails fast with the missing view's
 * resource name.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.sysato.comic.comment.R;

/** Typed references to comment_input_dialog, the comment input: the text field and its send button. */
public final class AccountRequest {
    private final LinearLayout rootView;

    public final EditText commentEdit;

    public final ImageView sendButton;

    private AccountRequest(LinearLayout rootView, EditText commentEdit, ImageView sendButton) {
        this.rootView = rootView;
        this.commentEdit = commentEdit;
        this.sendButton = sendButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static AccountRequest inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating unattached returns the layout's own root, which bind casts to LinearLayout;
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.comment_input_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AccountRequest bind(View rootView) {
        // id tracks the view being checked, so the exception names the first one missing: the text
        // field if absent, otherwise the send button.
        int id = R.id.comment_edit;
        EditText commentEdit = ViewBindings.findChildViewById(rootView, id);
        if (commentEdit != null) {
            id = R.id.send_button;
            ImageView sendButton = ViewBindings.findChildViewById(rootView, id);
            if (sendButton != null) {
                return new AccountRequest((LinearLayout) rootView, commentEdit, sendButton);
            }
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
