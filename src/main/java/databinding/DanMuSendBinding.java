/*
 * Inflates or binds the danmaku input bar and checks that both required children exist before
 * returning typed references. inflate always inflates unattached and adds the root to the parent
 * only when asked. It then delegates to bind, which casts the root to LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import media.ake.base.player.R;

/** Typed references to dan_mu_send, the danmaku input bar: the text field and its send button. */
public final class DanMuSendBinding {
    private final LinearLayout rootView;

    public final EditText mySendEdt;

    public final TextView mySendButton;

    private DanMuSendBinding(LinearLayout rootView, EditText mySendEdt, TextView mySendButton) {
        this.rootView = rootView;
        this.mySendEdt = mySendEdt;
        this.mySendButton = mySendButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DanMuSendBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with false returns the layout's own root even when attachment is requested, so
        // bind searches the right view.
        View root = inflater.inflate(R.layout.dan_mu_send, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DanMuSendBinding bind(View rootView) {
        // id always holds the view currently being checked, so the thrown message names the first
        // missing one, for example my_send_button when only the button is absent.
        int id = R.id.my_send_edt;
        EditText mySendEdt = ViewBindings.findChildViewById(rootView, id);
        if (mySendEdt != null) {
            id = R.id.my_send_button;
            TextView mySendButton = ViewBindings.findChildViewById(rootView, id);
            if (mySendButton != null) {
                return new DanMuSendBinding((LinearLayout) rootView, mySendEdt, mySendButton);
            }
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
