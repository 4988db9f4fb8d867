/*
 * Binds the layout R.layout.g to six typed views under a RelativeLayout root, including a
 * SlidingTabLayout and a ViewPager. inflate creates the tree and delegates to bind; bind checks
 * each id in turn and either builds the holder or throws NullPointerException for the first
 * missing one.
 */
package app.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.sysato.comic.home.R;

public final class HomeTabsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final RelativeLayout tabContainer;

  @NonNull
  public final SlidingTabLayout slidingTabs;

  @NonNull
  public final View tabDivider;

  @NonNull
  public final RelativeLayout tabBarLayout;

  @NonNull
  public final ViewPager viewPager;

  private HomeTabsBinding(@NonNull RelativeLayout rootView, @NonNull View divider,
      @NonNull RelativeLayout tabContainer, @NonNull SlidingTabLayout slidingTabs,
      @NonNull View tabDivider, @NonNull RelativeLayout tabBarLayout,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.divider = divider;
    this.tabContainer = tabContainer;
    this.slidingTabs = slidingTabs;
    this.tabDivider = tabDivider;
    this.tabBarLayout = tabBarLayout;
    this.viewPager = viewPager;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent produce layout params while inflate
    // still returns the inflated root.
    View root = inflater.inflate(R.layout.g, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeTabsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block, leaving id on the identifier that was not
    // found.
    missingId: {
      id = R.id.p;
      // Typed as plain View, so any view class with this id passes; the typed lookups below fail
      // with ClassCastException on a class mismatch.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.J;
      RelativeLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.Q;
      SlidingTabLayout slidingTabs = ViewBindings.findChildViewById(rootView, id);
      if (slidingTabs == null) {
        break missingId;
      }

      id = R.id.U;
      View tabDivider = ViewBindings.findChildViewById(rootView, id);
      if (tabDivider == null) {
        break missingId;
      }

      id = R.id.V;
      RelativeLayout tabBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabBarLayout == null) {
        break missingId;
      }

      id = R.id.d0;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Assumes the root element is a RelativeLayout; arguments follow constructor order.
      return new HomeTabsBinding((RelativeLayout) rootView, divider, tabContainer, slidingTabs,
          tabDivider, tabBarLayout, viewPager);
    }
    // Turns the numeric id into a resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
