/*
 * Inflates the inline player layout and binds its one required player view, checking that it
 * exists. inflate adds the root to the parent only after inflating, then delegates to bind, which
 * casts the root to FrameLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBindings;

import media.ake.base.player.R;
import media.ake.base.player.widget.CustomPlayerView;

/** Typed references to the inline player's layout_fragment_player: the player view in a frame. */
public final class PlayerBinding {
    private final FrameLayout rootView;

    public final CustomPlayerView playerView;

    private PlayerBinding(FrameLayout rootView, CustomPlayerView playerView) {
        this.rootView = rootView;
        this.playerView = playerView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static PlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating unattached keeps the returned view as the layout root for the FrameLayout cast
        // in bind.
        View root = inflater.inflate(R.layout.layout_fragment_player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PlayerBinding bind(View rootView) {
        CustomPlayerView playerView = ViewBindings.findChildViewById(rootView, R.id.player_view);
        // A layout without player_view throws NullPointerException naming the missing resource,
        // instead of returning a binding with a null player.
        if (playerView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(R.id.player_view));
        }
        return new PlayerBinding((FrameLayout) rootView, playerView);
    }
}
