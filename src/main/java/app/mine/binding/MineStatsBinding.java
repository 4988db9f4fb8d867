/*
 * Binds a LinearLayout that holds three text views and hands them out as public final fields.
 * inflate builds the tree without attaching it, adds it to the parent if asked, then calls bind.
 * bind looks up the three IDs in order and only then builds the binding, so every instance holds
 * all three views.
 */
package app.mine.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.sysato.comic.mine.R;

public final class MineStatsBinding {
    private final LinearLayout rootView;

    public final TextView firstText;

    public final TextView secondText;

    public final TextView thirdText;

    /**
     * All three text parameters are TextViews, so only their order ties them to first, second and
     * third. A swap here compiles but binds the wrong views.
     */
    private MineStatsBinding(LinearLayout rootView, TextView firstText, TextView secondText,
            TextView thirdText) {
        this.rootView = rootView;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static MineStatsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.mine_stats, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MineStatsBinding bind(View rootView) {
        // A missing view leaves the block and is reported by its ID.
        int id;
        missingId: {
            id = R.id.first_text;
            TextView firstText = ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) {
                break missingId;
            }

            id = R.id.second_text;
            TextView secondText = ViewBindings.findChildViewById(rootView, id);
            if (secondText == null) {
                break missingId;
            }

            id = R.id.third_text;
            TextView thirdText = ViewBindings.findChildViewById(rootView, id);
            if (thirdText == null) {
                break missingId;
            }

            // The cast throws ClassCastException when the layout's root is not a LinearLayout.
            return new MineStatsBinding((LinearLayout) rootView, firstText, secondText, thirdText);
        }
        // getResourceName turns the last ID tried into its "package:id/name" form. For example, if
        // first_text and third_text are both missing, only first_text is named, because the block
        // is left at the first failure.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
