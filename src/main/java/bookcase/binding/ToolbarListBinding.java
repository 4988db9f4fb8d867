/*
 * Binds R.layout.favorite_folder_cell to eight fields. inflate inflates detached, adds the view to
 * the parent only on request, and calls bind. bind resolves three plain Views, a RecyclerView, two
 * TextViews and an AppCompatImageView through seven lookups, then casts the root to
 * ConstraintLayout. Any null lookup throws a NullPointerException with that resource name, so
 * every field of a returned binding is set.
 */
package bookcase.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.bookcase.R;

public final class ToolbarListBinding {
    public final View coverView;
    public final View footerView;
    public final AppCompatImageView iconView;
    public final RecyclerView listView;
    private final ConstraintLayout rootView;
    public final View shadowView;
    public final TextView subtitleView;
    public final TextView titleView;

    /**
     * Parameters follow lookup order: e0 to coverView, g0 to shadowView, h0 to listView, i0 to
     * footerView, m0 and n0 to titleView and subtitleView, o0 to iconView.
     */
    private ToolbarListBinding(ConstraintLayout rootView2, View view, View view2, RecyclerView recyclerView, View view3, TextView textView, TextView textView2, AppCompatImageView appCompatImageView) {
        this.rootView = rootView2;
        this.coverView = view;
        this.shadowView = view2;
        this.listView = recyclerView;
        this.footerView = view3;
        this.titleView = textView;
        this.subtitleView = textView2;
        this.iconView = appCompatImageView;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Shorthand with a null parent: no parent layout params are applied and the view is not
     * attached.
     */
    public static ToolbarListBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ToolbarListBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot stays false; with attachToParent true the view is added afterwards, so
        // viewGroup must then be non-null.
        View inflate = layoutInflater.inflate(R.layout.favorite_folder_cell, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ToolbarListBinding bind(View view) {
        // Seven lookups run in a fixed order; id tracks the current id, so a null result reports
        // that id and skips the rest.
        int id = R.id.e0;
        View findChildViewById = ViewBindings.findChildViewById(view, id);
        if (findChildViewById != null) {
            id = R.id.g0;
            View findChildViewById2 = ViewBindings.findChildViewById(view, id);
            if (findChildViewById2 != null) {
                id = R.id.h0;
                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                if (recyclerView != null) {
                    id = R.id.i0;
                    View findChildViewById3 = ViewBindings.findChildViewById(view, id);
                    if (findChildViewById3 != null) {
                        id = R.id.m0;
                        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                        if (textView != null) {
                            id = R.id.n0;
                            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                            if (textView2 != null) {
                                id = R.id.o0;
                                AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                                if (appCompatImageView != null) {
                                    // The root cast runs only after all seven children are found;
                                    // a root of another type throws ClassCastException rather than
                                    // the missing-view exception.
                                    return new ToolbarListBinding((ConstraintLayout) view, findChildViewById, findChildViewById2, recyclerView, findChildViewById3, textView, textView2, appCompatImageView);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: e0, g0 and h0 found but R.id.i0 absent leaves id at i0, so i0 is named and m0,
        // n0 and o0 are never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
