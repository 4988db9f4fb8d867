/*
 * Wraps an inflated dialog layout whose root must be a RelativeLayout and exposes its single child
 * as the typed field dialogConfirm. inflate builds the tree and passes its root to bind. bind
 * either builds the holder or throws NullPointerException with the resource name of the id it
 * could not find.
 */
package app.mine.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.layouts.dialog.DialogMessageConfirmView;
import com.sysato.comic.mine.R;

/**
 * Typed holder for layout R.layout.message_confirm_dialog. dialogConfirm is required and never null once constructed.
 */
public final class MessageConfirmDialogBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final DialogMessageConfirmView dialogConfirm;

  private MessageConfirmDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull DialogMessageConfirmView dialogConfirm) {
    // Only bind calls this constructor, and only after the lookup found the child.
    this.rootView = rootView;
    this.dialogConfirm = dialogConfirm;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; the root gets the parent's layout params, and the manual
    // addView below handles attaching.
    View root = inflater.inflate(R.layout.message_confirm_dialog, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true; a null parent then causes a NullPointerException
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageConfirmDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the required view when it is missing.
    int id;
    missingId: {
      id = R.id.m0;
      DialogMessageConfirmView dialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (dialogConfirm == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, so a layout with any other root class fails here with
      // ClassCastException.
      return new MessageConfirmDialogBinding((RelativeLayout) rootView, dialogConfirm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
