/*
 * Binds the video detail screen: a ConstraintLayout root with the player area, a cover, a loading
 * view, several FrameLayout containers, a title and four included layouts. bind walks the IDs in a
 * fixed order. The action and card includes are passed to VideoActionsBinding.bind and
 * VideoCardBinding.bind, while the error and pay includes are wrapped in the small nested classes
 * here. Those nested bind calls can throw on their own, so a failure may name an ID from an
 * included layout rather than from this one. The binding is built only when every lookup succeeds.
 */
package video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.sysato.comic.layouts.LoadingView;
import com.sysato.comic.video.R;

public final class VideoDetailBinding {
    private final ConstraintLayout rootView;

    public final VideoActionsBinding actionsBinding;

    public final FrameLayout bottomContainer;

    /**
     * Always the same object as rootView.
     */
    public final ConstraintLayout contentLayout;

    public final FrameLayout container;

    public final SimpleDraweeView videoplayerCover;

    public final LoadingView loadingView;

    public final AspectRatioFrameLayout playerView;

    public final FrameLayout sideContainer;

    public final FrameLayout topContainer;

    public final VideoCardBinding cardBinding;

    public final TextView titleText;

    public final View playerDanmu;

    public final View videoplayerBuffering;

    public final FrameLayout videoplayerOverlayContainer;

    public final ErrorBinding videoplayerError;

    public final PayContainerBinding videoplayerPayContainer;

    /** The included error view: its root and its retry button. */
    public static final class ErrorBinding {
        public final View root;

        /**
         * Found only inside the error view's root, so a retry_button elsewhere on the screen is
         * never picked up here.
         */
        public final View retryButton;

        /**
         * Package-private, so only code in video.databinding, such as bind below, creates
         * instances.
         */
        ErrorBinding(View root, View retryButton) {
            this.root = root;
            this.retryButton = retryButton;
        }
    }

    /** The included pay buttons' panel. */
    public static final class PayContainerBinding {
        public final ConstraintLayout root;

        PayContainerBinding(ConstraintLayout root) {
            this.root = root;
        }
    }

    /**
     * Several parameters share a type: five FrameLayouts, two plain Views and two
     * ConstraintLayouts. A swap among them compiles. Note that coverView fills videoplayerCover
     * and playerFrame fills playerView.
     */
    private VideoDetailBinding(ConstraintLayout rootView, VideoActionsBinding actionsBinding,
            FrameLayout bottomContainer, ConstraintLayout contentLayout, FrameLayout container,
            SimpleDraweeView coverView, LoadingView loadingView, AspectRatioFrameLayout playerFrame,
            FrameLayout sideContainer, FrameLayout topContainer, VideoCardBinding cardBinding,
            TextView titleText, View playerDanmu, View videoplayerBuffering,
            FrameLayout videoplayerOverlayContainer, ErrorBinding videoplayerError,
            PayContainerBinding videoplayerPayContainer) {
        this.rootView = rootView;
        this.actionsBinding = actionsBinding;
        this.bottomContainer = bottomContainer;
        this.contentLayout = contentLayout;
        this.container = container;
        this.videoplayerCover = coverView;
        this.loadingView = loadingView;
        this.playerView = playerFrame;
        this.sideContainer = sideContainer;
        this.topContainer = topContainer;
        this.cardBinding = cardBinding;
        this.titleText = titleText;
        this.playerDanmu = playerDanmu;
        this.videoplayerBuffering = videoplayerBuffering;
        this.videoplayerOverlayContainer = videoplayerOverlayContainer;
        this.videoplayerError = videoplayerError;
        this.videoplayerPayContainer = videoplayerPayContainer;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static VideoDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // When given, parent only supplies layout params here. attachToParent true needs a
        // non-null parent, because addView is called on it.
        View root = inflater.inflate(R.layout.video_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VideoDetailBinding bind(View rootView) {
        // A missing view leaves the block and is reported by its ID.
        int id;
        missingId: {
            id = R.id.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.cover_view;
            SimpleDraweeView coverView = ViewBindings.findChildViewById(rootView, id);
            if (coverView == null) {
                break missingId;
            }

            id = R.id.videoplayer_decoration;
            // The player frame is looked up by videoplayer_decoration and typed as ExoPlayer's
            // AspectRatioFrameLayout. If the layout declares another view type under that ID, the
            // assignment throws ClassCastException.
            AspectRatioFrameLayout playerFrame = ViewBindings.findChildViewById(rootView, id);
            if (playerFrame == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.loading_view;
            LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.top_container;
            FrameLayout topContainer = ViewBindings.findChildViewById(rootView, id);
            if (topContainer == null) {
                break missingId;
            }

            id = R.id.bottom_container;
            FrameLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
            if (bottomContainer == null) {
                break missingId;
            }

            id = R.id.actions_include;
            View actionsView = ViewBindings.findChildViewById(rootView, id);
            if (actionsView == null) {
                break missingId;
            }
            // If a child inside the actions include is missing, VideoActionsBinding.bind throws
            // and every later lookup here is skipped. The message then names that include's ID,
            // such as primary_button.
            VideoActionsBinding actionsBinding = VideoActionsBinding.bind(actionsView);

            id = R.id.side_container;
            FrameLayout sideContainer = ViewBindings.findChildViewById(rootView, id);
            if (sideContainer == null) {
                break missingId;
            }

            id = R.id.card_include;
            View cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }
            // The card include works the same way: the exception comes from VideoCardBinding.bind
            // and names an ID such as card_title.
            VideoCardBinding cardBinding = VideoCardBinding.bind(cardView);

            id = R.id.player_danmu;
            View playerDanmu = ViewBindings.findChildViewById(rootView, id);
            if (playerDanmu == null) {
                break missingId;
            }

            id = R.id.videoplayer_buffering;
            View videoplayerBuffering = ViewBindings.findChildViewById(rootView, id);
            if (videoplayerBuffering == null) {
                break missingId;
            }

            id = R.id.videoplayer_overlay_container;
            FrameLayout videoplayerOverlayContainer = ViewBindings.findChildViewById(rootView, id);
            if (videoplayerOverlayContainer == null) {
                break missingId;
            }

            id = R.id.videoplayer_error;
            View errorView = ViewBindings.findChildViewById(rootView, id);
            if (errorView == null) {
                break missingId;
            }
            // The search here covers only errorView's subtree. id is reassigned first, so a miss
            // reports retry_button rather than videoplayer_error.
            id = R.id.retry_button;
            View retryButton = ViewBindings.findChildViewById(errorView, id);
            if (retryButton == null) {
                break missingId;
            }

            id = R.id.videoplayer_pay_container;
            // Only the pay container's root is kept; PayContainerBinding wraps it without looking
            // up any of its children.
            ConstraintLayout payContainer = ViewBindings.findChildViewById(rootView, id);
            if (payContainer == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a ConstraintLayout. The same
            // cast root fills both rootView and contentLayout.
            return new VideoDetailBinding((ConstraintLayout) rootView, actionsBinding, bottomContainer,
                    (ConstraintLayout) rootView, container, coverView, loadingView, playerFrame,
                    sideContainer, topContainer, cardBinding, titleText, playerDanmu, videoplayerBuffering,
                    videoplayerOverlayContainer, new ErrorBinding(errorView, retryButton),
                    new PayContainerBinding(payContainer));
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
