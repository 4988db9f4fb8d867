package bookcase.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;
import com.sysato.comic.bookcase.R;

public final class TextRecyclerBinding {
    public final RecyclerView recyclerView;
    private final ConstraintLayout rootView;
    public final AppCompatTextView textView;

    private TextRecyclerBinding(ConstraintLayout rootView, AppCompatTextView textView2, RecyclerView recyclerView2) {
        this.rootView = rootView;
        this.textView = textView2;
        this.recyclerView = recyclerView2;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static TextRecyclerBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static TextRecyclerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflated with attachToRoot false even when attachToParent is true; the view is added below
        // instead, so attachToParent true needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.text_recycler, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static TextRecyclerBinding bind(View view) {
        // id holds the first lookup's id and takes laterId's when the second lookup fails, so the
        // exception names the first view that returned null.
        int id = R.id.O;
        AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
        if (appCompatTextView != null) {
            int laterId = R.id.P;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, laterId);
            if (recyclerView != null) {
                return new TextRecyclerBinding((ConstraintLayout) view, appCompatTextView, recyclerView);
            }
            // Reached only when the RecyclerView lookup failed; the reported id switches to it.
            id = laterId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
