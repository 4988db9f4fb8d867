/*
 * Binds an already inflated card layout: a ConstraintLayout root holding another ConstraintLayout,
 * an image, and a title and subtitle text. Like the actions binding, it has only bind, which
 * VideoDetailBinding calls on the card_include view. bind resolves the four IDs in a fixed order
 * and builds the binding only once all of them are found.
 */
package video.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.video.R;

public final class VideoCardBinding {
    private final ConstraintLayout rootView;

    /**
     * Looked up by card_layout under rootView. getRoot returns rootView, not this field.
     */
    public final ConstraintLayout layout;

    public final ImageView imageView;

    public final TextView titleText;

    public final TextView subtitleText;

    /**
     * titleText and subtitleText are both TextViews, so swapping them here would compile and put
     * each string in the other's view.
     */
    private VideoCardBinding(ConstraintLayout rootView, ConstraintLayout layout, ImageView imageView,
            TextView titleText, TextView subtitleText) {
        this.rootView = rootView;
        this.layout = layout;
        this.imageView = imageView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static VideoCardBinding bind(View rootView) {
        // A missing view leaves the block and is reported by its ID.
        int id;
        missingId: {
            id = R.id.card_layout;
            ConstraintLayout layout = ViewBindings.findChildViewById(rootView, id);
            if (layout == null) {
                break missingId;
            }

            id = R.id.card_image;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.card_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.card_subtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            return new VideoCardBinding((ConstraintLayout) rootView, layout, imageView, titleText,
                    subtitleText);
        }
        // The message names the first ID, in lookup order, that was not found. For example, it
        // names card_image when both card_image and card_subtitle are absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
