/*
 * Binds a layout whose root must be a ConstraintLayout to one required RecyclerView, recyclelist.
 * inflate inflates the layout and passes its root to bind. bind searches for the child by id and
 * either returns the holder or throws NullPointerException naming the missing id.
 */
package app.mine.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.mine.R;

public final class RecyclerListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclelist;

  private RecyclerListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclelist) {
    this.rootView = rootView;
    this.recyclelist = recyclelist;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the root is attached below when attachToParent is
    // true, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.person_recycler_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the required view when it is missing.
    int id;
    missingId: {
      // This class has the same shape as RecyclerOnlyBinding but is tied to a different layout and
      // id, so the two bindings cannot be used in place of each other.
      id = R.id.B;
      RecyclerView recyclelist = ViewBindings.findChildViewById(rootView, id);
      if (recyclelist == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a ConstraintLayout.
      return new RecyclerListBinding((ConstraintLayout) rootView, recyclelist);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
