/*
 * Binds the R.layout.cover_card layout to typed fields. inflate always inflates detached,
 * optionally adds the view to the parent, and delegates to bind. bind finds a CardView, a
 * CheckBox, a SimpleDraweeView, two TextViews and an AppCompatImageView in that order and casts
 * the root to ConstraintLayout. A missing child ends binding with a NullPointerException naming
 * its id, so a returned binding holds six non-null children.
 */
package bookcase.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import androidx.viewbinding.ViewBindings;
import com.sysato.comic.bookcase.R;

public final class CoverCardBinding {
    public final AppCompatImageView badgeView;
    public final CardView cardView;
    public final CheckBox checkBox;
    /**
     * A Fresco SimpleDraweeView, set by bind from the R.id.q lookup.
     */
    public final SimpleDraweeView coverView;
    private final ConstraintLayout rootView;
    public final TextView subtitleView;
    public final TextView titleView;

    /**
     * Private; bind is the only caller and passes views in lookup order, each already checked for
     * null.
     */
    private CoverCardBinding(ConstraintLayout rootView2, CardView cardView2, CheckBox checkBox2, SimpleDraweeView simpleDraweeView, TextView textView, TextView textView2, AppCompatImageView appCompatImageView) {
        this.rootView = rootView2;
        this.cardView = cardView2;
        this.checkBox = checkBox2;
        this.coverView = simpleDraweeView;
        this.titleView = textView;
        this.subtitleView = textView2;
        this.badgeView = appCompatImageView;
    }

    /**
     * Returns the root view that bind cast to ConstraintLayout.
     */
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static CoverCardBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Only a three-argument inflate exists; with attachToParent true, viewGroup must be non-null
        // because the add happens here, not in the inflater.
        View inflate = layoutInflater.inflate(R.layout.cover_card, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static CoverCardBinding bind(View view) {
        // Six lookups run in a fixed order; id is set before each, so the message reports the first
        // missing view and later ones are skipped.
        int id = R.id.n;
        // Each cast is unchecked until it runs; a child of another class under one of these ids
        // throws ClassCastException here, not the missing-view exception.
        CardView cardView2 = (CardView) ViewBindings.findChildViewById(view, id);
        if (cardView2 != null) {
            id = R.id.p;
            CheckBox checkBox2 = (CheckBox) ViewBindings.findChildViewById(view, id);
            if (checkBox2 != null) {
                id = R.id.q;
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) ViewBindings.findChildViewById(view, id);
                if (simpleDraweeView != null) {
                    id = R.id.t;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView != null) {
                        id = R.id.v;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                        if (textView2 != null) {
                            id = R.id.w;
                            AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                            if (appCompatImageView != null) {
                                // The root is cast only now, after all six children are found, so
                                // a wrongly typed root fails with ClassCastException.
                                return new CoverCardBinding((ConstraintLayout) view, cardView2, checkBox2, simpleDraweeView, textView, textView2, appCompatImageView);
                            }
                        }
                    }
                }
            }
        }
        // Example: all views found except R.id.w leaves id at w, so the message names w even
        // though the earlier five lookups succeeded.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
