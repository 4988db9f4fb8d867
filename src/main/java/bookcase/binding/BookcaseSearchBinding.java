/*
 * Binds the bookcase search screen: a ConstraintLayout root holding a search bar, an input field,
 * search and clear icons, a title with back button and count text, a results RecyclerView, an
 * empty state, an action area and a footer with two icons. inflate produces the view and passes it
 * to bind. bind looks up nineteen children by id in a fixed order and builds the binding only when
 * every one is present. Otherwise it throws, naming the first id it failed to find.
 */
package bookcase.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.bookcase.R;
import com.sysato.comic.view.CleanableEditText;

import androidx.viewbinding.ViewBindings;

public final class BookcaseSearchBinding {
    /**
     * Same object as searchLayout; bind sets both from the view it is given.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView actionIcon;

    @NonNull
    public final ConstraintLayout actionLayout;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ConstraintLayout emptyLayout;

    @NonNull
    public final AppCompatImageView backButton;

    @NonNull
    public final TextView actionText;

    @NonNull
    public final ConstraintLayout footerLayout;

    @NonNull
    public final ConstraintLayout titleContainer;

    @NonNull
    public final AppCompatImageView clearIcon;

    @NonNull
    public final TextView countText;

    @NonNull
    public final TextView emptyMessage;

    @NonNull
    public final RecyclerView searchResults;

    @NonNull
    public final ConstraintLayout searchBar;

    @NonNull
    public final TextView footerMessage;

    @NonNull
    public final AppCompatImageView footerPrimaryIcon;

    @NonNull
    public final ConstraintLayout searchLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final AppCompatImageView footerSecondaryIcon;

    @NonNull
    public final AppCompatImageView searchIcon;

    /**
     * If the view under book_search_input has another class, the assignment in bind throws
     * ClassCastException rather than the missing-view error.
     */
    @NonNull
    public final CleanableEditText searchInput;

    /**
     * Arguments are positional and many share a type: eight ConstraintLayouts counting rootView
     * and searchLayout, six AppCompatImageViews and five TextViews. A swap in the call from bind
     * would still compile but would bind the wrong view.
     */
    private BookcaseSearchBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView actionIcon,
            @NonNull ConstraintLayout actionLayout, @NonNull ConstraintLayout contentLayout,
            @NonNull ConstraintLayout emptyLayout, @NonNull AppCompatImageView backButton,
            @NonNull TextView actionText, @NonNull ConstraintLayout footerLayout,
            @NonNull ConstraintLayout titleContainer, @NonNull AppCompatImageView clearIcon,
            @NonNull TextView countText, @NonNull TextView emptyMessage,
            @NonNull RecyclerView searchResults, @NonNull ConstraintLayout searchBar,
            @NonNull TextView footerMessage, @NonNull AppCompatImageView footerPrimaryIcon,
            @NonNull ConstraintLayout searchLayout, @NonNull TextView titleText,
            @NonNull AppCompatImageView footerSecondaryIcon, @NonNull AppCompatImageView searchIcon,
            @NonNull CleanableEditText searchInput) {
        this.rootView = rootView;
        this.actionIcon = actionIcon;
        this.actionLayout = actionLayout;
        this.contentLayout = contentLayout;
        this.emptyLayout = emptyLayout;
        this.backButton = backButton;
        this.actionText = actionText;
        this.footerLayout = footerLayout;
        this.titleContainer = titleContainer;
        this.clearIcon = clearIcon;
        this.countText = countText;
        this.emptyMessage = emptyMessage;
        this.searchResults = searchResults;
        this.searchBar = searchBar;
        this.footerMessage = footerMessage;
        this.footerPrimaryIcon = footerPrimaryIcon;
        this.searchLayout = searchLayout;
        this.titleText = titleText;
        this.footerSecondaryIcon = footerSecondaryIcon;
        this.searchIcon = searchIcon;
        this.searchInput = searchInput;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Returns a binding only if all nineteen ids resolve under view. Otherwise throws
     * NullPointerException for the first missing id in lookup order.
     */
    @NonNull
    public static BookcaseSearchBinding bind(@NonNull View view) {
        int id;
        // Each failed lookup breaks out of this labeled block and skips the constructor. id is
        // reassigned before every lookup, so it holds the failing id when control reaches the
        // error path.
        missingId: {
            // Lookup order decides which id is reported when several are absent. For example, if
            // both the action icon and the input are missing, only book_search_action_icon is
            // named.
            id = R.id.book_search_action_icon;
            AppCompatImageView actionIcon = ViewBindings.findChildViewById(view, id);
            if (actionIcon == null) {
                break missingId;
            }

            id = R.id.book_search_action_layout;
            ConstraintLayout actionLayout = ViewBindings.findChildViewById(view, id);
            if (actionLayout == null) {
                break missingId;
            }

            id = R.id.book_search_content_layout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(view, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.book_search_empty_layout;
            ConstraintLayout emptyLayout = ViewBindings.findChildViewById(view, id);
            if (emptyLayout == null) {
                break missingId;
            }

            id = R.id.book_search_back_button;
            AppCompatImageView backButton = ViewBindings.findChildViewById(view, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.book_search_action_text;
            TextView actionText = ViewBindings.findChildViewById(view, id);
            if (actionText == null) {
                break missingId;
            }

            id = R.id.book_search_footer_layout;
            ConstraintLayout footerLayout = ViewBindings.findChildViewById(view, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = R.id.book_search_title_container;
            ConstraintLayout titleContainer = ViewBindings.findChildViewById(view, id);
            if (titleContainer == null) {
                break missingId;
            }

            id = R.id.book_search_clear_icon;
            AppCompatImageView clearIcon = ViewBindings.findChildViewById(view, id);
            if (clearIcon == null) {
                break missingId;
            }

            id = R.id.book_search_count_text;
            TextView countText = ViewBindings.findChildViewById(view, id);
            if (countText == null) {
                break missingId;
            }

            id = R.id.book_search_empty_message;
            TextView emptyMessage = ViewBindings.findChildViewById(view, id);
            if (emptyMessage == null) {
                break missingId;
            }

            id = R.id.book_search_results;
            RecyclerView searchResults = ViewBindings.findChildViewById(view, id);
            if (searchResults == null) {
                break missingId;
            }

            id = R.id.book_search_bar;
            ConstraintLayout searchBar = ViewBindings.findChildViewById(view, id);
            if (searchBar == null) {
                break missingId;
            }

            id = R.id.book_search_footer_message;
            TextView footerMessage = ViewBindings.findChildViewById(view, id);
            if (footerMessage == null) {
                break missingId;
            }

            id = R.id.book_search_footer_primary_icon;
            AppCompatImageView footerPrimaryIcon = ViewBindings.findChildViewById(view, id);
            if (footerPrimaryIcon == null) {
                break missingId;
            }

            // The root view itself is also exposed as a field.
            ConstraintLayout searchLayout = (ConstraintLayout) view;

            // The root cast above runs after the first fifteen lookups. So a non-ConstraintLayout
            // root throws ClassCastException only when those fifteen ids have all resolved; before
            // that, a missing id throws NullPointerException instead.
            id = R.id.book_search_title_text;
            TextView titleText = ViewBindings.findChildViewById(view, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.book_search_footer_secondary_icon;
            AppCompatImageView footerSecondaryIcon = ViewBindings.findChildViewById(view, id);
            if (footerSecondaryIcon == null) {
                break missingId;
            }

            id = R.id.book_search_icon;
            AppCompatImageView searchIcon = ViewBindings.findChildViewById(view, id);
            if (searchIcon == null) {
                break missingId;
            }

            id = R.id.book_search_input;
            CleanableEditText searchInput = ViewBindings.findChildViewById(view, id);
            if (searchInput == null) {
                break missingId;
            }

            // searchLayout is passed twice: first as rootView and again in the searchLayout slot,
            // matching the constructor's parameter order.
            return new BookcaseSearchBinding(searchLayout, actionIcon, actionLayout,
                      contentLayout, emptyLayout, backButton, actionText, footerLayout,
                      titleContainer, clearIcon, countText, emptyMessage, searchResults,
                      searchBar, footerMessage, footerPrimaryIcon, searchLayout, titleText,
                      footerSecondaryIcon, searchIcon, searchInput);
        }
        // getResourceName turns the numeric id into its package:type/name form for the message. It
        // throws Resources.NotFoundException if the id is not a known resource.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static BookcaseSearchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the view. The parent is used only for layout params, and
        // attachToParent true needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.fragment_bookcase_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
