/*
 * Binds a layout whose root must be a ConstraintLayout to three required children: a LinearLayout,
 * a TextView and a RecyclerView. inflate inflates the layout and delegates to bind. bind searches
 * for the ids one by one and stops at the first missing view with a NullPointerException that
 * names it. A returned holder always has all three fields set.
 */
package app.mine.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.mine.R;

public final class LinearListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as LinearLayout, so the view at R.id.L1 must be that class or a subclass, or bind throws
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout layoutHistory;

  @NonNull
  public final TextView txtHistoryLabel;

  /**
   * Only the view is found here; the binding sets no adapter or layout manager on this
   * RecyclerView.
   */
  @NonNull
  public final RecyclerView recyclehistory;

  private LinearListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout layoutHistory, @NonNull TextView txtHistoryLabel,
      @NonNull RecyclerView recyclehistory) {
    this.rootView = rootView;
    this.layoutHistory = layoutHistory;
    this.txtHistoryLabel = txtHistoryLabel;
    this.recyclehistory = recyclehistory;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinearListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params; adding the root to it happens below.
    View root = inflater.inflate(R.layout.person_trend_list, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinearListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.L1;
      LinearLayout layoutHistory = ViewBindings.findChildViewById(rootView, id);
      if (layoutHistory == null) {
        break missingId;
      }

      id = R.id.M1;
      TextView txtHistoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtHistoryLabel == null) {
        break missingId;
      }

      // Example: if R.id.L1 and R.id.M1 are found but R.id.N1 is not, the exception names R.id.N1;
      // if R.id.L1 were missing, the other two ids would never be searched.
      id = R.id.N1;
      RecyclerView recyclehistory = ViewBindings.findChildViewById(rootView, id);
      if (recyclehistory == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a ConstraintLayout.
      return new LinearListBinding((ConstraintLayout) rootView, layoutHistory, txtHistoryLabel,
          recyclehistory);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
