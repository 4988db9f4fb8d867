/*
 * Fills a RecyclerView with the work's episodes, loaded as one range from index 1 through
 * episodesCount once a detail is known, either from the "detail_info" argument in onCreate or from
 * setDetail. The list is held in display order: setAscending and each load reverse it in place
 * instead of sorting, so the ascending flag and the list must always change together. Read marking
 * compares episode ids with the read list on each bind, and restoreLastRead maps lastPage onto a
 * position in the order shown. Scroll events tell the swipe listener whether the list is at its
 * top.
 */
package com.sysato.comic.apps.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.apps.DetailActivity;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;

import java.util.ArrayList;
import java.util.Collections;

import app.dormenix.EpisodeCache;
import episodes.EpisodeListCallback;

/**
 * The episodes tab of the detail page: the work's episodes (from EpisodeCache), first to last or
 * last to first, with the episodes already read marked. A row's tag is its episode, for the item
 * click listener.
 */
public class EpisodeListFragment extends Fragment implements EpisodeListCallback {
    private static final int READ_COLOR = Color.GRAY;
    private static final int UNREAD_COLOR = Color.BLACK;

    private ComicDetailResult.ComicDetail detail;
    private final ArrayList<ComicDetailEpisodesResult.Episode> episodes = new ArrayList<>();
    /**
     * Episode ids already read; the setter turns a null into an empty list, so the bind's contains
     * check never meets null.
     */
    private ArrayList<Integer> readEpisodes = new ArrayList<>();
    private boolean ascending = true;
    /** Position of the last read episode counted from the newest, or -1. */
    private int lastPage = -1;
    private View.OnClickListener itemClickListener;
    private DetailActivity.OnSwipeListener scrollListener;
    private RecyclerView recyclerView;
    private final EpisodeAdapter adapter = new EpisodeAdapter();

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setScrollListener(DetailActivity.OnSwipeListener listener) {
        scrollListener = listener;
    }

    public void setReadEpisodes(ArrayList<Integer> readEpisodes) {
        this.readEpisodes = readEpisodes != null ? readEpisodes : new ArrayList<>();
        adapter.notifyDataSetChanged();
    }

    public void setAscending(boolean ascending) {
        // The guard keeps a repeated call with the same value from reversing the list again; e.g.
        // episodes 1 to 5 become 5 to 1 only on a real change of order.
        if (this.ascending != ascending) {
            this.ascending = ascending;
            Collections.reverse(episodes);
            adapter.notifyDataSetChanged();
        }
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setDetail(ComicDetailResult.ComicDetail detail) {
        this.detail = detail;
        loadEpisodes();
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /** Scrolls to the last read episode, in the order shown. */
    public void restoreLastRead() {
        if (recyclerView != null && lastPage >= 0 && !episodes.isEmpty()) {
            // With 10 episodes and lastPage 2, ascending gives position 7 and descending gives 2;
            // the clamp below keeps an out-of-range lastPage, such as 15 giving -6, inside the
            // list.
            int position = ascending ? episodes.size() - 1 - lastPage : lastPage;
            recyclerView.scrollToPosition(Math.max(0, Math.min(position, episodes.size() - 1)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            detail = (ComicDetailResult.ComicDetail) args.getSerializable("detail_info");
            // The default of -1 marks that nothing was read, and restoreLastRead then does
            // nothing.
            lastPage = args.getInt("detail_last_page", -1);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (scrollListener != null) {
                    // canScrollVertically(-1) is false only when the list cannot move further up,
                    // so true is passed while it sits at its top.
                    scrollListener.onStateChanged(!view.canScrollVertically(-1));
                }
            }
        });
        loadEpisodes();
        return recyclerView;
    }

    private void loadEpisodes() {
        if (detail != null && detail.episodesCount > 0) {
            // A missing detail or an episode count of 0 loads nothing, leaving the list empty.
            EpisodeCache.loadRange(detail.id, detail.episodesCount, 1, detail.episodesCount, this);
        }
    }

    @Override
    public void onEpisodesLoaded(int start, int count, ArrayList<ComicDetailEpisodesResult.Episode> loaded) {
        // The reply can come after the fragment has left its activity; it is then dropped.
        if (getActivity() == null) {
            return;
        }
        // The list is replaced on the UI thread, where the adapter reads it; the loaded list is
        // kept as given when ascending and reversed otherwise, to match the order shown.
        getActivity().runOnUiThread(() -> {
            episodes.clear();
            episodes.addAll(loaded);
            if (!ascending) {
                Collections.reverse(episodes);
            }
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onEpisodesError(int start, int count) {
    }

    private class EpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // 14dp converted for the screen's density, e.g. 28 pixels at a density of 2.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, parent.getResources().getDisplayMetrics());
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ComicDetailEpisodesResult.Episode episode = episodes.get(position);
            TextView row = (TextView) holder.itemView;
            row.setText(episode.title);
            row.setTextColor(readEpisodes.contains(episode.id) ? READ_COLOR : UNREAD_COLOR);
            // Rows are recycled, so the tag and listener are set again on every bind to point at
            // the row's current episode.
            row.setTag(episode);
            row.setOnClickListener(itemClickListener);
        }

        @Override
        public int getItemCount() {
            return episodes.size();
        }
    }
}
