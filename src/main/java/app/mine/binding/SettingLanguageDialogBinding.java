/*
 * Wraps an inflated dialog layout whose root must be a RelativeLayout and exposes its child, typed
 * as SettingLanguageDialogView, as layoutDialogContent. inflate inflates the layout and passes its
 * root to bind. bind either returns the filled holder or throws NullPointerException with the name
 * of the missing id.
 */
package app.mine.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.layouts.dialog.SettingLanguageDialogView;
import com.sysato.comic.mine.R;

/**
 * Typed holder for layout R.layout.setting_language_dialog. Its only bound view, layoutDialogContent, is required.
 */
public final class SettingLanguageDialogBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SettingLanguageDialogView layoutDialogContent;

  private SettingLanguageDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull SettingLanguageDialogView layoutDialogContent) {
    // Only bind calls this constructor, after it has found the child view.
    this.rootView = rootView;
    this.layoutDialogContent = layoutDialogContent;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingLanguageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false so the parent gives only layout params; the root is attached by hand
    // below when requested.
    View root = inflater.inflate(R.layout.setting_language_dialog, parent, false);
    if (attachToParent) {
      // A null parent here, with attachToParent true, throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingLanguageDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the required view when it is missing.
    int id;
    missingId: {
      id = R.id.p1;
      // The view at R.id.p1 must be a SettingLanguageDialogView or a subclass, or this assignment
      // throws ClassCastException.
      SettingLanguageDialogView layoutDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutDialogContent == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new SettingLanguageDialogBinding((RelativeLayout) rootView, layoutDialogContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
