/*
 * Binds the bookcase list layout: its FrameLayout root, a tip LinearLayout and the RecyclerView
 * that holds the list. inflate builds the view and hands it to bind. bind resolves each child by
 * id and either returns a filled binding or throws, naming the missing id.
 */
package bookcase.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.bookcase.R;

import androidx.viewbinding.ViewBindings;

public final class BookcaseListBinding {
    @NonNull
    public final RecyclerView bookList;

    @NonNull
    public final FrameLayout mangaBookCaseContent;

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout viewCloudTips;

    private BookcaseListBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout viewCloudTips,
            @NonNull RecyclerView bookList, @NonNull FrameLayout mangaBookCaseContent) {
        this.rootView = rootView;
        this.viewCloudTips = viewCloudTips;
        this.bookList = bookList;
        this.mangaBookCaseContent = mangaBookCaseContent;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BookcaseListBinding bind(@NonNull View view) {
        int id;
        // Lookups run in a fixed order, and the first null leaves the block with id still set to
        // the failing id. The error path turns that id into its resource name, so only the first
        // missing view is reported.
        missingId: {
            id = R.id.book_case_update_tip_view;
            LinearLayout viewCloudTips = ViewBindings.findChildViewById(view, id);
            if (viewCloudTips == null) {
                break missingId;
            }

            id = R.id.book_case_list_container;
            RecyclerView bookList = ViewBindings.findChildViewById(view, id);
            if (bookList == null) {
                break missingId;
            }

            // The root itself serves as mangaBookCaseContent, so that field and getRoot return the
            // same FrameLayout. A root of another type throws ClassCastException here.
            FrameLayout mangaBookCaseContent = (FrameLayout) view;

            return new BookcaseListBinding(mangaBookCaseContent, viewCloudTips, bookList,
                      mangaBookCaseContent);
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static BookcaseListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is never left to the inflater. When attachToParent is true the view is added
        // by hand, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_bookcase_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
