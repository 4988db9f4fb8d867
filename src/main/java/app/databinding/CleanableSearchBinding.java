/*
 * Holds typed references to the input field, result list and empty view of the cleanable_search
 * layout, rooted at a ConstraintLayout. Both inflate overloads inflate the layout and pass the
 * root to bind. bind resolves each child in turn and throws NullPointerException naming the first
 * one it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.community.R;
import com.sysato.comic.view.CleanableEditText;

public final class CleanableSearchBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CleanableEditText input;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final View emptyView;

  private CleanableSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull CleanableEditText input, @NonNull RecyclerView list, @NonNull View emptyView) {
    this.rootView = rootView;
    this.input = input;
    this.list = list;
    this.emptyView = emptyView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CleanableSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CleanableSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params here; the view is attached by addView afterwards, so
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.cleanable_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CleanableSearchBinding bind(@NonNull View rootView) {
    // Looks up every required child; a missing one fails with its resource name.
    int id;
    missingId: {
      // id is set before each lookup so that after a break it names the view that was missing.
      id = R.id.input;
      CleanableEditText input = (CleanableEditText) ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.empty_view;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new CleanableSearchBinding((ConstraintLayout) rootView, input, list, emptyView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
