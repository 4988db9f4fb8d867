/*
 * Binds the dual_text layout, whose root doubles as containerLayout, to a header section and two
 * text views. inflate and bind share the same lookup path, and bind throws naming the first
 * required child that is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.community.R;

public final class DualTextBinding {
  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final ConstraintLayout headerLayout;

  private final ConstraintLayout rootView;

	private DualTextBinding(@NonNull ConstraintLayout rootView,
	        @NonNull ConstraintLayout containerLayout, @NonNull ConstraintLayout headerLayout,
	        @NonNull TextView firstText, @NonNull TextView secondText) {
	    this.rootView = rootView;
	    this.containerLayout = containerLayout;
	    this.headerLayout = headerLayout;
	    this.firstText = firstText;
	    this.secondText = secondText;
	}

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static DualTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dual_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DualTextBinding bind(@NonNull View rootView) {
    // containerLayout is the root itself, cast up front because findChildViewById searches only
    // below the root. rootView and containerLayout therefore refer to the same object, and a root
    // of another type fails here with ClassCastException.
    ConstraintLayout containerLayout = (ConstraintLayout) rootView;

    int id;
    missingId: {
      id = R.id.header_layout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      // firstText is looked up under second_text and secondText under third_text. The layout must
      // keep those ids, since first_text is not consulted here.
      id = R.id.second_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.third_text;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      return new DualTextBinding((ConstraintLayout) rootView, containerLayout, headerLayout,
          firstText, secondText);
    }
    // Only reached through a break, with id still holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
