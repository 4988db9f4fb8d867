/*
 * Binds the player controls overlay: a FrameLayout root holding top and bottom ConstraintLayout
 * bars, an overlay frame, six image buttons and two text views. inflate creates the tree detached,
 * adds it to insertInto only when attach is true, then passes it to bind. bind looks up all ten
 * children before it builds the binding. The lookup order and the constructor order differ, so
 * both lists must be updated by hand whenever a view is added or removed.
 */
package video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.video.R;

public final class VideoControlsBinding {
    private final FrameLayout rootView;

    public final AppCompatImageView fullscreenButton;

    public final ConstraintLayout topBar;

    public final AppCompatImageView lockButton;

    public final FrameLayout overlayFrame;

    public final ConstraintLayout bottomBar;

    public final AppCompatImageView playButton;

    public final AppCompatImageView prevButton;

    public final AppCompatImageView nextButton;

    public final AppCompatTextView durationText;

    public final AppCompatTextView timeText;

    /**
     * Five parameters are AppCompatImageView and two are AppCompatTextView, so a wrong order among
     * them still compiles. Fields are matched to arguments only by position.
     */
    private VideoControlsBinding(FrameLayout rootView, AppCompatImageView fullscreenButton,
            ConstraintLayout topBar, AppCompatImageView lockButton, FrameLayout overlayFrame,
            ConstraintLayout bottomBar, AppCompatImageView playButton, AppCompatImageView prevButton,
            AppCompatImageView nextButton, AppCompatTextView durationText, AppCompatTextView timeText) {
        this.rootView = rootView;
        this.fullscreenButton = fullscreenButton;
        this.topBar = topBar;
        this.lockButton = lockButton;
        this.overlayFrame = overlayFrame;
        this.bottomBar = bottomBar;
        this.playButton = playButton;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
        this.durationText = durationText;
        this.timeText = timeText;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static VideoControlsBinding inflate(LayoutInflater inflater, ViewGroup insertInto,
            boolean attach) {
        // insertInto supplies the root's layout params without attaching it. attach true requires
        // a non-null insertInto, because addView is called on it.
        View root = inflater.inflate(R.layout.video_controls, insertInto, false);
        if (attach) {
            insertInto.addView(root);
        }
        return bind(root);
    }

    public static VideoControlsBinding bind(View rootView) {
        // A missing view leaves the block and is reported by its ID.
        int id;
        // The lookups run in this order, which differs from both the field order and the
        // constructor order. This order alone decides which ID an error names.
        missingId: {
            id = R.id.play_button;
            AppCompatImageView playButton = ViewBindings.findChildViewById(rootView, id);
            if (playButton == null) {
                break missingId;
            }

            id = R.id.overlay_frame;
            FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
            if (overlayFrame == null) {
                break missingId;
            }

            id = R.id.top_bar;
            ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
            if (topBar == null) {
                break missingId;
            }

            id = R.id.bottom_bar;
            ConstraintLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
            if (bottomBar == null) {
                break missingId;
            }

            id = R.id.fullscreen_button;
            AppCompatImageView fullscreenButton = ViewBindings.findChildViewById(rootView, id);
            if (fullscreenButton == null) {
                break missingId;
            }

            // For example, if prev_button and lock_button are both absent, bind stops here and
            // names prev_button, because lock_button is checked later.
            id = R.id.prev_button;
            AppCompatImageView prevButton = ViewBindings.findChildViewById(rootView, id);
            if (prevButton == null) {
                break missingId;
            }

            id = R.id.next_button;
            AppCompatImageView nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }

            id = R.id.time_text;
            AppCompatTextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            id = R.id.lock_button;
            AppCompatImageView lockButton = ViewBindings.findChildViewById(rootView, id);
            if (lockButton == null) {
                break missingId;
            }

            id = R.id.duration_text;
            AppCompatTextView durationText = ViewBindings.findChildViewById(rootView, id);
            if (durationText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout root is not a FrameLayout.
            return new VideoControlsBinding((FrameLayout) rootView, fullscreenButton, topBar,
                    lockButton, overlayFrame, bottomBar, playButton, prevButton, nextButton,
                    durationText, timeText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
