/*
 * Binds R.layout.favorite_manager to typed fields. inflate creates the view, optionally adds it to
 * a parent, and hands it to bind, which finds a RelativeLayout, a TextView, a RecyclerView and a
 * second TextView, then wraps them with the root cast to ConstraintLayout. Lookups stop at the
 * first null with a NullPointerException carrying that resource name, so returned bindings have no
 * null fields.
 */
package bookcase.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;
import com.sysato.comic.bookcase.R;

public final class RelativeListBinding {
    public final RecyclerView listView;
    public final RelativeLayout layout;
    private final ConstraintLayout rootView;
    public final TextView subtitleView;
    public final TextView titleView;

    /**
     * Arguments arrive in lookup order (R.id.m, z, I0, K0), which differs from the field
     * declaration order: z fills titleView and K0 fills subtitleView.
     */
    private RelativeListBinding(ConstraintLayout rootView2, RelativeLayout relativeLayout, TextView textView, RecyclerView recyclerView, TextView textView2) {
        this.rootView = rootView2;
        this.layout = relativeLayout;
        this.titleView = textView;
        this.listView = recyclerView;
        this.subtitleView = textView2;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Shorthand with a null parent: no parent layout params are applied and the view stays
     * detached.
     */
    public static RelativeListBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static RelativeListBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The parent supplies layout params only; attaching happens below and only when
        // attachToParent is true, which then needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.favorite_manager, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static RelativeListBinding bind(View view) {
        // Views are looked up in this fixed order; id is reassigned before each lookup, so the
        // error reports the first missing id and later ones are never tried.
        int id = R.id.m;
        RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, id);
        if (relativeLayout != null) {
            id = R.id.z;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                id = R.id.I0;
                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                if (recyclerView != null) {
                    id = R.id.K0;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView2 != null) {
                        // The root cast runs only after all four lookups succeed; a root of
                        // another type throws ClassCastException rather than the missing-view
                        // exception.
                        return new RelativeListBinding((ConstraintLayout) view, relativeLayout, textView, recyclerView, textView2);
                    }
                }
            }
        }
        // Example: layout and R.id.z found but R.id.I0 absent leaves id at I0, so I0 is named and
        // K0 is never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
