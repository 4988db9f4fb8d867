/*
 * Binds a layout whose root must be a ConstraintLayout to seven required children: a plain View, a
 * SimpleDraweeView, a RelativeLayout and four TextViews. inflate inflates the layout and passes
 * its root to bind. bind searches for the ids from R.id.o through R.id.u in order. At the first
 * missing view it throws NullPointerException with that id's resource name; otherwise it returns a
 * holder whose fields are all set. The fields are final and are set only through the private
 * constructor.
 */
package app.mine.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.mine.R;

public final class UserProfileCardBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any view class at R.id.o satisfies the lookup; only its presence is
   * checked.
   */
  @NonNull
  public final View divider;

  /**
   * A SimpleDraweeView from the Fresco library; the view at R.id.p must be that class or a
   * subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final SimpleDraweeView imgPersonCenterHead;

  /**
   * The view at R.id.q must be a RelativeLayout; its own children are not bound here.
   */
  @NonNull
  public final RelativeLayout layoutCounts;

  /**
   * This and the three TextView fields that follow come from R.id.r through R.id.u, in the same
   * order as the constructor parameters.
   */
  @NonNull
  public final TextView txtPersonCenterHeadName;

  @NonNull
  public final TextView txtPersonCenterVip;

  @NonNull
  public final TextView txtUserFollowing;

  @NonNull
  public final TextView txtUserFans;

  private UserProfileCardBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull SimpleDraweeView imgPersonCenterHead, @NonNull RelativeLayout layoutCounts,
      @NonNull TextView txtPersonCenterHeadName, @NonNull TextView txtPersonCenterVip,
      @NonNull TextView txtUserFollowing, @NonNull TextView txtUserFans) {
    // Many neighbouring parameters share the TextView type, so the order here must match bind's
    // constructor call; a swap would still compile but would mix up the fields.
    this.rootView = rootView;
    this.divider = divider;
    this.imgPersonCenterHead = imgPersonCenterHead;
    this.layoutCounts = layoutCounts;
    this.txtPersonCenterHeadName = txtPersonCenterHeadName;
    this.txtPersonCenterVip = txtPersonCenterVip;
    this.txtUserFollowing = txtUserFollowing;
    this.txtUserFans = txtUserFans;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserProfileCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params; attaching happens below and requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.person_medal_detail, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserProfileCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.o;
      // The first lookup; if R.id.o is absent, bind stops here and none of the other six ids is
      // searched.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.p;
      SimpleDraweeView imgPersonCenterHead = ViewBindings.findChildViewById(rootView, id);
      if (imgPersonCenterHead == null) {
        break missingId;
      }

      id = R.id.q;
      RelativeLayout layoutCounts = ViewBindings.findChildViewById(rootView, id);
      if (layoutCounts == null) {
        break missingId;
      }

      // Example: with R.id.o, R.id.p and R.id.q found but R.id.r missing, id holds R.id.r at the
      // break and the message names that resource.
      id = R.id.r;
      TextView txtPersonCenterHeadName = ViewBindings.findChildViewById(rootView, id);
      if (txtPersonCenterHeadName == null) {
        break missingId;
      }

      id = R.id.s;
      TextView txtPersonCenterVip = ViewBindings.findChildViewById(rootView, id);
      if (txtPersonCenterVip == null) {
        break missingId;
      }

      id = R.id.t;
      TextView txtUserFollowing = ViewBindings.findChildViewById(rootView, id);
      if (txtUserFollowing == null) {
        break missingId;
      }

      // Last lookup; getting past it means all seven children were found with the expected types.
      id = R.id.u;
      TextView txtUserFans = ViewBindings.findChildViewById(rootView, id);
      if (txtUserFans == null) {
        break missingId;
      }

      // The root passed to bind must be a ConstraintLayout, or this cast throws ClassCastException
      // even when every child was found.
      return new UserProfileCardBinding((ConstraintLayout) rootView, divider,
          imgPersonCenterHead, layoutCounts, txtPersonCenterHeadName, txtPersonCenterVip,
          txtUserFollowing, txtUserFans);
    }
    // The numeric id is turned into its resource name so the exception message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
