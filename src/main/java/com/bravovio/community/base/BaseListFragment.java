/*
 * Runs a refreshable, paged list screen on an EventBus owned by the fragment. Subclasses start
 * requests in loadFirstPage or loadMore, and a posted WebResponse or ServiceError reaches the two
 * subscriber methods on the main thread. A result replaces the adapter's items and then arms an
 * endless scroll listener that requests further pages while hasMore holds, and pull-to-refresh
 * starts again from the first page. The views found in initViews are used in onActivityCreated, so
 * they must be bound before that callback.
 */
package com.bravovio.community.base;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysato.community.fragment.BaseFragment;
import com.sysato.community.view.EndlessRecyclerOnScrollListener;
import com.bravovio.community.R;
import com.bravovio.web.WebResponse;
import com.bravovio.web.ServiceError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseListFragment<T> extends BaseFragment {

    protected BaseListAdapter adapter;
    protected String tag = getClass().getCanonicalName();
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected EventBus eventBus;
    private View rootView;
    protected boolean hasMore;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The bus is created only when absent, so a fragment that is detached and re-attached
        // keeps the same bus instance.
        if (eventBus == null) eventBus = new EventBus();
        register(eventBus);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregister(eventBus);
    }

    protected boolean shouldDeferLoad() {
        return false;
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refresh();
        }
    };

    protected void refresh() {
        hasMore = true;
        // Cached row views are discarded before the adapter switches back to showing only its
        // loading row.
        recyclerView.getRecycledViewPool().clear();
        adapter.resetLoading();
        loadFirstPage(eventBus);
    }

    protected void restartLoading() {
        hasMore = true;
        recyclerView.getRecycledViewPool().clear();
        // Unlike refresh, this keeps the current items and continues with loadMore, showing the
        // loading row again after an error.
        adapter.restartLoading();
        loadMore(eventBus);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.community_fragment_base, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout.setOnRefreshListener(refreshListener);
        adapter = createAdapter();
        RecyclerView.LayoutManager lm = createLayoutManager();
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
        // When a subclass defers, no request starts here, so it has to trigger the first load
        // itself.
        if (!shouldDeferLoad()) {
            loadFirstPage(eventBus);
        }
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void releaseResources() {

    }

    protected abstract void loadMore(EventBus eventBus);

    protected abstract void loadFirstPage(EventBus eventBus);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGettingPageRequestResult(WebResponse homeResponse) {
        refreshLayout.setRefreshing(false);
        hasMore = homeResponse.hasMore;
        recyclerView.getRecycledViewPool().clear();
        // The response data must be a List of T, because the cast is unchecked and a wrong element
        // type only surfaces when a row is bound.
        adapter.setItems((java.util.List<T>) homeResponse.data, homeResponse.hasMore);
        scrollListener.resetLoading();
        // The scroll listener is attached only once a result arrives, so endless loading cannot
        // fire before the first page; each call replaces the previously set listener.
        recyclerView.setOnScrollListener(scrollListener);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(ServiceError error) {
        refreshLayout.setRefreshing(false);
        recyclerView.getRecycledViewPool().clear();
        // Every failed request on this bus puts the list into its error state, whatever its code.
        adapter.setError(true);
    }

    protected EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadMore() {
            // Reaching the end of the list requests another page only while the last response
            // reported more.
            if (hasMore) loadMore(eventBus);
        }
    };

    protected abstract BaseListAdapter createAdapter();

}
