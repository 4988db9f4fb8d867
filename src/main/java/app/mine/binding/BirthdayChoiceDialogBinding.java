/*
 * Wraps an inflated dialog layout whose root must be a RelativeLayout and exposes its one required
 * child, birthChoiceView, as a typed field. inflate builds the view tree and hands its root to
 * bind. bind looks the child up by id and either returns a filled holder or throws
 * NullPointerException carrying the resource name of the id it could not find.
 */
package app.mine.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.dialog.view.PersonBirthdayChoiceView;
import com.sysato.comic.mine.R;

/**
 * Typed holder for layout R.layout.birthday_choice_dialog, with one required view, birthChoiceView.
 */
public final class BirthdayChoiceDialogBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final PersonBirthdayChoiceView birthChoiceView;

  private BirthdayChoiceDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull PersonBirthdayChoiceView birthChoiceView) {
    // Only bind calls this constructor, and only after the lookup succeeded, so neither argument
    // is null here.
    this.rootView = rootView;
    this.birthChoiceView = birthChoiceView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BirthdayChoiceDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false, so the inflater can use the parent only for
    // the root's layout params; attaching, when asked for, is done by hand on the next lines.
    View root = inflater.inflate(R.layout.birthday_choice_dialog, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so a null parent in that case fails here with a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BirthdayChoiceDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the required view when it is missing.
    int id;
    missingId: {
      id = R.id.l0;
      PersonBirthdayChoiceView birthChoiceView = ViewBindings.findChildViewById(rootView, id);
      if (birthChoiceView == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a RelativeLayout; any other root class makes
      // bind throw ClassCastException.
      return new BirthdayChoiceDialogBinding((RelativeLayout) rootView, birthChoiceView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
