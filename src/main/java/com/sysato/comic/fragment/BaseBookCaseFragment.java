/*
 * Builds a bookcase page from a subclass's type table: onViewCreated lays out one tab per row,
 * picks the content type of the selected row and connects the subclass's adapter and list.
 * Switching tabs updates selectedIndex and contentType together and tells the subclass through
 * onTypeChanged. The subclass reloads through refreshData, called on resume and whenever the page
 * is shown again. BookcaseAdapter keeps its own copy of the items, sets the empty or normal load
 * state and tells the host's ChangeListener whether anything is listed.
 */
package com.sysato.comic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import adapter.LoadMoreAdapter;
import api.RequestCodes;
import app.comic.util2.ReceiverUtils;
import app.comic.util2.SpmReporter;
import app.comic.util2.TextFormatUtils;
import app.comic.viewholder.BaseViewHolder;
import app.comic.viewholder.CaptionViewHolder;
import app.listener2.ChangeListener;
import com.sysato.comic.bookcase.R;

/**
 * One page of the bookcase (history, downloads): a row of content-type tabs over a list of the
 * chosen type. Each row of a type-title table is {title string, content type}.
 */
public abstract class BaseBookCaseFragment extends Fragment {
    /**
     * Column 1 holds content types: 0 comic, 1 novel, 2 video, 3 audio, the values mapContentType
     * translates.
     */
    protected static final int[][] allTypeTitles = {{R.string.type_comic, 0}, {R.string.type_novel, 1}, {R.string.type_video, 2}, {R.string.type_audio, 3}};
    protected static final int[][] twoTypeTitles = {{R.string.type_comic, 0}, {R.string.type_video, 2}};
    protected static final int[][] threeTypeTitles = {{R.string.type_comic, 0}, {R.string.type_novel, 1}, {R.string.type_audio, 3}};
    protected static final int[][] singleTypeTitles = {{R.string.type_comic, 0}};

    protected final String TAG = getClass().getSimpleName();
    /**
     * Main-thread handler; onDestroyView drops all its pending work so nothing runs against a
     * destroyed view.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected BookcaseAdapter adapter;
    protected RecyclerView recyclerView;
    protected int contentType;
    /**
     * Index into the page's type table; an out-of-range value is reset to 0 when the view is
     * built.
     */
    protected int selectedIndex;
    /**
     * The bookcase tab this page serves, matched against BookCaseFragment's TAB_ constants by
     * getFeatureName.
     */
    protected int featureType;
    private ChangeListener callback;
    private LinearLayout typeTabs;

    /**
     * Forwards to onBookcaseBroadcast, which does nothing unless a subclass overrides it.
     */
    private final BroadcastReceiver bookcaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBookcaseBroadcast(context, intent);
        }
    };

    protected abstract BookcaseAdapter createAdapter();

    protected abstract void refreshData();

    protected abstract int[][] getTypeTitleIds();

    protected abstract void setupRecyclerView(RecyclerView recyclerView);

    protected abstract void initViews();

    protected abstract void onTypeChanged(int contentType);

    public void setCallback(ChangeListener callback) {
        this.callback = callback;
    }

    protected void onBookcaseBroadcast(Context context, Intent intent) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bookcase_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs first, so subclasses cannot rely on recyclerView or adapter inside it.
        initViews();
        int[][] titles = getTypeTitleIds();
        // Example: with twoTypeTitles and a selectedIndex of 3, the index falls back to 0 and
        // contentType becomes 0.
        if (selectedIndex < 0 || selectedIndex >= titles.length) {
            selectedIndex = 0;
        }
        contentType = titles[selectedIndex][1];
        typeTabs = view.findViewById(R.id.type_tabs);
        for (int i = 0; i < titles.length; i++) {
            TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.type_tab, typeTabs, false);
            tab.setText(titles[i][0]);
            // Each tab captures its own index for its click listener.
            final int index = i;
            tab.setOnClickListener(v -> selectTypeTab(index));
            typeTabs.addView(tab);
        }
        styleTypeTabs();
        recyclerView = view.findViewById(R.id.bookcase_list);
        adapter = createAdapter();
        // setupRecyclerView runs before the adapter is attached, so a layout manager set there is
        // in place when the list first binds.
        setupRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        // Registered for each view and removed in onDestroyView, so the receiver lives only as
        // long as the view.
        ReceiverUtils.registerReceiver(getContext(), bookcaseReceiver, "broadcast_action_login_history_sync_finish");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ReceiverUtils.unregisterReceiver(getContext(), bookcaseReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden page skips the reload; onHiddenChanged does it once the page is shown.
        if (!isHidden()) {
            refreshData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // adapter is null until onViewCreated, so being shown before the view exists loads
        // nothing.
        if (!hidden && adapter != null) {
            refreshData();
        }
    }

    private void styleTypeTabs() {
        for (int i = 0; i < typeTabs.getChildCount(); i++) {
            TextView tab = (TextView) typeTabs.getChildAt(i);
            tab.setSelected(i == selectedIndex);
            tab.setTextColor(i == selectedIndex ? Color.BLACK : Color.GRAY);
        }
    }

    /**
     * Shows the type tab at index; an index out of range or the one already shown changes nothing.
     */
    public void selectTypeTab(int index) {
        int[][] titles = getTypeTitleIds();
        // typeTabs is null until onViewCreated, so calls before then are ignored.
        if (typeTabs == null || index < 0 || index >= titles.length || index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        contentType = titles[index][1];
        styleTypeTabs();
        onTypeChanged(contentType);
    }

    public int getContentType() {
        return contentType;
    }

    /**
     * The type tab a page opens on when no position is given.
     */
    protected int getDefaultType() {
        return RequestCodes.isDefaultTabEnabled ? 1 : 0;
    }

    protected int getInitialType() {
        // The first row's content type, for example 0 for allTypeTitles.
        return getTypeTitleIds()[0][1];
    }

    /**
     * True when the page was opened without a chosen type tab, so the type saved last is shown.
     */
    protected boolean isSelectedType(int index) {
        return index == getDefaultType();
    }

    public String getFeatureName(int type) {
        switch (type) {
            case BookCaseFragment.TAB_HISTORY:
                return "history";
            case BookCaseFragment.TAB_FAVORITE:
                return "collect";
            case BookCaseFragment.TAB_DOWNLOAD:
                return "download";
            default:
                return "local";
        }
    }

    /**
     * The page's content types (comic 0, novel 1, video 2, audio 3) as the report's codes.
     */
    public int mapContentType(int type) {
        // Example: novel 1 gives 3 and audio 3 gives 4; any type outside 0 to 3 gives -1.
        switch (type) {
            case 0:
                return 1;
            case 1:
                return 3;
            case 2:
                return 2;
            case 3:
                return 4;
            default:
                return -1;
        }
    }

    protected void disableItemAnimations() {
        // Needs onViewCreated to have run, since recyclerView is null before it.
        recyclerView.setItemAnimator(null);
    }

    /**
     * The host's edit button is on only while this page lists something.
     */
    protected void reportBookcaseVisibility() {
        if (callback != null && adapter != null) {
            // The host gets true when at least one item is listed; footer rows are not counted.
            callback.onStateChanged(featureType, adapter.getDataCount() > 0);
        }
    }

    protected void reportFeatureExposure(String spm) {
        Bundle params = new Bundle();
        params.putString("feature_name", getFeatureName(featureType));
        // Example: spm "list" is reported as "bookcase.list.0" with the page's feature name.
        SpmReporter.reportExposure("bookcase." + spm + ".0", params);
    }

    protected void logItemClick(int id) {
        Bundle params = new Bundle();
        params.putString("feature_name", getFeatureName(featureType));
        // The content type is first mapped to the report's code, then turned into its name.
        params.putString("content_type", TextFormatUtils.getContentTypeName(mapContentType(contentType)));
        params.putInt("cartoon_id", id);
        SpmReporter.reportClick("bookcase.item.0", params);
    }

    protected void bindTextStyle(TextView view, int episodesCount, int status, int type) {
        TextFormatUtils.setVolumeText(getContext(), view, episodesCount, status, type);
    }

    /**
     * A list of one type: rows of view type 0 over the page's items, and the load states of
     * LoadMoreAdapter (2 loading, 5 empty, with the text of getTitleResId for the shown type).
     */
    public abstract class BookcaseAdapter<T> extends LoadMoreAdapter {
        private ArrayList<T> items = new ArrayList<>();

        public BookcaseAdapter(Context context) {
            super(context);
        }

        protected abstract BaseViewHolder createItemHolder(ViewGroup parent, int viewType);

        protected abstract void bindItem(BaseViewHolder holder, T item, int position);

        protected abstract int getTitleResId(int position);

        protected void bindItemWithPayloads(BaseViewHolder holder, T item, int position, List<Object> payloads) {
            bindItem(holder, item, position);
        }

        public void initViewType(int state) {
            setLoadState(state);
        }

        public ArrayList<T> getItems() {
            return items;
        }

        protected void setItems(ArrayList<? extends T> list) {
            // A copy is kept, so later changes to the caller's list do not reach the adapter; null
            // counts as empty.
            items = list == null ? new ArrayList<>() : new ArrayList<>(list);
            // An empty list switches to state 5 and a non-empty one to 0 before the host hears
            // whether anything is listed.
            setLoadState(items.isEmpty() ? 5 : 0);
            reportBookcaseVisibility();
        }

        /**
         * Takes the list for a caller that notifies the changes itself.
         */
        protected void replaceItems(ArrayList<? extends T> list) {
            items = list == null ? new ArrayList<>() : new ArrayList<>(list);
            // Unlike setItems, this never shows the empty state and sets the state only when it
            // differs, leaving notification to the caller.
            if (getLoadState() != 0) {
                setLoadState(0);
            }
            reportBookcaseVisibility();
        }

        public int getDataCount() {
            return items.size();
        }

        @Override
        protected int getContentCount() {
            return getDataCount();
        }

        /**
         * Maps an adapter position to an item index one to one; a subclass with extra rows before
         * its items can override it to shift the index.
         */
        protected int getDataPosition(int position) {
            return position;
        }

        private T itemAt(int position) {
            int index = getDataPosition(position);
            // Positions outside the list give null, which reaches bindItem as the item.
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Only view type 0 is an item row; every other type is a LoadMoreAdapter footer.
            return viewType == 0 ? createItemHolder(parent, viewType) : createFooterViewHolder(parent, viewType);
        }

        @Override
        public BaseViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
            // The empty state gets the bookcase's own layout; other states use the base footer.
            if (viewType == 5) {
                View view = LayoutInflater.from(context).inflate(R.layout.bookcase_empty, parent, false);
                return new CaptionViewHolder(view);
            }
            return super.createFooterViewHolder(parent, viewType);
        }

        @Override
        public void bindItem(BaseViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            // The empty row's text comes from getTitleResId called with the shown contentType.
            if (viewType == 0) {
                bindItem(holder, itemAt(position), position);
            } else if (viewType == 5) {
                ((TextView) holder.itemView).setText(getTitleResId(contentType));
            } else {
                super.bindItem(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            // Item rows go through bindItemWithPayloads, which by default ignores the payloads and
            // binds in full; footer rows bind as usual.
            if (getItemViewType(position) == 0) {
                bindItemWithPayloads((BaseViewHolder) holder, itemAt(position), position, payloads);
            } else {
                bindItem((BaseViewHolder) holder, position);
            }
        }
    }
}
