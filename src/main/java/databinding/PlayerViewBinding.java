/*
 * Binds the danmaku view found inside an existing player view. There is no inflate method; the
 * caller passes the CustomPlayerView whose children are searched.
 */
package databinding;

import android.view.View;

import androidx.viewbinding.ViewBindings;

import com.kuaishou.akdanmaku.ui.DanmakuView;

import media.ake.base.player.R;
import media.ake.base.player.widget.CustomPlayerView;

/** Typed references to the views inside the player view: the danmaku view over the video. */
public final class PlayerViewBinding {
    private final CustomPlayerView rootView;

    public final DanmakuView danmakuView;

    private PlayerViewBinding(CustomPlayerView rootView, DanmakuView danmakuView) {
        this.rootView = rootView;
        this.danmakuView = danmakuView;
    }

    public CustomPlayerView getRoot() {
        return rootView;
    }

    public static PlayerViewBinding bind(CustomPlayerView rootView) {
        // The search runs only over the player view's own children.
        DanmakuView danmakuView = ViewBindings.findChildViewById(rootView, R.id.danmaku_view);
        // A missing danmaku_view throws with its resource name, so a returned binding always holds
        // a non-null danmaku view.
        if (danmakuView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(R.id.danmaku_view));
        }
        return new PlayerViewBinding(rootView, danmakuView);
    }
}
