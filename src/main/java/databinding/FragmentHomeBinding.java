/*
 * Inflates or binds the home tab layout and verifies that its error view, loading view and message
 * count all exist. inflate always inflates unattached, adds the root to the parent only when
 * asked, and then calls bind. bind checks the three views in a fixed order and casts the root to
 * RelativeLayout only once all three are found.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.sysato.comic.home.R;
import com.sysato.comic.layouts.LoadingView;

/**
 * Holds typed references to the views of the home tab's layout that HomeFragment reaches through
 * its binding; the header views it finds by id itself.
 */
public final class FragmentHomeBinding {

    private final RelativeLayout rootView;

    public final View errorView;

    public final LoadingView loadingView;

    public final TextView messageCount;

    private FragmentHomeBinding(RelativeLayout rootView, View errorView, LoadingView loadingView, TextView messageCount) {
        this.rootView = rootView;
        this.errorView = errorView;
        this.loadingView = loadingView;
        this.messageCount = messageCount;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static FragmentHomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view as the layout root, so bind receives the
        // RelativeLayout rather than the parent.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentHomeBinding bind(View rootView) {
        // Each nested check reassigns id before its lookup, so the failure message below names the
        // first missing view in the order error_view, loading_view, message_count.
        int id = R.id.error_view;
        View errorView = ViewBindings.findChildViewById(rootView, id);
        if (errorView != null) {
            id = R.id.loading_view;
            LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView != null) {
                id = R.id.message_count;
                TextView messageCount = ViewBindings.findChildViewById(rootView, id);
                if (messageCount != null) {
                    return new FragmentHomeBinding((RelativeLayout) rootView, errorView, loadingView, messageCount);
                }
            }
        }
        // getResourceName gives the full resource name of the missing id; a layout lacking only
        // message_count reports that id, not error_view.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
