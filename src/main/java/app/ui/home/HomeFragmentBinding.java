/*
 * Binds the home fragment layout to typed view references. inflate builds the view tree and passes
 * its root to bind, which looks up eleven required children by id in a fixed order and hands them
 * to the private constructor. The result is an immutable holder whose getRoot returns the
 * RelativeLayout root; any absent child aborts binding with a NullPointerException naming the
 * missing resource.
 */
package app.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.home.R;
import com.sysato.comic.layouts.LoadingView;
import com.sysato.comic.view.MangaSlidingTabLayout;

public final class HomeFragmentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView actionImage;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final SimpleDraweeView avatarImage;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final View pushMessageView;

  @NonNull
  public final ImageView badgeImage;

  @NonNull
  public final MangaSlidingTabLayout tabLayout;

  /**
   * Private and called only from bind; parameters follow the same order as the lookups there.
   */
  private HomeFragmentBinding(@NonNull RelativeLayout rootView, @NonNull ImageView actionImage,
      @NonNull View bottomDivider, @NonNull LoadingView loadingView,
      @NonNull SimpleDraweeView avatarImage, @NonNull ConstraintLayout contentLayout,
      @NonNull ViewPager pager, @NonNull TextView titleText, @NonNull ImageView iconImage,
      @NonNull View pushMessageView, @NonNull ImageView badgeImage,
      @NonNull MangaSlidingTabLayout tabLayout) {
    this.rootView = rootView;
    this.actionImage = actionImage;
    this.bottomDivider = bottomDivider;
    this.loadingView = loadingView;
    this.avatarImage = avatarImage;
    this.contentLayout = contentLayout;
    this.pager = pager;
    this.titleText = titleText;
    this.iconImage = iconImage;
    this.pushMessageView = pushMessageView;
    this.badgeImage = badgeImage;
    this.tabLayout = tabLayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the call returns the new root rather than the parent,
    // while the parent still supplies layout params; attaching is then done by hand.
    View root = inflater.inflate(R.layout.z, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFragmentBinding bind(@NonNull View rootView) {
    // id is assigned before every lookup so that, after a break, it still holds the identifier
    // that failed.
    int id;
    // Labeled block: leaving it by break skips the constructor call and falls through to the error
    // path below.
    missingId: {
      id = R.id.f;
      // The generic lookup takes its type from the assignment; if the view with this id has
      // another class, the cast fails here with a ClassCastException.
      ImageView actionImage = ViewBindings.findChildViewById(rootView, id);
      if (actionImage == null) {
        break missingId;
      }

      id = R.id.i;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.m;
      // Example: if R.id.m is absent, R.id.f and R.id.i were already found, id is left at R.id.m
      // and the break reports that name.
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.o;
      SimpleDraweeView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.p;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.q;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.D;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.E;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      // This id is resolved from com.sysato.comic.base.ui.R rather than the home module's R.
      id = com.sysato.comic.base.ui.R.id.D0;
      View pushMessageView = ViewBindings.findChildViewById(rootView, id);
      if (pushMessageView == null) {
        break missingId;
      }

      id = R.id.G;
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      id = R.id.Q;
      MangaSlidingTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a RelativeLayout; any other root type
      // throws ClassCastException.
      return new HomeFragmentBinding((RelativeLayout) rootView, actionImage, bottomDivider,
          loadingView, avatarImage, contentLayout, pager, titleText, iconImage, pushMessageView,
          badgeImage, tabLayout);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message; it
    // throws Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
