/*
 * Looks views up by id once, in the constructor, and keeps them in final fields. Inflate the
 * layout with inflate(), or wrap an existing root of that layout with bind().
 */
package app.mine.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sysato.comic.mine.R;
import com.sysato.comic.view.MangaSlidingTabLayout;

/**
 * Typed references to the views of the person centre's layout (person_center_activity): the
 * collapsing profile header, its toolbar, the tabs with their pager, and the loading and error
 * covers.
 */
public final class MineFragmentBinding {
    private final CoordinatorLayout rootView;

    public final AppBarLayout appBar;

    public final CollapsingToolbarLayout collapsingToolbar;

    public final Toolbar toolbar;

    public final SimpleDraweeView coverImage;

    /**
     * Holds the view with id person_center_avatar.
     */
    public final ImageView badgeIcon;

    /**
     * Holds the view with id person_center_avatar_frame.
     */
    public final SimpleDraweeView avatarImage;

    /**
     * Holds the view with id person_center_role.
     */
    public final ImageView shareIcon;

    /**
     * Holds the view with id person_center_nickname.
     */
    public final TextView moreText;

    /**
     * Holds the view with id person_center_sex.
     */
    public final ImageView bottomIcon;

    /**
     * Holds the view with id person_center_level.
     */
    public final TextView descriptionText;

    /**
     * Holds the view with id person_center_title_image.
     */
    public final SimpleDraweeView banner1Image;

    public final SimpleDraweeView banner2Image;

    /**
     * Holds the view with id person_center_medal_2, while banner3Image holds medal 3.
     */
    public final SimpleDraweeView banner4Image;

    public final SimpleDraweeView banner3Image;

    /**
     * Holds the view with id person_center_follow.
     */
    public final TextView countText;

    /**
     * Holds the view with id person_center_intro.
     */
    public final TextView ratingText;

    /**
     * Holds the view with id person_center_follows_num, and statusText holds its label.
     */
    public final TextView dateText;

    public final TextView statusText;

    /**
     * Holds the view with id person_center_fans_num, and subtitleText holds its label.
     */
    public final TextView authorText;

    public final TextView subtitleText;

    /**
     * Holds the view with id person_center_edit.
     */
    public final TextView titleText;

    /**
     * Holds the view with id person_center_more.
     */
    public final ImageView arrowIcon;

    public final MangaSlidingTabLayout tabLayout;

    public final ViewPager viewPager;

    /**
     * Holds the view with id person_center_loading, the loading cover.
     */
    public final View headerContainer;

    /**
     * Holds the view with id person_center_error, the error cover.
     */
    public final View contentContainer;

    /**
     * findViewById returns null for an id the layout lacks, and nothing here checks for that.
     */
    private MineFragmentBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        appBar = rootView.findViewById(R.id.person_center_app_bar);
        collapsingToolbar = rootView.findViewById(R.id.person_center_collapsing_toolbar);
        toolbar = rootView.findViewById(R.id.person_center_toolbar);
        coverImage = rootView.findViewById(R.id.person_center_cover);
        badgeIcon = rootView.findViewById(R.id.person_center_avatar);
        avatarImage = rootView.findViewById(R.id.person_center_avatar_frame);
        shareIcon = rootView.findViewById(R.id.person_center_role);
        moreText = rootView.findViewById(R.id.person_center_nickname);
        bottomIcon = rootView.findViewById(R.id.person_center_sex);
        descriptionText = rootView.findViewById(R.id.person_center_level);
        banner1Image = rootView.findViewById(R.id.person_center_title_image);
        banner2Image = rootView.findViewById(R.id.person_center_medal_1);
        banner4Image = rootView.findViewById(R.id.person_center_medal_2);
        banner3Image = rootView.findViewById(R.id.person_center_medal_3);
        countText = rootView.findViewById(R.id.person_center_follow);
        ratingText = rootView.findViewById(R.id.person_center_intro);
        dateText = rootView.findViewById(R.id.person_center_follows_num);
        statusText = rootView.findViewById(R.id.person_center_follows_label);
        authorText = rootView.findViewById(R.id.person_center_fans_num);
        subtitleText = rootView.findViewById(R.id.person_center_fans_label);
        titleText = rootView.findViewById(R.id.person_center_edit);
        arrowIcon = rootView.findViewById(R.id.person_center_more);
        tabLayout = rootView.findViewById(R.id.person_center_tabs);
        viewPager = rootView.findViewById(R.id.person_center_pager);
        headerContainer = rootView.findViewById(R.id.person_center_loading);
        contentContainer = rootView.findViewById(R.id.person_center_error);
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static MineFragmentBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with no parent, so its root gets no LayoutParams from its XML
        // attributes until a container adds it.
        return bind(inflater.inflate(R.layout.person_center_activity, null, false));
    }

    public static MineFragmentBinding bind(View rootView) {
        // The cast throws ClassCastException unless the view is a CoordinatorLayout, so bind only
        // the root of person_center_activity.
        return new MineFragmentBinding((CoordinatorLayout) rootView);
    }
}
