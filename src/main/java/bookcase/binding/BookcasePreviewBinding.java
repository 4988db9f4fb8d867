/*
 * Binds the preview layout, whose only required child is a SimpleDraweeView image under a
 * ConstraintLayout root. The inflate overloads create the view and pass it to bind, which returns
 * the binding or throws if the image id is absent.
 */
package bookcase.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import androidx.viewbinding.ViewBindings;
import com.sysato.comic.bookcase.R;


public final class BookcasePreviewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final SimpleDraweeView previewImage;

    private BookcasePreviewBinding(@NonNull ConstraintLayout rootView,
            @NonNull SimpleDraweeView previewImage) {
        this.rootView = rootView;
        this.previewImage = previewImage;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BookcasePreviewBinding bind(@NonNull View view) {
        int id;
        // There is only one lookup, so a failure always leaves id set to book_keeper_head_image,
        // and the thrown message names that view.
        missingId: {
            id = R.id.book_keeper_head_image;
            SimpleDraweeView previewImage = ViewBindings.findChildViewById(view, id);
            if (previewImage == null) {
                break missingId;
            }

            return new BookcasePreviewBinding((ConstraintLayout) view, previewImage);
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static BookcasePreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the XML layout params of the root are not applied and the
        // view is not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BookcasePreviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_bookcase_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
