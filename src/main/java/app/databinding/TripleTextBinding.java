/*
 * Binds the triple_text layout, whose root also serves as containerLayout, to a header section and
 * three text views. inflate hands the new root to bind. bind resolves the children in order and
 * throws naming the first absent one; otherwise it sets all final fields once.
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

public final class TripleTextBinding {
  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final TextView thirdText;

  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final ConstraintLayout headerLayout;

  private final ConstraintLayout rootView;

	private TripleTextBinding(@NonNull ConstraintLayout rootView,
	        @NonNull ConstraintLayout containerLayout, @NonNull ConstraintLayout headerLayout,
	        @NonNull TextView firstText, @NonNull TextView secondText, @NonNull TextView thirdText) {
	    this.rootView = rootView;
	    this.containerLayout = containerLayout;
	    this.headerLayout = headerLayout;
	    this.firstText = firstText;
	    this.secondText = secondText;
	    this.thirdText = thirdText;
	}

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static TripleTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.triple_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripleTextBinding bind(@NonNull View rootView) {
    // Taken from the root itself because findChildViewById looks only beneath it, so rootView and
    // containerLayout end up as the same object.
    ConstraintLayout containerLayout = (ConstraintLayout) rootView;

    int id;
    missingId: {
      id = R.id.header_layout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      // Here each text view is found under the matching first_text, second_text and third_text id.
      // header_layout, second_text and third_text are also the ids bind uses for the dual_text
      // layout.
      id = R.id.first_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.second_text;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = R.id.third_text;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      return new TripleTextBinding((ConstraintLayout) rootView, containerLayout, headerLayout,
          firstText, secondText, thirdText);
    }
    // Only reached through a break, with id holding the failed lookup. A root that is not a
    // ConstraintLayout fails earlier, at the cast above, with ClassCastException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
