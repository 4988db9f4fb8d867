/*
 * Inflates the search result layout and resolves its tab layout, pager, loading view and error
 * view once, in the constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sysato.comic.layouts.LoadingView;
import com.sysato.comic.search.R;
import com.sysato.comic.view.MangaTabLayout;

/**
 * Views of layout/search_result: the result tabs and pager, the loading and retry views.
 */
public final class SearchResultBinding {
    private final FrameLayout rootView;
    public final MangaTabLayout tabLayout;
    public final ViewPager viewPager;
    public final LoadingView loadingView;
    public final TextView errorView;

    private SearchResultBinding(FrameLayout rootView) {
        this.rootView = rootView;
        // Each id is looked up under the FrameLayout root with findViewById, so an absent id
        // leaves its field null.
        this.tabLayout = rootView.findViewById(R.id.tab_layout);
        this.viewPager = rootView.findViewById(R.id.view_pager);
        this.loadingView = rootView.findViewById(R.id.loading_view);
        this.errorView = rootView.findViewById(R.id.error_view);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static SearchResultBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating unattached makes the returned view the layout root; it is added to the parent
        // only when attachToParent is true, which needs a non-null parent.
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.search_result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new SearchResultBinding(root);
    }
}
