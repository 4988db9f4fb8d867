/*
 * Binds the recycler_refresh layout to a swipe-refresh container, a list, and separate empty and
 * loading views typed only as View. inflate turns the layout into a tree and passes its root to
 * bind. bind resolves the four children in order and throws naming the first one absent; otherwise
 * it fills the final fields once.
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

public final class RecyclerRefreshBinding {
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Typed as plain View, so any widget under empty_view satisfies bind, and callers get only View
   * operations such as visibility unless they cast.
   */
  @NonNull
  public final View emptyView;

  @NonNull
  public final View loadingView;

  private final ConstraintLayout rootView;

	private RecyclerRefreshBinding(@NonNull ConstraintLayout rootView,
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
  public static RecyclerRefreshBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recycler_refresh, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerRefreshBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The list is looked up before refresh_layout and searched for from the root, so bind does
      // not require it to sit inside the refresh container.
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

      return new RecyclerRefreshBinding((ConstraintLayout) rootView, recyclerView, emptyView,
          refreshLayout, loadingView);
    }
    // Reached only through a break; id still holds the lookup that failed, and its resource name
    // goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
