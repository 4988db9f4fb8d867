/*
 * Binds the bookcase tabs screen under a ConstraintLayout root: an app bar, a top banner with its
 * image, a top menu with left and right icons and a title, a sliding tab strip, a shadow view and
 * a ViewPager. inflate builds the view and passes it to bind. bind resolves twelve children by id,
 * one of them from the base UI module's resources, and throws naming the first one missing.
 */
package bookcase.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.sysato.comic.bookcase.R;
import com.sysato.comic.view.MangaSlidingTabLayout;

import androidx.viewbinding.ViewBindings;

public final class BookcaseTabsBinding {
    @NonNull
    public final AppBarLayout appbarLayout;

    @NonNull
    public final ImageView bookBannerImage;

    @NonNull
    public final RelativeLayout bookBannerLayout;

    @NonNull
    public final LinearLayout bookCaseHighView;

    @NonNull
    public final MangaSlidingTabLayout bookCaseTab;

    @NonNull
    public final RelativeLayout bookcaseContentLayout;

    @NonNull
    public final AppCompatImageView bookcaseLeftIcon;

    @NonNull
    public final AppCompatImageView bookcaseRightIcon;

    @NonNull
    public final TextView bookcaseTitle;

    /**
     * Declared as plain View, so the lookup accepts any view type under that id.
     */
    @NonNull
    public final View bottomView;

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RelativeLayout topMenuView;

    @NonNull
    public final ViewPager viewPager;

    /**
     * Parameter order differs from field declaration order, so the call in bind must follow this
     * list. The three RelativeLayouts and two AppCompatImageViews share types, so a swap among
     * them would still compile.
     */
    private BookcaseTabsBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppBarLayout appbarLayout, @NonNull RelativeLayout bookBannerLayout,
            @NonNull LinearLayout bookCaseHighView, @NonNull MangaSlidingTabLayout bookCaseTab,
            @NonNull RelativeLayout bookcaseContentLayout, @NonNull ViewPager viewPager,
            @NonNull AppCompatImageView bookcaseLeftIcon,
            @NonNull AppCompatImageView bookcaseRightIcon, @NonNull View bottomView,
            @NonNull TextView bookcaseTitle, @NonNull RelativeLayout topMenuView,
            @NonNull ImageView bookBannerImage) {
        this.rootView = rootView;
        this.appbarLayout = appbarLayout;
        this.bookBannerLayout = bookBannerLayout;
        this.bookCaseHighView = bookCaseHighView;
        this.bookCaseTab = bookCaseTab;
        this.bookcaseContentLayout = bookcaseContentLayout;
        this.viewPager = viewPager;
        this.bookcaseLeftIcon = bookcaseLeftIcon;
        this.bookcaseRightIcon = bookcaseRightIcon;
        this.bottomView = bottomView;
        this.bookcaseTitle = bookcaseTitle;
        this.topMenuView = topMenuView;
        this.bookBannerImage = bookBannerImage;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BookcaseTabsBinding bind(@NonNull View view) {
        int id;
        // Lookups break out of this block at the first null, and id keeps that value for the
        // error. For example, a missing pager is reported under book_pager's resource name.
        missingId: {
            id = R.id.book_appbar_layout;
            AppBarLayout appbarLayout = ViewBindings.findChildViewById(view, id);
            if (appbarLayout == null) {
                break missingId;
            }

            id = R.id.book_bookcase_top_banner;
            RelativeLayout bookBannerLayout = ViewBindings.findChildViewById(view, id);
            if (bookBannerLayout == null) {
                break missingId;
            }

            id = R.id.book_bookcase_top_high_view;
            LinearLayout bookCaseHighView = ViewBindings.findChildViewById(view, id);
            if (bookCaseHighView == null) {
                break missingId;
            }

            id = R.id.book_bookcase_tab;
            MangaSlidingTabLayout bookCaseTab = ViewBindings.findChildViewById(view, id);
            if (bookCaseTab == null) {
                break missingId;
            }

            // bookcaseContentLayout is filled from the book_bookcase_top_menu id, while
            // topMenuView below comes from book_bookcase_top_view, so the two fields hold
            // different views.
            id = R.id.book_bookcase_top_menu;
            RelativeLayout bookcaseContentLayout = ViewBindings.findChildViewById(view, id);
            if (bookcaseContentLayout == null) {
                break missingId;
            }

            id = R.id.book_pager;
            ViewPager viewPager = ViewBindings.findChildViewById(view, id);
            if (viewPager == null) {
                break missingId;
            }

            id = R.id.book_bookcase_left_icon;
            AppCompatImageView bookcaseLeftIcon = ViewBindings.findChildViewById(view, id);
            if (bookcaseLeftIcon == null) {
                break missingId;
            }

            id = R.id.book_bookcase_right_icon;
            AppCompatImageView bookcaseRightIcon = ViewBindings.findChildViewById(view, id);
            if (bookcaseRightIcon == null) {
                break missingId;
            }

            // This id comes from the base UI module's resources.
            id = com.sysato.comic.base.ui.R.id.book_bookcase_top_shadow;
            View bottomView = ViewBindings.findChildViewById(view, id);
            if (bottomView == null) {
                break missingId;
            }

            id = R.id.book_bookcase_top_text;
            TextView bookcaseTitle = ViewBindings.findChildViewById(view, id);
            if (bookcaseTitle == null) {
                break missingId;
            }

            id = R.id.book_bookcase_top_view;
            RelativeLayout topMenuView = ViewBindings.findChildViewById(view, id);
            if (topMenuView == null) {
                break missingId;
            }

            id = R.id.book_bookcase_top_banner_img;
            ImageView bookBannerImage = ViewBindings.findChildViewById(view, id);
            if (bookBannerImage == null) {
                break missingId;
            }

            // The root is cast without a check only after all twelve lookups succeed. So a
            // non-ConstraintLayout root throws ClassCastException only when every child has been
            // found.
            return new BookcaseTabsBinding((ConstraintLayout) view, appbarLayout, bookBannerLayout,
                      bookCaseHighView, bookCaseTab, bookcaseContentLayout, viewPager,
                      bookcaseLeftIcon, bookcaseRightIcon, bottomView, bookcaseTitle, topMenuView,
                      bookBannerImage);
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static BookcaseTabsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated without attaching and added by hand when requested.
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_bookcase_tabs, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
