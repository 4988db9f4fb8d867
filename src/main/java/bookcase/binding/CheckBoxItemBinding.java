/*
 * Binds one inflated row layout to typed fields. inflate builds the view from R.layout.j and hands
 * it to bind, which looks up a check box, an inner ConstraintLayout and four text views by id. The
 * root view itself is cast to ConstraintLayout and stored twice, as rootView and as actionLayout.
 * Any lookup that returns null stops binding with a NullPointerException naming that id, so a
 * returned binding never holds a null field.
 */
package bookcase.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sysato.comic.bookcase.R;

public final class CheckBoxItemBinding {
    /**
     * Holds the same object as rootView, because bind passes the root view for both constructor
     * parameters.
     */
    public final ConstraintLayout actionLayout;
    public final CheckBox checkBox;
    public final TextView countView;
    /**
     * Set from the child found under R.id.y, the second lookup in bind.
     */
    public final ConstraintLayout itemLayout;
    private final ConstraintLayout rootView;
    public final TextView subtitleView;
    public final TextView timeView;
    public final TextView titleView;

    /**
     * Private, so instances come only from bind, which passes views already checked for null.
     */
    private CheckBoxItemBinding(ConstraintLayout rootView2, CheckBox checkBox2, ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, TextView textView, TextView textView2, TextView textView3, TextView textView4) {
        this.rootView = rootView2;
        this.checkBox = checkBox2;
        this.actionLayout = constraintLayout;
        this.itemLayout = constraintLayout2;
        this.titleView = textView;
        this.subtitleView = textView2;
        this.timeView = textView3;
        this.countView = textView4;
    }

    /**
     * Returns the root that bind cast to ConstraintLayout; actionLayout refers to the same view.
     */
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static CheckBoxItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // No one-argument overload exists here; callers pass the parent and attachToParent, and
        // attachToParent true needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.j, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static CheckBoxItemBinding bind(View view) {
        // The check box is looked up first and reported through id; every later lookup uses
        // laterId, which is copied into id only on failure.
        int id = R.id.x;
        CheckBox checkBox2 = (CheckBox) ViewBindings.findChildViewById(view, id);
        if (checkBox2 != null) {
            // The cast runs only after the check box is found; a root of another type throws
            // ClassCastException rather than the missing-view exception.
            ConstraintLayout constraintLayout = (ConstraintLayout) view;
            int laterId = R.id.y;
            ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(view, laterId);
            if (constraintLayout2 != null) {
                laterId = R.id.N0;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, laterId);
                if (textView != null) {
                    laterId = R.id.O0;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, laterId);
                    if (textView2 != null) {
                        laterId = R.id.P0;
                        TextView textView3 = (TextView) ViewBindings.findChildViewById(view, laterId);
                        if (textView3 != null) {
                            laterId = R.id.Q0;
                            TextView textView4 = (TextView) ViewBindings.findChildViewById(view, laterId);
                            if (textView4 != null) {
                                return new CheckBoxItemBinding(constraintLayout, checkBox2, constraintLayout, constraintLayout2, textView, textView2, textView3, textView4);
                            }
                        }
                    }
                }
            }
            // Reached from any failed laterId lookup; the failing id is carried into the message.
            id = laterId;
        }
        // Example: check box and R.id.y found but R.id.N0 absent leaves laterId at N0, so the
        // message names N0 and the remaining ids are never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
