/*
 * Inflates the dock bar layout and resolves its five item views once, in the constructor. inflate
 * always inflates unattached and adds the view to the parent itself when asked. The returned root
 * is therefore the layout's own root even when it is attached.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravovio.comic.docker.DockBarItemView;
import com.sysato.comic.R;

/**
 * Views of layout/dock_bar: the five dock items.
 */
public final class DockBarBinding {
    private final LinearLayout rootView;
    public final DockBarItemView dockBarHome;
    public final DockBarItemView dockBarCategory;
    public final DockBarItemView dockBarBookCase;
    public final DockBarItemView dockBarSquare;
    public final DockBarItemView dockBarPerson;

    private DockBarBinding(LinearLayout rootView) {
        // Lookups use findViewById, so an absent id leaves that item null instead of throwing.
        this.rootView = rootView;
        this.dockBarHome = rootView.findViewById(R.id.dock_bar_home);
        this.dockBarCategory = rootView.findViewById(R.id.dock_bar_category);
        this.dockBarBookCase = rootView.findViewById(R.id.dock_bar_book_case);
        this.dockBarSquare = rootView.findViewById(R.id.dock_bar_square);
        this.dockBarPerson = rootView.findViewById(R.id.dock_bar_person);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DockBarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.dock_bar, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        // The cast requires the layout's root to be a LinearLayout.
        return new DockBarBinding((LinearLayout) view);
    }
}
