/*
 * Binds a header row: a ConstraintLayout root with an avatar drawn by Fresco's SimpleDraweeView, a
 * badge image and a name text. inflate creates the tree detached, adds it to parent if asked, and
 * passes it to bind. bind finds the three views in order and returns a binding only when all of
 * them exist, so the fields are never null.
 */
package video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.video.R;

public final class VideoHeaderBinding {
    private final ConstraintLayout rootView;

    public final SimpleDraweeView avatar;

    public final AppCompatImageView badgeImage;

    public final TextView nameText;

    private VideoHeaderBinding(ConstraintLayout rootView, SimpleDraweeView avatar,
            AppCompatImageView badgeImage, TextView nameText) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.badgeImage = badgeImage;
        this.nameText = nameText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static VideoHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // parent only lends layout params at this point. attachToParent true requires a non-null
        // parent, because addView is called on it.
        View root = inflater.inflate(R.layout.video_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VideoHeaderBinding bind(View rootView) {
        // A missing view leaves the block and is reported by its ID.
        int id;
        missingId: {
            id = R.id.cover_view;
            // The avatar is found by cover_view, the same ID VideoDetailBinding uses for its
            // cover, but this search stays under this binding's root.
            SimpleDraweeView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = R.id.badge_image;
            AppCompatImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = R.id.label_text;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            // A missing view never reaches this line. The cast throws ClassCastException when the
            // root is not a ConstraintLayout.
            return new VideoHeaderBinding((ConstraintLayout) rootView, avatar, badgeImage,
                    nameText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
