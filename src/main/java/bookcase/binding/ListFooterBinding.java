/*
 * Binds R.layout.folder_row to typed fields. inflate creates the view detached, adds it to the
 * parent only when asked, and calls bind, which needs a RecyclerView, a plain View and a TextView
 * under three ids and casts the root to ConstraintLayout. Absent children cause a
 * NullPointerException naming the id, so a returned binding has all three set.
 */
package bookcase.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;
import com.sysato.comic.bookcase.R;

public final class ListFooterBinding {
    public final View dividerView;
    public final TextView emptyView;
    public final RecyclerView listView;
    private final ConstraintLayout rootView;

    private ListFooterBinding(ConstraintLayout rootView2, RecyclerView recyclerView, View view, TextView textView) {
        this.rootView = rootView2;
        this.listView = recyclerView;
        this.dividerView = view;
        this.emptyView = textView;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Shorthand with a null parent: no parent layout params are applied and nothing is attached.
     */
    public static ListFooterBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ListFooterBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is always false; a true attachToParent attaches afterwards and then needs a
        // non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.folder_row, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ListFooterBinding bind(View view) {
        // Three lookups run in order; id names the first one that returns null in the thrown
        // message.
        int id = R.id.h0;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
        if (recyclerView != null) {
            id = R.id.j0;
            View findChildViewById = ViewBindings.findChildViewById(view, id);
            if (findChildViewById != null) {
                id = R.id.n0;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView != null) {
                    // The root is cast only after all three children are found; a root of another
                    // type throws ClassCastException.
                    return new ListFooterBinding((ConstraintLayout) view, recyclerView, findChildViewById, textView);
                }
            }
        }
        // Example: if R.id.j0 is missing, id is j0 and R.id.n0 is never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
