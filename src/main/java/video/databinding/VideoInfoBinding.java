/*
 * Binds an info section: a ConstraintLayout root with a title, an icon, a divider, three images, a
 * description and a Fresco thumbnail. inflate makes the tree without attaching it, adds it to
 * parent when attachToParent is true, then hands it to bind. bind looks up eight children in the
 * same order the constructor takes them. It returns a binding only when each child is found;
 * otherwise it throws and names the first missing ID.
 */
package video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.video.R;

public final class VideoInfoBinding {
    private final ConstraintLayout rootView;

    public final TextView titleText;

    public final ImageView iconImage;

    /**
     * Held as a plain View, so info_divider can be any view type in the layout.
     */
    public final View divider;

    public final ImageView firstImage;

    public final ImageView secondImage;

    public final ImageView thirdImage;

    public final TextView descriptionText;

    public final SimpleDraweeView thumbnail;

    /**
     * iconImage, firstImage, secondImage and thirdImage are all ImageViews, so any reordering
     * among those four compiles and binds the wrong image.
     */
    private VideoInfoBinding(ConstraintLayout rootView, TextView titleText, ImageView iconImage,
            View divider, ImageView firstImage, ImageView secondImage, ImageView thirdImage,
            TextView descriptionText, SimpleDraweeView thumbnail) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.divider = divider;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
        this.descriptionText = descriptionText;
        this.thumbnail = thumbnail;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static VideoInfoBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // parent only supplies layout params here. attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.video_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VideoInfoBinding bind(View rootView) {
        // A missing view leaves the block and is reported by its ID.
        int id;
        missingId: {
            id = R.id.info_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.info_icon;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.info_divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // For example, if only info_image_second is missing, bind has already found the first
            // image and throws at the next lookup, naming info_image_second.
            id = R.id.info_image_first;
            ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
            if (firstImage == null) {
                break missingId;
            }

            id = R.id.info_image_second;
            ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
            if (secondImage == null) {
                break missingId;
            }

            id = R.id.info_image_third;
            ImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
            if (thirdImage == null) {
                break missingId;
            }

            id = R.id.info_description;
            TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.info_thumbnail;
            // Typed as Fresco's SimpleDraweeView, so callers can set an image URI on it without a
            // cast.
            SimpleDraweeView thumbnail = ViewBindings.findChildViewById(rootView, id);
            if (thumbnail == null) {
                break missingId;
            }

            // The argument order here matches the lookup order above, so the two lists can be
            // compared line by line when a view is added.
            return new VideoInfoBinding((ConstraintLayout) rootView, titleText, iconImage, divider,
                    firstImage, secondImage, thirdImage, descriptionText, thumbnail);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
