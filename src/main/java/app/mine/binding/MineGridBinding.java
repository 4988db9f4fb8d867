/*
 * Wraps an inflated mine_grid layout, whose root is a FrameLayout, and finds its one list once in
 * the constructor; inflate and bind both end in the private constructor.
 */
package app.mine.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.mine.R;

/**
 * Typed references to the views of the watched-works grid (layout mine_grid): one list.
 */
public final class MineGridBinding {
    private final FrameLayout rootView;

    public final RecyclerView recyclerView;

    private MineGridBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.recyclerView = rootView.findViewById(R.id.mine_grid_list);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static MineGridBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the root gets no layout params from a container and is not
        // attached; the caller adds getRoot() where it belongs.
        return bind(inflater.inflate(R.layout.mine_grid, null, false));
    }

    public static MineGridBinding bind(View rootView) {
        // The cast throws ClassCastException if the given root is not a FrameLayout.
        return new MineGridBinding((FrameLayout) rootView);
    }
}
