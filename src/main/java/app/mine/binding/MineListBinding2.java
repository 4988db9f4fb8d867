/*
 * Binds an inflated list layout that holds a RecyclerView and an empty-state TextView, and exposes
 * both as final fields. A caller can go through inflate, which builds the view tree and hands it
 * to bind, or can pass an existing tree straight to bind. Both paths end in the private
 * constructor, so a returned binding never holds a null view.
 */
package app.mine.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.mine.R;

public final class MineListBinding2 {
    private final ConstraintLayout rootView;

    public final TextView emptyView;

    public final RecyclerView recyclerView;

    private MineListBinding2(ConstraintLayout rootView, RecyclerView recyclerView,
            TextView emptyView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static MineListBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false still lets parent supply the root's layout params without attaching it.
        // Attachment happens separately below, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.mine_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MineListBinding2 bind(View rootView) {
        // A missing view leaves the block and is reported by its ID.
        int id;
        missingId: {
            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.empty_view;
            TextView emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
            return new MineListBinding2((ConstraintLayout) rootView, recyclerView, emptyView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
