package video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.sysato.comic.layouts.LoadingView;
import com.sysato.comic.video.R;

/**
 * Typed references to the views of the video_player layout.
 */
public final class VideoPlayerBinding {
    private final ConstraintLayout rootView;

    public final AppCompatImageView closeButton;

    public final AppCompatImageView coverImage;

    public final ViewPager2 pager;

    public final LoadingView loadingView;

    public final View shadowView;

    private VideoPlayerBinding(ConstraintLayout rootView, AppCompatImageView closeButton,
            AppCompatImageView coverImage, ViewPager2 pager, LoadingView loadingView,
            View shadowView) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.coverImage = coverImage;
        this.pager = pager;
        this.loadingView = loadingView;
        this.shadowView = shadowView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Overload with no parent: the root takes no layout params from a parent and is never
     * attached.
     */
    public static VideoPlayerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static VideoPlayerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates detached so bind receives the new view, not parent; parent must be non-null if
        // attachToParent is true.
        View root = inflater.inflate(R.layout.video_player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VideoPlayerBinding bind(View rootView) {
        // A missing view leaves the block and is reported by its ID.
        int id;
        // Lookup order differs from the field order; it only decides which ID is named when
        // several views are missing.
        missingId: {
            id = R.id.close_button;
            AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.shadow_view;
            View shadowView = ViewBindings.findChildViewById(rootView, id);
            if (shadowView == null) {
                break missingId;
            }

            id = R.id.pager_loading_view;
            LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.video_pager;
            ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            id = R.id.cover_image;
            AppCompatImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            // closeButton and coverImage share a type, so swapping them in this call would still
            // compile but bind the wrong views.
            return new VideoPlayerBinding((ConstraintLayout) rootView, closeButton, coverImage,
                    pager, loadingView, shadowView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
