/*
 * Binds the login_options layout to nine required children under a ConstraintLayout root: image
 * views, plain divider views and one TextView. inflate builds the tree and hands its root to bind,
 * which resolves the children by id in a fixed sequence and passes them to the private constructor
 * in that same sequence. The first unresolved id aborts with a NullPointerException carrying its
 * resource name.
 */
package app.ui.login;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.login.gp.R;

public final class LoginOptionsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final ImageView emailIcon;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final View middleDivider;

  @NonNull
  public final ImageView passwordIcon;

  @NonNull
  public final ImageView phoneIcon;

  @NonNull
  public final View topDivider;

  /**
   * Takes the views in lookup order (topDivider first, arrowImage last), which is not the field
   * declaration order.
   */
  private LoginOptionsBinding(@NonNull ConstraintLayout rootView, @NonNull View topDivider,
      @NonNull ImageView logoImage, @NonNull ImageView emailIcon, @NonNull ImageView passwordIcon,
      @NonNull View middleDivider, @NonNull ImageView phoneIcon, @NonNull View bottomDivider,
      @NonNull TextView hintText, @NonNull ImageView arrowImage) {
    this.rootView = rootView;
    this.arrowImage = arrowImage;
    this.bottomDivider = bottomDivider;
    this.emailIcon = emailIcon;
    this.hintText = hintText;
    this.logoImage = logoImage;
    this.middleDivider = middleDivider;
    this.passwordIcon = passwordIcon;
    this.phoneIcon = phoneIcon;
    this.topDivider = topDivider;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated root as the return value; the parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.login_options, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginOptionsBinding bind(@NonNull View rootView) {
    // Updated before each lookup so it names the failing id when the block is left early.
    int id;
    missingId: {
      id = R.id.e;
      // Declared as View, so this lookup accepts any view class; the ImageView and TextView
      // lookups throw ClassCastException on a type mismatch.
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = R.id.f;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.g;
      ImageView emailIcon = ViewBindings.findChildViewById(rootView, id);
      if (emailIcon == null) {
        break missingId;
      }

      id = R.id.h;
      ImageView passwordIcon = ViewBindings.findChildViewById(rootView, id);
      if (passwordIcon == null) {
        break missingId;
      }

      id = R.id.i;
      View middleDivider = ViewBindings.findChildViewById(rootView, id);
      if (middleDivider == null) {
        break missingId;
      }

      id = R.id.j;
      ImageView phoneIcon = ViewBindings.findChildViewById(rootView, id);
      if (phoneIcon == null) {
        break missingId;
      }

      id = R.id.k;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.l;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.m;
      ImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new LoginOptionsBinding((ConstraintLayout) rootView, topDivider, logoImage, emailIcon,
          passwordIcon, middleDivider, phoneIcon, bottomDivider, hintText, arrowImage);
    }
    // Example: without R.id.l the first seven lookups succeed, id stays R.id.l, and its resource
    // name ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
