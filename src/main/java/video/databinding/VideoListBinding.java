/*
 * Binds a layout that holds only a RecyclerView inside a ConstraintLayout root. inflate builds the
 * tree detached, adds it to parent when attachToParent is true, and passes it to bind, which
 * throws unless recycler_view is found.
 */
package video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.video.R;

public final class VideoListBinding {
    private final ConstraintLayout rootView;

    public final RecyclerView recyclerView;

    private VideoListBinding(ConstraintLayout rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static VideoListBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToParent true needs a non-null parent, because addView is called on it.
        View root = inflater.inflate(R.layout.video_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VideoListBinding bind(View rootView) {
        // A missing view leaves the block and is reported by its ID.
        int id;
        missingId: {
            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The root cast throws ClassCastException if the root is not a ConstraintLayout.
            return new VideoListBinding((ConstraintLayout) rootView, recyclerView);
        }
        // There is only one lookup, so a failure always names recycler_view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
