/*
 * Binds the mine_fragment layout, a LinearLayout root that must hold a toolbar and a RecyclerView.
 * inflate hands the inflated root to bind, which looks up each child by id and builds the binding
 * only when both are found. Otherwise it throws with the resource name of the first view it could
 * not find.
 */
package app.mine.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.mine.R;

/**
 * Typed references to the toolbar and list of the "Me" tab's mine_fragment layout.
 */
public final class MineListBinding {
    private final LinearLayout rootView;

    public final Toolbar toolbar;

    public final RecyclerView recyclerView;

    private MineListBinding(LinearLayout rootView, Toolbar toolbar, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.recyclerView = recyclerView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static MineListBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflated with attachToParent false so the root takes the parent's layout params while
        // the returned view stays the root itself; attaching, when asked, is done by hand below.
        View root = inflater.inflate(R.layout.mine_fragment, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    public static MineListBinding bind(View rootView) {
        int id;
        // id always holds the id being looked up, so after a break it names the missing view; the
        // toolbar is checked before the list.
        missingId: {
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            return new MineListBinding((LinearLayout) rootView, toolbar, recyclerView);
        }
        // getResourceName gives the full resource name (package, type and entry) for a readable
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
