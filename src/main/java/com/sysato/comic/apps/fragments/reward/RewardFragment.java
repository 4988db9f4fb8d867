/*
 * Loads one reward type's ranking for a work into a list and reports the reader's own total to the
 * host's listener. onViewCreated reads the arguments, builds the adapter and starts the first load
 * through RewardApi with the presenter. The answer comes back as a RiceRankResponse or
 * ServiceError event on the main thread. The listener hears a formatted count of ranked readers
 * and the reader's amount, which addRewardAmount can raise between loads.
 */
package com.sysato.comic.apps.fragments.reward;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravovio.web.ServiceError;
import com.sysato.comic.reward.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import adapter.RewardListAdapter;
import api.RequestCodes;
import app.api2.RewardApi;
import app.comic.util2.NumberFormatter;
import app.rank.BaseFragment;
import app.rank2.RiceRankResponse;

/**
 * One tab of RewardActivity: the readers who rewarded a work most, for one reward type, and the
 * reader's own reward of that type, which the activity shows through its RewardListener.
 */
public class RewardFragment extends BaseFragment {
    public interface RewardListener {
        void onHeaderTextChanged(String pluralStr);

        void onCountChanged(int count);
    }

    private int type;
    private int cartoonId;
    /**
     * The reader's own amount for this type; each successful load replaces it, so additions made
     * by addRewardAmount last only until the next answer.
     */
    private int userRice;
    private RewardListAdapter adapter;
    private RewardListener rewardListener;

    /**
     * Type and work id travel as arguments so they survive re-creation; they are read back only in
     * onViewCreated.
     */
    public static RewardFragment newInstance(int type, int cartoonId) {
        RewardFragment fragment = new RewardFragment();
        Bundle args = new Bundle(2);
        args.putInt("type", type);
        args.putInt("cartoon_id", cartoonId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setRewardListener(RewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    /** A reward just sent: the reader's own amount grows by it. */
    public void addRewardAmount(int amount) {
        // Example: a loaded total of 30 and a reward of 5 report 35 to the listener.
        userRice += amount;
        if (rewardListener != null) {
            rewardListener.onCountChanged(userRice);
        }
    }

    public void refresh() {
        // Nothing loads before onViewCreated has built the adapter, which is also where type and
        // cartoonId are read; before then both are still 0.
        if (adapter != null) {
            RewardApi.loadCartoonTypeInfo(cartoonId, type, presenter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachPresenter();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detachPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cartoon_rank_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        type = requireArguments().getInt("type");
        cartoonId = requireArguments().getInt("cartoon_id");
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RewardListAdapter(getContext());
        // The footer's more button puts the list back into load state 2 and requests the same data
        // again.
        adapter.setMoreListener(v -> {
            adapter.setLoadState(2);
            refresh();
        });
        recyclerView.setAdapter(adapter);
        adapter.setLoadState(2);
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRankResult(RiceRankResponse result) {
        if (adapter == null) {
            return;
        }
        if (!result.isSuccess()) {
            adapter.setLoadState(4);
            return;
        }
        adapter.setItems(result.items);
        userRice = result.userRice;
        if (rewardListener != null) {
            // A null item array counts as 0 readers for the header text.
            int count = result.items == null ? 0 : result.items.length;
            rewardListener.onHeaderTextChanged(NumberFormatter.formatCount(getContext(), count));
            rewardListener.onCountChanged(userRice);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(ServiceError error) {
        // Only errors carrying the SORT_BY_TYPE request code belong to this list; any other error
        // is ignored here.
        if (adapter != null && error.code == RequestCodes.SORT_BY_TYPE) {
            adapter.setLoadState(4);
        }
    }
}
