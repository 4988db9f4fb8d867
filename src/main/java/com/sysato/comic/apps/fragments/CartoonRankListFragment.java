/*
 * Shows a ranked list of cartoons for one ranking type, paging it in through a presenter and
 * receiving results and errors as EventBus events on the main thread. onAttach attaches the
 * presenter, onViewCreated finds the list view, and onActivityCreated reads the type, wires the
 * adapter and listeners and starts the first refresh. The adapter therefore exists only from
 * onActivityCreated on. A tap on an item reports a click with tracking data and opens the item's
 * link, while reaching the bottom of the list requests the next page. The ranking type is also
 * exposed as page extras for tracking.
 */
package com.sysato.comic.apps.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.RequestCodes;

import app.analytics.ShareTrackerHub;
import app.api2.RankApi;
import app.args.FragmentArgs;
import app.comic.util2.SpmReporter;
import extras.PageSource;
import app.navigate.ContentTypeNames;
import app.navigation.SpmNavigator;
import app.rank.BaseFragment;

import com.sysato.comic.apps.BaseDialogActivity;
import com.sysato.comic.models.rank.RankCartoonResult;
import com.sysato.comic.rank.R;
import com.bravovio.web.ListResult;
import com.bravovio.web.ServiceError;

import adapter.RankCartoonAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CartoonRankListFragment extends BaseFragment implements PageSource {

    /**
     * Ranking type sent with every page request and in every tracking bundle; stays 0 when no
     * argument is given.
     */
    private int cartoonType;

    private RecyclerView recyclerView;

    private RankCartoonAdapter adapter;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Relies on the adapter tagging each item view with its RankCartoon and with its
            // position under tag_position.
            final Object rankData = view.getTag();
            final FragmentActivity activity = getActivity();
            final int position = (Integer) view.getTag(com.sysato.comic.base.ui.R.id.tag_position);

            if (rankData != null && activity != null) {
                RankCartoonResult.RankCartoon rankCartoon = (RankCartoonResult.RankCartoon) rankData;
                Bundle trackBundle = new Bundle();
                trackBundle.putInt("ranking_id", cartoonType);
                trackBundle.putInt("cartoon_id", rankCartoon.id);
                trackBundle.putString("content_type", ContentTypeNames.toContentType(rankCartoon.type));
                trackBundle.putInt("position", position);
                SpmReporter.reportClick("rank_list.item.0", trackBundle);

                // Casts the host to BaseDialogActivity, which builds the item link from the
                // cartoon's id and type.
                SpmNavigator.open(view.getContext(), ((BaseDialogActivity) activity)
                        .buildUrlByType(rankCartoon.id, rankCartoon.type, true),
                        SpmReporter.buildMainSpm("rank_list.item.0"));

                ShareTrackerHub.trackRankingRanking(activity, cartoonType, rankCartoon.id);
            }
        }
    };



    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Every scroll event that ends at the bottom while the adapter reports more items asks
            // for another page.
            if (isAtBottom(recyclerView) && adapter.hasMoreItems()) {
                loadPage(true);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    private View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadPage(false);
        }
    };

    private View.OnClickListener loadMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadPage(true);
        }
    };

    /**
     * Refresh sets load state 2 and asks for the first page; load more sets state 1 and asks for
     * the following one. Results return through the event handlers below.
     */
    private void loadPage(boolean loadMore) {
        if (!loadMore) {
            adapter.setLoadState(2);
            RankApi.loadRankRefresh(cartoonType, presenter);
        } else {
            adapter.setLoadState(1);
            RankApi.loadRankMore(cartoonType, presenter);
        }
    }


    public static CartoonRankListFragment newInstance(int cartoonType) {
        CartoonRankListFragment cartoonRankListFragment = new CartoonRankListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("cartoon_type", cartoonType);
        cartoonRankListFragment.setArguments(bundle);
        return cartoonRankListFragment;
    }

    /**
     * Maps the failing request code to a state: refresh failure sets 4, load-more failure sets 3,
     * and any other code leaves the list untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RequestError(ServiceError error) {

        if (error.code == RequestCodes.RANK_REFRESH) {
            adapter.setLoadState(4);
        } else if (error.code == RequestCodes.RANK_MORE){
            adapter.setLoadState(3);
        }
    }

    /**
     * True once visible extent plus scroll offset reaches the total range, e.g. 800 + 1200 >=
     * 2000; a null view counts as not at the bottom.
     */
    protected boolean isAtBottom(RecyclerView rv) {
        return rv != null
                && rv.computeVerticalScrollExtent() + rv.computeVerticalScrollOffset() >= rv
                .computeVerticalScrollRange();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRankCartoonResult(ListResult cartoonList) {
        if (cartoonList != null) {
            // The items and flagged value from the event go straight to the adapter.
            adapter.setCartoons(cartoonList.items, cartoonList.flagged);
        } else {
            // A null result sets the same state 4 as a failed refresh.
            adapter.setLoadState(4);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            // A missing argument, or missing arguments, leave cartoonType at 0. newInstance hands the
            // type as a number, the router a link's parameters as text: both are read.
            cartoonType = FragmentArgs.getIntArgument(this, null, "cartoon_type", 0);
        }
        // Uses the view found in onViewCreated, so this must run after it.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RankCartoonAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(itemClickListener);
        // The more control triggers a refresh and the retry control a load-more.
        adapter.setMoreListener(refreshListener);
        adapter.setRetryListener(loadMoreListener);
        recyclerView.addOnScrollListener(scrollListener);
        // First request of the fragment's life; only now is the adapter ready for the result
        // events.
        loadPage(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter handed to RankApi is attached here and detached in onDetach.
        attachPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cartoon_rank_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detachPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    }

    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("rank_list.0.0");
    }

    @Override
    public Bundle getExtras() {
        // Tracking extras carry only the ranking type.
        Bundle bundle = new Bundle();
        bundle.putInt("ranking_id", cartoonType);
        return bundle;
    }

    @Override
    public boolean enable() {
        return true;
    }
}
