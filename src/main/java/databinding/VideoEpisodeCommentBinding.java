/*
 * Inflates or binds a video episode's comment sheet and verifies that its close button, input
 * container and send icon exist. inflate always inflates unattached, adds the root to the parent
 * only when asked, and then calls bind. bind checks the three views in a fixed order and builds
 * the binding only after all are found.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.sysato.comic.comment.R;

/** Typed references to video_episode_comment, a video episode's comment sheet: close, the input bar and its send icon. */
public final class VideoEpisodeCommentBinding {
    private final LinearLayout rootView;

    public final TextView closeButton;

    public final LinearLayout postContainer;

    public final ImageView sendIcon;

    private VideoEpisodeCommentBinding(LinearLayout rootView, TextView closeButton, LinearLayout postContainer,
            ImageView sendIcon) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.postContainer = postContainer;
        this.sendIcon = sendIcon;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static VideoEpisodeCommentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false returns the layout's own root, so bind's LinearLayout cast applies to it
        // and not to the parent.
        View root = inflater.inflate(R.layout.video_episode_comment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VideoEpisodeCommentBinding bind(View rootView) {
        // id is reassigned before each lookup, so the error names the first missing view in the
        // order close_button, post_container, send_icon.
        int id = R.id.close_button;
        TextView closeButton = ViewBindings.findChildViewById(rootView, id);
        if (closeButton != null) {
            id = R.id.post_container;
            LinearLayout postContainer = ViewBindings.findChildViewById(rootView, id);
            if (postContainer != null) {
                id = R.id.send_icon;
                ImageView sendIcon = ViewBindings.findChildViewById(rootView, id);
                if (sendIcon != null) {
                    // The root cast happens only after all three children are found, so a missing
                    // child is reported before a wrong root type could throw.
                    return new VideoEpisodeCommentBinding((LinearLayout) rootView, closeButton, postContainer, sendIcon);
                }
            }
        }
        // getResourceName turns the last checked id into its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
