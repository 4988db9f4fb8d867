/*
 * View binding for the category tag layout. It inflates the layout, looks up five required
 * children by resource id and keeps them in final fields with the FrameLayout root. inflate passes
 * the inflated view to bind. bind either returns a binding with every child present or throws.
 */
package ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sysato.comic.layouts.LoadingView;
import com.sysato.comic.layouts.category.CategoryTagPageView;
import com.sysato.comic.rank.R;

public final class CategoryTagBinding {

    private final FrameLayout rootView;

    public final View headerView;

    public final LoadingView loadingView;

    public final CategoryTagPageView tagPageView;

    public final TextView titleView;

    public final ViewPager viewPager;

    private CategoryTagBinding(FrameLayout frameLayout, View view, LoadingView loadingView, CategoryTagPageView categoryTagPageView, TextView textView, ViewPager viewPager) {
        this.rootView = frameLayout;
        this.headerView = view;
        this.loadingView = loadingView;
        this.tagPageView = categoryTagPageView;
        this.titleView = textView;
        this.viewPager = viewPager;
    }

    public static CategoryTagBinding bind(View view) {
        View found;
        // id always holds the id being looked up right now, so when a lookup fails the exception
        // names the first missing child. The order is top_view, loading_view, tag_page_view,
        // tag_title, tag_view_pager.
        int id = R.id.top_view;
        View headerView = ViewBindings.findChildViewById(view, id);
        if (headerView != null && (found = ViewBindings.findChildViewById(view, (id = R.id.loading_view))) != null) {
            LoadingView loadingView = (LoadingView) found;
            id = R.id.tag_page_view;
            CategoryTagPageView categoryTagPageView = (CategoryTagPageView) ViewBindings.findChildViewById(view, id);
            if (categoryTagPageView != null) {
                id = R.id.tag_title;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView != null) {
                    id = R.id.tag_view_pager;
                    ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(view, id);
                    if (viewPager != null) {
                        // The view given to bind must be a FrameLayout, since it is cast to one
                        // here.
                        return new CategoryTagBinding((FrameLayout) view, headerView, loadingView, categoryTagPageView, textView, viewPager);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static CategoryTagBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflating against the parent but with attach false lets the parent supply layout
        // parameters. The view is then added by hand only when attachToParent is true, and it is
        // bound either way.
        View viewInflate = layoutInflater.inflate(R.layout.category_tag, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }
}
