/*
 * Exposes typed references to the five required children of the favorite_update_header layout
 * under a ConstraintLayout root. Either inflate overload leads to bind, which resolves the
 * children in constructor-parameter order and throws a NullPointerException naming the first id it
 * cannot find.
 */
package app.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.home.R;

public final class HomeHeaderBinding {
  @NonNull
  public final ImageView bannerImage;

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final FrameLayout pageContainer;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView coverImage;

  /**
   * Parameter order (headerLayout, pageContainer, coverImage, bannerImage, recyclerView) differs
   * from field declaration order; bind passes arguments in parameter order.
   */
  private HomeHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout headerLayout, @NonNull FrameLayout pageContainer,
      @NonNull ImageView coverImage, @NonNull ImageView bannerImage,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.pageContainer = pageContainer;
    this.bannerImage = bannerImage;
    this.recyclerView = recyclerView;
    this.coverImage = coverImage;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: no parent, so the inflated root gets no parent-derived layout params
    // and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's own root, which bind needs;
    // attaching, if requested, happens next.
    View root = inflater.inflate(R.layout.favorite_update_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeHeaderBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; after a break it names the child that was missing.
    int id;
    missingId: {
      id = R.id.b;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.e;
      FrameLayout pageContainer = ViewBindings.findChildViewById(rootView, id);
      if (pageContainer == null) {
        break missingId;
      }

      id = R.id.t;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.u;
      ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
      if (bannerImage == null) {
        break missingId;
      }

      id = R.id.H;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout throws ClassCastException if the layout's outermost
      // element is of another type.
      return new HomeHeaderBinding((ConstraintLayout) rootView, headerLayout, pageContainer,
          coverImage, bannerImage, recyclerView);
    }
    // Example: if R.id.t is absent, the two earlier lookups succeed, id stays R.id.t and the
    // message carries that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
