/*
 * Binds a row layout inflated from R.layout.folder_check_row to typed fields. inflate either
 * returns a detached view or adds it to a parent, then bind resolves six required children, stored
 * as headerView, checkBox, listView, dividerView, titleView and subtitleView, and wraps them with
 * the root. The root must be a ConstraintLayout; any missing child stops binding with a
 * NullPointerException carrying that child's resource name, so fields are never null on a returned
 * binding.
 */
package bookcase.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;
import com.sysato.comic.bookcase.R;

public final class CheckListBinding {
    public final CheckBox checkBox;
    public final View dividerView;
    public final View headerView;
    public final RecyclerView listView;
    private final ConstraintLayout rootView;
    public final TextView subtitleView;
    public final TextView titleView;

    /**
     * Private, so bind is the only way to build one, and it passes only non-null views.
     */
    private CheckListBinding(ConstraintLayout rootView2, View view, CheckBox checkBox2, RecyclerView recyclerView, View view2, TextView textView, TextView textView2) {
        this.rootView = rootView2;
        this.headerView = view;
        this.checkBox = checkBox2;
        this.listView = recyclerView;
        this.dividerView = view2;
        this.titleView = textView;
        this.subtitleView = textView2;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Shorthand for a view with no parent: the inflater gets a null root, so no parent layout
     * params are applied and nothing is attached.
     */
    public static CheckListBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static CheckListBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // With attachToParent true, viewGroup must be non-null; inflation itself never attaches
        // because attachToRoot is false.
        View inflate = layoutInflater.inflate(R.layout.folder_check_row, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static CheckListBinding bind(View view) {
        int id = R.id.e0;
        // id is updated before each lookup, so the exception names the first id whose lookup
        // returned null.
        View findChildViewById = ViewBindings.findChildViewById(view, id);
        if (findChildViewById != null) {
            id = R.id.f0;
            CheckBox checkBox2 = (CheckBox) ViewBindings.findChildViewById(view, id);
            if (checkBox2 != null) {
                id = R.id.h0;
                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                if (recyclerView != null) {
                    id = R.id.i0;
                    View findChildViewById2 = ViewBindings.findChildViewById(view, id);
                    if (findChildViewById2 != null) {
                        id = R.id.m0;
                        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                        if (textView != null) {
                            id = R.id.n0;
                            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                            if (textView2 != null) {
                                // The root cast runs only after all six lookups succeed; a root of
                                // another type throws ClassCastException instead of the
                                // missing-view exception.
                                return new CheckListBinding((ConstraintLayout) view, findChildViewById, checkBox2, recyclerView, findChildViewById2, textView, textView2);
                            }
                        }
                    }
                }
            }
        }
        // Example: header, check box and list found but R.id.i0 absent leaves id at i0, so only
        // i0's name appears and m0 and n0 are never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
