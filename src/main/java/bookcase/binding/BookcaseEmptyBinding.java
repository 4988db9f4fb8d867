/*
 * Wraps the inflated empty-bookcase layout, exposing its ConstraintLayout root, a FrameLayout
 * container and a message TextView. The inflate overloads build the view and pass it to bind; bind
 * can also take an already inflated view. bind checks both children by id and throws at the first
 * one it cannot find.
 */
package bookcase.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.sysato.comic.bookcase.R;


public final class BookcaseEmptyBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout emptyContainer;

    @NonNull
    public final TextView emptyMessage;

    private BookcaseEmptyBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout emptyContainer, @NonNull TextView emptyMessage) {
        this.rootView = rootView;
        this.emptyContainer = emptyContainer;
        this.emptyMessage = emptyMessage;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BookcaseEmptyBinding bind(@NonNull View view) {
        int id;
        // Each failed lookup breaks out of this labeled block, so there is one error path. id
        // still holds the id that failed, so a missing message view is reported under
        // book_empty_view's resource name.
        missingId: {
            id = R.id.book_empty_layout;
            FrameLayout emptyContainer = ViewBindings.findChildViewById(view, id);
            if (emptyContainer == null) {
                break missingId;
            }

            id = R.id.book_empty_view;
            TextView emptyMessage = ViewBindings.findChildViewById(view, id);
            if (emptyMessage == null) {
                break missingId;
            }

            // The root is cast without a check, so a layout whose root is not a ConstraintLayout
            // throws ClassCastException here.
            return new BookcaseEmptyBinding((ConstraintLayout) view, emptyContainer, emptyMessage);
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static BookcaseEmptyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BookcaseEmptyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so layout params can be built from it. Attaching is done by
        // addView below, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_bookcase_empty, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
