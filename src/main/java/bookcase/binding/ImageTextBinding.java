/*
 * Binds R.layout.folder_move to typed fields. inflate inflates without attaching, optionally adds
 * the view to the given parent, and passes it to bind, which resolves a RecyclerView, a
 * ConstraintLayout, an AppCompatImageView and a TextView by id before casting the root to
 * ConstraintLayout. A missing child throws a NullPointerException with that id's resource name, so
 * no field of a returned binding is null.
 */
package bookcase.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;
import com.sysato.comic.bookcase.R;

public final class ImageTextBinding {
    public final AppCompatImageView imageView;
    public final ConstraintLayout layoutContainer;
    public final RecyclerView listView;
    private final ConstraintLayout rootView;
    public final TextView titleView;

    /**
     * Private; only bind constructs instances, passing the four children in lookup order.
     */
    private ImageTextBinding(ConstraintLayout rootView2, RecyclerView recyclerView, ConstraintLayout constraintLayout, AppCompatImageView appCompatImageView, TextView textView) {
        this.rootView = rootView2;
        this.listView = recyclerView;
        this.layoutContainer = constraintLayout;
        this.imageView = appCompatImageView;
        this.titleView = textView;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Shorthand for inflating with no parent: no parent layout params are applied and the view is
     * not attached.
     */
    public static ImageTextBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ImageTextBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is always false; with attachToParent true the view is added by hand, so
        // viewGroup must then be non-null.
        View inflate = layoutInflater.inflate(R.layout.folder_move, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ImageTextBinding bind(View view) {
        // Each failed lookup stops the chain; id holds the id being sought, so only that id appears
        // in the message.
        int id = R.id.p0;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
        if (recyclerView != null) {
            id = R.id.q0;
            ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
            if (constraintLayout != null) {
                id = R.id.r0;
                AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                if (appCompatImageView != null) {
                    id = R.id.s0;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView != null) {
                        // The root cast runs only after all four lookups succeed; a root of
                        // another type throws ClassCastException rather than the missing-view
                        // exception.
                        return new ImageTextBinding((ConstraintLayout) view, recyclerView, constraintLayout, appCompatImageView, textView);
                    }
                }
            }
        }
        // Example: with p0 and q0 found but r0 missing, id is r0 and s0 is never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
