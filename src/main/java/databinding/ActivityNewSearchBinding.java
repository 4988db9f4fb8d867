/*
 * Inflates the new search activity layout without a parent and resolves its search button, result
 * panel and list once, in the constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.search.R;

/**
 * Views of layout/activity_new_search: the search button, the suggestion panel and its list.
 */
public final class ActivityNewSearchBinding {
    private final LinearLayout rootView;
    public final TextView searchButton;
    public final FrameLayout resultPanel;
    public final RecyclerView recyclerView;

    private ActivityNewSearchBinding(LinearLayout rootView) {
        // Each lookup uses findViewById on the root, so an absent id leaves its field null rather
        // than throwing.
        this.rootView = rootView;
        this.searchButton = rootView.findViewById(R.id.search_button);
        this.resultPanel = rootView.findViewById(R.id.result_panel);
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityNewSearchBinding inflate(LayoutInflater inflater) {
        // The inflated root must be a LinearLayout or the cast throws ClassCastException.
        return new ActivityNewSearchBinding((LinearLayout) inflater.inflate(R.layout.activity_new_search, null, false));
    }
}
