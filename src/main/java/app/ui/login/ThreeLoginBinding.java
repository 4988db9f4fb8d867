/*
 * Binds the four buttons of the sign-in choices layout to typed fields. bind() looks them up under
 * the given root in a fixed order and builds the binding only once all four are found. The first
 * missing button ends the call with a NullPointerException that names its resource. LoginBinding
 * calls it on one of its own children.
 */
package app.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.login.gp.R;

/**
 * Holds the views of the login page's sign-in choices: Google, Facebook, email and sign-up.
 */
public final class ThreeLoginBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button googleButton;

  @NonNull
  public final Button facebookButton;

  @NonNull
  public final Button otherLoginButton;

  @NonNull
  public final Button registerButton;

  private ThreeLoginBinding(@NonNull LinearLayout rootView, @NonNull Button googleButton,
      @NonNull Button facebookButton, @NonNull Button otherLoginButton, @NonNull Button registerButton) {
    this.rootView = rootView;
    this.googleButton = googleButton;
    this.facebookButton = facebookButton;
    this.otherLoginButton = otherLoginButton;
    this.registerButton = registerButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThreeLoginBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null breaks out while id is still set to the id it tried, and the
    // lines after the block turn that id into the resource's name.
    missingId: {
      id = R.id.login_google;
      Button googleButton = ViewBindings.findChildViewById(rootView, id);
      if (googleButton == null) {
        break missingId;
      }
      id = R.id.login_facebook;
      Button facebookButton = ViewBindings.findChildViewById(rootView, id);
      if (facebookButton == null) {
        break missingId;
      }
      id = R.id.login_other;
      Button otherLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (otherLoginButton == null) {
        break missingId;
      }
      id = R.id.login_register;
      Button registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }
      // The root passed in must be a LinearLayout, or this cast throws.
      return new ThreeLoginBinding((LinearLayout) rootView, googleButton, facebookButton,
          otherLoginButton, registerButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
