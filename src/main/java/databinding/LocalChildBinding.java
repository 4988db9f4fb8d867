/*
 * Inflates the local child layout and finds its grid RecyclerView once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.R;

/**
 * Views of layout/local_child: the grid of imported books.
 */
public final class LocalChildBinding {
    private final View rootView;
    public final RecyclerView recyclerView;

    private LocalChildBinding(View rootView) {
        this.rootView = rootView;
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    public View getRoot() {
        return rootView;
    }

    public static LocalChildBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // LayoutInflater does the attaching here, and with attachToParent true it returns the
        // parent, not the layout root. In that case getRoot and the recycler_view lookup start
        // from the parent.
        return new LocalChildBinding(inflater.inflate(R.layout.local_child, parent, attachToParent));
    }
}
