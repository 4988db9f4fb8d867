/*
 * Binds the login_view layout's views to typed fields. inflate() inflates the layout and passes
 * its root to bind(). bind() looks up four children by id and wraps two of them in
 * RegisterFormBinding and ThreeLoginBinding, whose own bind() methods look up their children. The
 * lookups run in a fixed order, and the first missing child stops binding with a
 * NullPointerException that names its id.
 */
package app.ui.login;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.login.gp.R;

/**
 * Holds the views of LoginView: its background picture, the frame it sizes, the email form and
 * the sign-in choices.
 */
public final class LoginBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final View contentFrame;

  @NonNull
  public final RegisterFormBinding loginByAccountView;

  @NonNull
  public final ThreeLoginBinding loginByThreeView;

  private LoginBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backgroundImage,
      @NonNull View contentFrame, @NonNull RegisterFormBinding loginByAccountView,
      @NonNull ThreeLoginBinding loginByThreeView) {
    this.rootView = rootView;
    // rootLayout and getRoot() return the same ConstraintLayout, the one bind() was given.
    this.rootLayout = rootView;
    this.backgroundImage = backgroundImage;
    this.contentFrame = contentFrame;
    this.loginByAccountView = loginByAccountView;
    this.loginByThreeView = loginByThreeView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToParent false, inflate returns the layout's own root instead of the parent, and
    // bind() needs that root; attaching is then done by hand.
    View root = inflater.inflate(R.layout.login_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block while id still holds the id it tried, so the
    // message below names that view; for example, if R.id.n is absent, id is R.id.n.
    missingId: {
      id = R.id.a;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }
      id = R.id.b;
      View contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }
      id = R.id.n;
      View loginByAccountView = ViewBindings.findChildViewById(rootView, id);
      if (loginByAccountView == null) {
        break missingId;
      }
      id = R.id.o;
      View loginByThreeView = ViewBindings.findChildViewById(rootView, id);
      if (loginByThreeView == null) {
        break missingId;
      }
      // The root must be a ConstraintLayout, or this cast throws.
      return new LoginBinding((ConstraintLayout) rootView, backgroundImage, contentFrame,
          RegisterFormBinding.bind(loginByAccountView), ThreeLoginBinding.bind(loginByThreeView));
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
