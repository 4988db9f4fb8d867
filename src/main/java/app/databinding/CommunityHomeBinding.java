/*
 * Holds typed references to the views of the community_home layout so callers reach them without
 * their own lookups. inflate builds the view tree from that layout and hands its root to bind.
 * bind finds each required child by id and stops at the first one that is absent; otherwise it
 * builds an instance holding all nine children plus the root. Every field is final and set once in
 * the private constructor, so an instance never changes after bind returns.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sysato.comic.community.R;
import com.sysato.comic.view.MangaSlidingTabLayout;

public final class CommunityHomeBinding {
  @NonNull
  public final MangaSlidingTabLayout tabLayout;

  @NonNull
  public final FloatingActionButton fabButton;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View dividerView;

  @NonNull
  public final Space spacer;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Root of the inflated tree, exposed only through getRootView; bind assumes it is a
   * ConstraintLayout.
   */
  private final ConstraintLayout rootView;

	private CommunityHomeBinding(@NonNull ConstraintLayout rootView,
	        @NonNull MangaSlidingTabLayout tabLayout, @NonNull FloatingActionButton fabButton,
	        @NonNull ConstraintLayout contentLayout, @NonNull ImageView leftIcon,
	        @NonNull ImageView rightIcon, @NonNull TextView titleText, @NonNull View dividerView,
	        @NonNull Space spacer, @NonNull ViewPager viewPager) {
	    this.rootView = rootView;
	    this.tabLayout = tabLayout;
	    this.fabButton = fabButton;
	    this.contentLayout = contentLayout;
	    this.leftIcon = leftIcon;
	    this.rightIcon = rightIcon;
	    this.titleText = titleText;
	    this.dividerView = dividerView;
	    this.spacer = spacer;
	    this.viewPager = viewPager;
	}

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static CommunityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout parameters from parent
    // without adding the view. Attaching is done just below, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.community_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommunityHomeBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error below. id always holds
    // the last id tried, so the message names the first view missing in lookup order: if
    // home_fab_button is absent, the tab layout lookup has already passed and the message reports
    // home_fab_button.
    missingId: {
      id = R.id.home_tab_layout;
      MangaSlidingTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.home_fab_button;
      FloatingActionButton fabButton = ViewBindings.findChildViewById(rootView, id);
      if (fabButton == null) {
        break missingId;
      }

      id = R.id.home_content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.home_left_icon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.home_right_icon;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.home_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.home_divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.home_spacer;
      Space spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.home_view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed; the cast throws ClassCastException if the
      // given root is not a ConstraintLayout.
      return new CommunityHomeBinding((ConstraintLayout) rootView, tabLayout, fabButton,
          contentLayout, leftIcon, rightIcon, titleText, dividerView, spacer, viewPager);
    }
    // getResourceName turns the numeric id into its package-qualified resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
