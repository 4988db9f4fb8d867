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
    public final ConstraintLayout actionLayout;
    public final CheckBox checkBox;
    public final TextView countView;
    public final ConstraintLayout itemLayout;
    private final ConstraintLayout rootView;
    public final TextView subtitleView;
    public final TextView timeView;
    public final TextView titleView;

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
        // The check box is looked up first and reported through i; every later lookup uses i2,
        // which is copied into i only on failure.
        int i = R.id.x;
        CheckBox checkBox2 = (CheckBox) ViewBindings.findChildViewById(view, i);
        if (checkBox2 != null) {
            // The root is cast before the remaining lookups, so a root of another type throws
            // ClassCastException even if a child is missing.
            ConstraintLayout constraintLayout = (ConstraintLayout) view;
            int i2 = R.id.y;
            ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(view, i2);
            if (constraintLayout2 != null) {
                i2 = R.id.N0;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, i2);
                if (textView != null) {
                    i2 = R.id.O0;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i2);
                    if (textView2 != null) {
                        i2 = R.id.P0;
                        TextView textView3 = (TextView) ViewBindings.findChildViewById(view, i2);
                        if (textView3 != null) {
                            i2 = R.id.Q0;
                            TextView textView4 = (TextView) ViewBindings.findChildViewById(view, i2);
                            if (textView4 != null) {
                                // The root object is passed twice: it serves as both rootView and
                                // actionLayout.
                                return new CheckBoxItemBinding(constraintLayout, checkBox2, constraintLayout, constraintLayout2, textView, textView2, textView3, textView4);
                            }
                        }
                    }
                }
            }
            // Reached from any failed i2 lookup; the id that failed is carried into the message.
            i = i2;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
