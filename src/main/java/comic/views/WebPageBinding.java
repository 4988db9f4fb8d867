/*
 * Binds a web page layout: inflate builds the layout and passes its root to bind, which looks up
 * eight required child views by id and keeps them, with the root, in one immutable holder. The
 * first lookup that returns null stops the search, and bind throws NullPointerException with that
 * id's resource name.
 */
package comic.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.R;
import com.sysato.comic.layouts.LoadingView;
import com.bravovio.webview.QxWebView;

public final class WebPageBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView backImage;

    @NonNull
    public final View emptyView;

    @NonNull
    public final LoadingView loadingView;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final QxWebView webView;

    /**
     * Private, so instances come only from bind, and every field is set once bind has found all
     * eight views.
     */
    private WebPageBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backImage,
                           @NonNull View emptyView, @NonNull LoadingView loadingView,
                           @NonNull Toolbar toolbar, @NonNull TextView titleText,
                           @NonNull ProgressBar progressBar, @NonNull QxWebView webView,
                           @NonNull FrameLayout container) {
        this.rootView = rootView;
        this.backImage = backImage;
        this.emptyView = emptyView;
        this.loadingView = loadingView;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.progressBar = progressBar;
        this.webView = webView;
        this.container = container;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WebPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                         boolean attachToParent) {
        // Inflated with attachToParent false so the call returns the layout's own root rather than
        // the parent; attaching is then done by hand. parent must be non-null when attachToParent
        // is true.
        View root = inflater.inflate(R.layout.c, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebPageBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that after a break the code below still knows
        // which lookup failed.
        int id;
        // Each failed lookup breaks out of this block; the return inside runs only when all eight
        // succeed.
        missingId:
        {
            id = R.id.c;
            // Searches below rootView; a view with this id but another type fails with
            // ClassCastException on assignment, not with the missing-view error.
            ImageView backImage = ViewBindings.findChildViewById(rootView, id);
            if (backImage == null) {
                break missingId;
            }

            id = R.id.d;
            View emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.e;
            LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.r;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.s;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.v;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.w;
            QxWebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            id = R.id.x;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            // The root must be a RelativeLayout; any other root type throws ClassCastException
            // here, after all child lookups have passed.
            return new WebPageBinding((RelativeLayout) rootView, backImage, emptyView, loadingView,
                    toolbar, titleText, progressBar, webView, container);
        }
        // Reached only through a break; getResourceName turns the last id tried into its full
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
