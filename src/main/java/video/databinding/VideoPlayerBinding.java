/*
 * Binds the video player page: a ConstraintLayout root with back and report buttons, a cover
 * image, a ViewPager2, a loading view, a shadow view and an error view. Both inflate overloads end
 * in bind. bind finds seven children in a fixed order and returns a binding only when all are
 * present; otherwise it throws with the first missing ID.
 */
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

public final class VideoPlayerBinding {
    private final ConstraintLayout rootView;

    /**
     * Looked up by close_button.
     */
    public final AppCompatImageView backButton;

    public final AppCompatImageView reportButton;

    public final View errorView;

    public final AppCompatImageView coverImage;

    public final ViewPager2 viewPager;

    public final LoadingView loadingView;

    public final View shadowView;

    /**
     * The parameter order differs from the field order: reportButton and errorView come last here,
     * though they are declared second and third.
     */
    private VideoPlayerBinding(ConstraintLayout rootView, AppCompatImageView backButton,
            AppCompatImageView coverImage, ViewPager2 viewPager, LoadingView loadingView,
            View shadowView, AppCompatImageView reportButton, View errorView) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.reportButton = reportButton;
        this.errorView = errorView;
        this.coverImage = coverImage;
        this.viewPager = viewPager;
        this.loadingView = loadingView;
        this.shadowView = shadowView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static VideoPlayerBinding inflate(LayoutInflater inflater) {
        // Passes a null parent and false, so the root gets no layout params from a parent and is
        // not attached anywhere. The caller must place getRoot in a window or container itself.
        return inflate(inflater, null, false);
    }

    public static VideoPlayerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.video_player, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true, and then parent must be non-null.
            parent.addView(root);
        }
        return bind(root);
    }

    public static VideoPlayerBinding bind(View rootView) {
        // A missing view leaves the block and is reported by its ID.
        int id;
        missingId: {
            id = R.id.close_button;
            AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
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
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            id = R.id.cover_image;
            AppCompatImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = R.id.report_button;
            AppCompatImageView reportButton = ViewBindings.findChildViewById(rootView, id);
            if (reportButton == null) {
                break missingId;
            }

            // errorView is looked up by playlist_error_view and kept as a plain View, so none of
            // its children are checked here.
            id = R.id.playlist_error_view;
            View errorView = ViewBindings.findChildViewById(rootView, id);
            if (errorView == null) {
                break missingId;
            }

            // backButton and coverImage share a type, so swapping them in this call would still
            // compile but bind the wrong views.
            return new VideoPlayerBinding((ConstraintLayout) rootView, backButton, coverImage,
                    viewPager, loadingView, shadowView, reportButton, errorView);
        }
        // For example, if cover_image and report_button are both missing, the message names
        // cover_image, the earlier of the two.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
