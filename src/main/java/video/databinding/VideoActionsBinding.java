/*
 * Binds an already inflated action row: two buttons, an icon image and a ConstraintLayout
 * Guideline under a ConstraintLayout root. There is no inflate method, so a caller must hand an
 * existing tree to bind; VideoDetailBinding does this with the view it finds under
 * actions_include. Any missing child makes bind throw rather than return a partial binding.
 */
package video.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.video.R;

public final class VideoActionsBinding {
    private final ConstraintLayout rootView;

    public final Guideline guideline;

    public final ImageView iconImage;

    public final Button primaryButton;

    public final Button secondaryButton;

    /**
     * primaryButton and secondaryButton are both Buttons, so the compiler does not check their
     * positions here; only their order does.
     */
    private VideoActionsBinding(ConstraintLayout rootView, Button primaryButton,
            Button secondaryButton, Guideline guideline, ImageView iconImage) {
        this.rootView = rootView;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.guideline = guideline;
        this.iconImage = iconImage;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * When this runs from VideoDetailBinding.bind, a failure here propagates straight out of that
     * method and names an ID from this layout.
     */
    public static VideoActionsBinding bind(View rootView) {
        // A missing view leaves the block and is reported by its ID.
        int id;
        missingId: {
            id = R.id.primary_button;
            Button primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = R.id.secondary_button;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = R.id.guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            // The iconImage field is looked up by actions_icon, not by an ID matching the field's
            // name.
            id = R.id.actions_icon;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            return new VideoActionsBinding((ConstraintLayout) rootView, primaryButton,
                    secondaryButton, guideline, iconImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
