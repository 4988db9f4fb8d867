/*
 * Wraps the recycler_layout view tree, exposing its ConstraintLayout root and the single
 * RecyclerView inside it; inflate creates the tree and delegates the child lookup to bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

import com.sysato.comic.community.R;

public final class RecyclerLayoutBinding {
    private final ConstraintLayout root;

    public final RecyclerView recyclerView;

    private RecyclerLayoutBinding(ConstraintLayout root, RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }
    public ConstraintLayout getRoot() {
        return root;
    }

    public static RecyclerLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets it supply layout params without attaching; addView then
        // attaches only when attachToParent is true.
        View view = inflater.inflate(R.layout.recycler_layout, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
    public static RecyclerLayoutBinding bind(View rootView) {
        int id;
        // A break skips the constructor and reaches the throw with id still holding recycler_view,
        // so the exception message names that resource.
        missingId: {
            id = R.id.recycler_view;
          RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
          if (recyclerView == null) {
              break missingId;
          }
            return new RecyclerLayoutBinding((ConstraintLayout) rootView, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
