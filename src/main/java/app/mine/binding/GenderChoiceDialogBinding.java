/*
 * Wraps an inflated dialog layout whose root must be a RelativeLayout and exposes its single
 * required child, genderChoiceView. inflate inflates the layout and passes its root to bind. bind
 * either returns a holder with the child set or throws NullPointerException naming the id it could
 * not find.
 */
package app.mine.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.dialog.view.PersonGenderChoiceView;
import com.sysato.comic.mine.R;

public final class GenderChoiceDialogBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final PersonGenderChoiceView genderChoiceView;

  private GenderChoiceDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull PersonGenderChoiceView genderChoiceView) {
    // Only bind calls this constructor, after the lookup succeeded, so the field is never null.
    this.rootView = rootView;
    this.genderChoiceView = genderChoiceView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GenderChoiceDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so that the parent supplies only layout params; the root is
    // attached below when attachToParent is true.
    View root = inflater.inflate(R.layout.t, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, because addView is called on
      // it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenderChoiceDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the required view when it is missing.
    int id;
    missingId: {
      id = R.id.O0;
      PersonGenderChoiceView genderChoiceView = ViewBindings.findChildViewById(rootView, id);
      if (genderChoiceView == null) {
        break missingId;
      }

      // The view passed to bind must be a RelativeLayout, or the cast throws ClassCastException.
      return new GenderChoiceDialogBinding((RelativeLayout) rootView, genderChoiceView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
