/*
 * View binding for the rank layout. It inflates the layout, looks up five required children by
 * resource id and keeps them in final fields with the LinearLayout root: header, loading view, tab
 * layout, toolbar and view pager. Both inflate overloads end in bind, which either returns a
 * binding with every child present or throws.
 */
package ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.sysato.comic.layouts.LoadingView;
import com.sysato.comic.rank.R;
import com.sysato.comic.view.MangaSlidingTabLayout;

public final class RankBinding {

    private final LinearLayout rootView;

    public final View headerView;

    public final LoadingView loadingView;

    public final MangaSlidingTabLayout tabLayout;

    public final Toolbar toolbar;

    public final ViewPager viewPager;

    private RankBinding(LinearLayout linearLayout, View view, LoadingView loadingView, MangaSlidingTabLayout mangaSlidingTabLayout, Toolbar toolbar, ViewPager viewPager) {
        this.rootView = linearLayout;
        this.headerView = view;
        this.loadingView = loadingView;
        this.tabLayout = mangaSlidingTabLayout;
        this.toolbar = toolbar;
        this.viewPager = viewPager;
    }

    public static RankBinding bind(View view) {
        View found;
        // id always holds the id being looked up right now, so a failed lookup names the first
        // missing child. The order is top_view, loading_view, tab_layout, toolbar, view_pager.
        int id = R.id.top_view;
        View headerView = ViewBindings.findChildViewById(view, id);
        if (headerView != null && (found = ViewBindings.findChildViewById(view, (id = R.id.loading_view))) != null) {
            LoadingView loadingView = (LoadingView) found;
            id = R.id.tab_layout;
            MangaSlidingTabLayout mangaSlidingTabLayout = (MangaSlidingTabLayout) ViewBindings.findChildViewById(view, id);
            if (mangaSlidingTabLayout != null) {
                id = R.id.toolbar;
                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, id);
                if (toolbar != null) {
                    id = R.id.view_pager;
                    ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(view, id);
                    if (viewPager != null) {
                        // The view given to bind must be a LinearLayout, since it is cast to one
                        // here.
                        return new RankBinding((LinearLayout) view, headerView, loadingView, mangaSlidingTabLayout, toolbar, viewPager);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static RankBinding inflate(LayoutInflater layoutInflater) {
        // Inflates with no parent and no attach, so the root gets no layout parameters from a
        // parent.
        return inflate(layoutInflater, null, false);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static RankBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflating against the parent but with attach false lets the parent supply layout
        // parameters. The view is added by hand only when attachToParent is true.
        View viewInflate = layoutInflater.inflate(R.layout.rank, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }
}
