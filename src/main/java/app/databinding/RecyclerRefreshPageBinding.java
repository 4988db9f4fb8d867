/*
 * Gives typed access to the recycler_refresh_page layout: a RecyclerView, a SwipeRefreshLayout,
 * and empty and loading views held as plain View. The ids looked up are the same four used for
 * recycler_refresh, so both layouts must keep all four for their bindings to succeed. Only the
 * layout resource and the resulting class differ.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.sysato.comic.community.R;

public final class RecyclerRefreshPageBinding {
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View emptyView;

  @NonNull
  public final View loadingView;

  private final ConstraintLayout rootView;

	private RecyclerRefreshPageBinding(@NonNull ConstraintLayout rootView,
	        @NonNull RecyclerView recyclerView, @NonNull View emptyView,
	        @NonNull SwipeRefreshLayout refreshLayout, @NonNull View loadingView) {
	    this.rootView = rootView;
	    this.recyclerView = recyclerView;
	    this.emptyView = emptyView;
	    this.refreshLayout = refreshLayout;
	    this.loadingView = loadingView;
	}

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static RecyclerRefreshPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to supply layout parameters. Attaching is done by hand so that bind
    // always receives this layout's own root, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.recycler_refresh_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerRefreshPageBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id set to that lookup. For example, a layout
    // lacking loading_view passes the first three lookups and reports loading_view.
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.empty_view;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.loading_view;
      View loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout.
      return new RecyclerRefreshPageBinding((ConstraintLayout) rootView, recyclerView, emptyView,
          refreshLayout, loadingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
