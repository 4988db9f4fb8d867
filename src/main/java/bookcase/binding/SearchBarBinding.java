/*
 * Binds R.layout.folder_create, whose root is a FrameLayout, to typed fields. inflate creates it
 * detached, optionally attaches it, and calls bind, which finds an AppCompatEditText, an
 * AppCompatTextView, a TextView and a ConstraintLayout by id. The root is stored twice, as
 * rootView and overlayLayout. A missing child throws a NullPointerException naming its id, so a
 * returned binding has no null field.
 */
package bookcase.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.sysato.comic.bookcase.R;

public final class SearchBarBinding {
    public final ConstraintLayout contentLayout;
    public final TextView hintView;
    public final FrameLayout overlayLayout;
    private final FrameLayout rootView;
    public final AppCompatTextView searchButton;
    public final AppCompatEditText searchInput;

    /**
     * Private; bind passes the root FrameLayout as both the first and last argument.
     */
    private SearchBarBinding(FrameLayout frameLayout, AppCompatEditText appCompatEditText, AppCompatTextView appCompatTextView, TextView textView, ConstraintLayout constraintLayout, FrameLayout frameLayout2) {
        this.rootView = frameLayout;
        this.searchInput = appCompatEditText;
        this.searchButton = appCompatTextView;
        this.hintView = textView;
        this.contentLayout = constraintLayout;
        this.overlayLayout = frameLayout2;
    }

    /**
     * Returns the root FrameLayout, the same object held in overlayLayout.
     */
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static SearchBarBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Only this three-argument inflate is offered; attachToParent true needs a non-null viewGroup
        // because attachToRoot stays false.
        View inflate = layoutInflater.inflate(R.layout.folder_create, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static SearchBarBinding bind(View view) {
        // id is reassigned before every lookup, so the thrown message names the first absent view.
        int id = R.id.a0;
        AppCompatEditText appCompatEditText = (AppCompatEditText) ViewBindings.findChildViewById(view, id);
        if (appCompatEditText != null) {
            id = R.id.b0;
            AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
            if (appCompatTextView != null) {
                id = R.id.c0;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView != null) {
                    id = R.id.t0;
                    ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                    if (constraintLayout != null) {
                        // The root is cast only after all four lookups succeed; a root that is not
                        // a FrameLayout throws ClassCastException instead of the missing-view
                        // exception.
                        FrameLayout frameLayout = (FrameLayout) view;
                        return new SearchBarBinding(frameLayout, appCompatEditText, appCompatTextView, textView, constraintLayout, frameLayout);
                    }
                }
            }
        }
        // Example: input and button found but R.id.c0 absent leaves id at c0, so the message names
        // c0 and R.id.t0 is never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
