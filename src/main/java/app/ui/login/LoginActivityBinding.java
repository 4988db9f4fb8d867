/*
 * Binds the login_activity layout, whose root is a ConstraintLayout, to four typed children: a
 * LoginView, a PushMessageFrameLayout, a Toolbar and a FrameLayout container. Inflation funnels
 * into bind, which resolves them in order and fails with a NullPointerException naming the first
 * absent id.
 */
package app.ui.login;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.layouts.login.LoginView;
import com.sysato.comic.login.gp.R;
import com.sysato.comic.push.layout.PushMessageFrameLayout;

public final class LoginActivityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final LoginView loginView;

  @NonNull
  public final PushMessageFrameLayout pushMessageLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Parameter order differs from field order: contentContainer comes last here, matching the
   * lookup order in bind.
   */
  private LoginActivityBinding(@NonNull ConstraintLayout rootView, @NonNull LoginView loginView,
      @NonNull PushMessageFrameLayout pushMessageLayout, @NonNull Toolbar toolbar,
      @NonNull FrameLayout contentContainer) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.loginView = loginView;
    this.pushMessageLayout = pushMessageLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the root has no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.login_activity, parent, false);
    // Manual attachment after inflating with attachToRoot false; a null parent here throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.L;
      LoginView loginView = ViewBindings.findChildViewById(rootView, id);
      if (loginView == null) {
        break missingId;
      }

      // The push message id is taken from com.sysato.comic.base.ui.R, not from this module's R.
      id = com.sysato.comic.base.ui.R.id.D0;
      // If the view under this id is not a PushMessageFrameLayout, the assignment throws
      // ClassCastException rather than breaking.
      PushMessageFrameLayout pushMessageLayout = ViewBindings.findChildViewById(rootView, id);
      if (pushMessageLayout == null) {
        break missingId;
      }

      id = R.id.W;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.X;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      return new LoginActivityBinding((ConstraintLayout) rootView, loginView, pushMessageLayout,
          toolbar, contentContainer);
    }
    // Example: a layout lacking R.id.W passes the first two checks, breaks with id at R.id.W and
    // names it in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
