/*
 * Inflates the search page layout, whose root is itself the RecyclerView, so the root and
 * recyclerView fields hold the same object.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.search.R;

/**
 * Views of layout/fragment_search_page: one content type's result list.
 */
public final class FragmentSearchPageBinding {
    private final RecyclerView rootView;
    public final RecyclerView recyclerView;

    private FragmentSearchPageBinding(RecyclerView rootView) {
        this.rootView = rootView;
        this.recyclerView = rootView;
    }

    public RecyclerView getRoot() {
        return rootView;
    }

    public static FragmentSearchPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The cast throws if the layout's root is not a RecyclerView. Attachment is done with
        // addView after inflating, so the cast always sees the layout root.
        RecyclerView root = (RecyclerView) inflater.inflate(R.layout.fragment_search_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentSearchPageBinding(root);
    }
}
