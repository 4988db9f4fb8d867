/*
 * Hosts a RecyclerView listing either history or favorite items, and picks the adapter from the
 * "history_adapter_type_tag" argument once the activity is created. History uses the built-in
 * clickListener, which opens a reader or a deep link, while favorites use the listener that
 * setItemClickListener stored beforehand. Loaded lists arrive through loadCallback, which notifies
 * the optional ListLoadCallback and then fills the adapter. Until the adapter exists, the public
 * methods do nothing or return false or 0.
 */
package com.sysato.comic.apps.fragments;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysato.comic.adapter.BaseSwipeAdapter;
import com.sysato.comic.adapter.FavoriteAdapter;
import com.sysato.comic.adapter.HistoryAdapter;
import com.sysato.comic.apps.BaseActivity;
import com.sysato.comic.apps.FavoriteActivity2;
import app.download3.DownloadStore;
import access.AccessChecker;
import com.sysato.comic.logics.cursor.ListLoaderHelper;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.download.fiction.DownloadBookInfo;
import com.sysato.comic.download.models.DownloadEpisodeInfo;

import java.util.ArrayList;

/**
 * <pre>
 * 收藏列表和历史列表的承载器
 *
 * </pre>
 */
public class ComicListFragment extends Fragment {

    private RecyclerView recyclerView;
    private BaseSwipeAdapter adapter;
    /**
     * Read only in onActivityCreated, so it takes effect only if set before then.
     */
    protected View.OnClickListener itemClickListener;
    protected FavoriteActivity2.ListLoadCallback listener;

    /**
     * Casts every bound holder to LoadingViewHolder and passes it to onItemBound, which does
     * nothing unless a subclass overrides it.
     */
    private BaseSwipeAdapter.OnHolderBoundListener holderClickListener = new BaseSwipeAdapter.OnHolderBoundListener() {
        @Override
        public void onHolderBound(RecyclerView.ViewHolder viewHolder) {
            BaseSwipeAdapter.LoadingViewHolder holder = (BaseSwipeAdapter.LoadingViewHolder) viewHolder;
            onItemBound(holder);
        }
    };

    /**
     * Deletions reported by the adapter call onRetry, which does nothing unless overridden.
     */
    private BaseSwipeAdapter.OnDeleteListener emptyListener = new BaseSwipeAdapter.OnDeleteListener() {
        @Override
        public void onDelete() {
            onRetry();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is built in code with a vertical LinearLayoutManager, and no layout resource is
        // inflated.
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return recyclerView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must be set or this throws NullPointerException. A value of 1 selects history;
        // any other value, including the default -1, selects favorites.
        int tag = getArguments().getInt("history_adapter_type_tag", -1);
        if (1 == tag) {
            adapter = new HistoryAdapter(getContext());
            adapter.setClickListener(clickListener);
        } else {
            adapter = new FavoriteAdapter(getContext());
            adapter.setClickListener(itemClickListener);
        }

        // The adapter gets its listeners and loader callback before it is attached, so its first
        // bind already reports through them.
        adapter.setHolderListener(holderClickListener);
        adapter.setDeleteListener(emptyListener);
        adapter.setHelper(loadCallback);
        recyclerView.setAdapter(adapter);
    }

    protected void onItemBound(BaseSwipeAdapter.LoadingViewHolder holder) {

    }

    /**
     * 通知刷新状态变更
     *
     * @param isRefreshing
     */
    public void setRefreshing(boolean isRefreshing) {
        if (adapter != null) {
            if (isRefreshing) {
                adapter.startRefreshing();
            } else {
                adapter.stopRefreshing();
            }
        }
    }

    /**
     * 列表是否在第一行 true 在第一行
     */
    public boolean isAtTop() {
        if (adapter != null) {
            // True when the adapter reports position 0 as visible; false before the adapter
            // exists.
            return adapter.isItemVisible(0);
        } else {
            return false;
        }
    }

    /**
     * 是否有数据 true 有
     *
     * @return
     */
    public boolean hasItems() {
        if (adapter != null) {
            return adapter.isAllChecked();
        } else {
            return false;
        }
    }

    /**
     * 允许加载更多
     *
     * @param isCanLoadMore
     */
    public void setLoadMoreEnabled(boolean isCanLoadMore) {
        if (adapter != null) {
            adapter.setAllChecked(isCanLoadMore);
        }
    }

    /**
     * 收藏专用回调
     *
     * @param favoriteItemId
     */
    public void insertItem(int favoriteItemId) {
        if (adapter != null) {
            adapter.removeFavorites(favoriteItemId);
        }
    }

    public void removeItem(int itemId) {
        if (adapter != null) {
            adapter.removeItem(itemId);
        }
    }

    /**
     * 选集或漫画点击进入阅读器
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must be a ComicDetail, and views without a tag are ignored.
            Object object = v.getTag();
            if (object != null) {
                ComicDetailResult.ComicDetail episode = (ComicDetailResult.ComicDetail) object;
                // Requires the host activity to be a BaseActivity.
                BaseActivity activity = (BaseActivity) getActivity();
                // Comics and books each look up a stored download by id and lastEpisode. A record
                // with status 2 opens the reader at lastNaturalEpisode; otherwise, as with other
                // item types, a deep link built from id and type is opened. Example: a comic with
                // no download record opens buildDeepLink(id, type, true).
                if (AccessChecker.isCartoonItem(episode)) { //漫画
                    //根据下载状态判断是打开阅读器还是选集
                    DownloadEpisodeInfo downloadInfo = DownloadStore.findEpisode(episode.id, episode.lastEpisode);
                    if (null != downloadInfo && downloadInfo.status == 2) {
                        activity.openComicRead(episode.id, episode.lastNaturalEpisode, null);
                    } else {
                        String uri = activity.buildDeepLink(episode.id, episode.type, true);
                        activity.openUri(uri);
                    }
                } else if (AccessChecker.isBookItem(episode)) { //小说
                    //根据下载状态判断是打开阅读器还是详情
                    DownloadBookInfo downloadInfo = DownloadStore.findBook(episode.id, episode.lastEpisode);
                    if (null != downloadInfo && downloadInfo.status == 2) {
                        activity.openFictionRead(episode.id, episode.lastNaturalEpisode, null);
                    } else {
                        String uri = activity.buildDeepLink(episode.id, episode.type, true);
                        activity.openUri(uri);
                    }
                } else {
                    String uri = activity.buildDeepLink(episode.id, episode.type, true);
                    activity.openUri(uri);
                }
            }
        }
    };

    /**
     * 网络刷新按钮接口
     */
    public void onRetry() {

    }

    /**
     * 获取需要删除或下载的项目数量
     *
     * @return
     */
    public int getItemCount() {
        if (adapter != null) {
            // The count comes from the adapter's hasCheckedItem, and is 0 before the adapter
            // exists.
            return adapter.hasCheckedItem();
        } else {
            return 0;
        }
    }

    protected ListLoaderHelper.ResultCallback loadCallback = new ListLoaderHelper.ResultCallback() {
        @Override
        public void onResult(Object o) {
            // The listener sees the list before the adapter gets it, and the raw casts require the
            // loader to deliver an ArrayList.
            if (listener != null) {
                listener.onLoaded((ArrayList) o);
            }
            adapter.setComics((ArrayList) o);
        }
    };

    /**
     * 设置收藏列表点击事件
     *
     * @param itemClickListener
     */
    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置列表加载器监听
     *
     * @param listener
     */
    public void setListener(FavoriteActivity2.ListLoadCallback listener) {
        this.listener = listener;
    }
}
