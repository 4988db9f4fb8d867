/*
 * Binds a layout whose root must be a ConstraintLayout to three required children: a RecyclerView
 * and two TextViews. inflate inflates the layout and passes its root to bind. bind searches for
 * the ids in field order and throws NullPointerException for the first missing one, so a returned
 * holder has every field set.
 */
package app.mine.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.mine.R;

public final class ListWithCountsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The RecyclerView found at R.id.a0; the binding only finds it and sets no adapter on it.
   */
  @NonNull
  public final RecyclerView cacheList;

  @NonNull
  public final TextView txtCacheCount;

  @NonNull
  public final TextView txtCacheSize;

  private ListWithCountsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView cacheList, @NonNull TextView txtCacheCount,
      @NonNull TextView txtCacheSize) {
    this.rootView = rootView;
    this.cacheList = cacheList;
    this.txtCacheCount = txtCacheCount;
    this.txtCacheSize = txtCacheSize;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListWithCountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attaching, when asked for, is done on the
    // next lines and needs a non-null parent.
    View root = inflater.inflate(R.layout.person_medal_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListWithCountsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.a0;
      RecyclerView cacheList = ViewBindings.findChildViewById(rootView, id);
      if (cacheList == null) {
        break missingId;
      }

      // Example: if R.id.a0 is found but R.id.c0 is missing, id holds R.id.c0 at the break and
      // R.id.d0 is never searched.
      id = R.id.c0;
      TextView txtCacheCount = ViewBindings.findChildViewById(rootView, id);
      if (txtCacheCount == null) {
        break missingId;
      }

      id = R.id.d0;
      TextView txtCacheSize = ViewBindings.findChildViewById(rootView, id);
      if (txtCacheSize == null) {
        break missingId;
      }

      // The root passed to bind must be a ConstraintLayout, or this cast throws
      // ClassCastException.
      return new ListWithCountsBinding((ConstraintLayout) rootView, cacheList, txtCacheCount,
          txtCacheSize);
    }
    // The numeric id is turned into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
