/*
 * Inflates the search recommendation layout, whose root is itself the RecyclerView, so rvRecommend
 * and getRoot return the same object.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.search.R;

/**
 * Views of layout/search_recommend: the list of history, hot words and recommendations.
 */
public final class SearchRecommendBinding {
    private final RecyclerView rootView;
    public final RecyclerView rvRecommend;

    private SearchRecommendBinding(RecyclerView rootView) {
        this.rootView = rootView;
        this.rvRecommend = rootView;
    }

    public RecyclerView getRoot() {
        return rootView;
    }

    public static SearchRecommendBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The cast requires the root element to be a RecyclerView; addView attaches it only when
        // asked, which needs a non-null parent.
        RecyclerView root = (RecyclerView) inflater.inflate(R.layout.search_recommend, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new SearchRecommendBinding(root);
    }
}
