/*
 * Feeds a RecyclerView grid of episode tiles that can have a leading and a trailing slot, or shows
 * a single full-size row while loading or when there is nothing to show. Callers hand in episodes
 * through setEpisodes, appendEpisodes or prependEpisodes, and each of these sets the state field
 * and refreshes the list. getItemCount and getItemViewType read that state and the header and
 * footer flags to map positions to view types 0 to 6. onCreateViewHolder builds each view type and
 * attaches click listeners once, when the row is created, while bindEpisode fills the episode
 * tiles and marks the one at selectedIndex. Each tile's tag holds its adapter position, which
 * getEpisode turns back into an episode.
 */
package adapter;


import com.sysato.comic.base.ui.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.layouts.LoadingView;
import com.sysato.comic.models.ComicDetailEpisodesResult;

import java.util.ArrayList;

import app.account2.UserSession;
import app.comic.viewholder.BaseViewHolder;
import app.comic.viewholder.ContainerViewHolder;
import app.comic.viewholder.HeaderViewHolder;
import app.comic.viewholder.LoadingViewHolder;
import app.comic.viewholder.PlaceholderViewHolder;
import app.comic.viewholder.SpacerViewHolder;
import view.FrameAnimationView;
import view.TabItemView;

public class EpisodeListAdapter extends RecyclerView.Adapter {
    /**
     * Handed to each FrameAnimationView when it is built, so setPlaceholderWidth must run before
     * the first slot animation row is created; rows built earlier keep the old width.
     */
    private int placeholderWidth;
    /**
     * Width of one grid column, read from a dimension resource in the constructor; getSpanCount
     * divides by it and each FrameAnimationView also receives it.
     */
    private int columnWidth;
    private View.OnClickListener bottomClickListener;
    private Context context;
    private boolean hasFooter = false;
    private boolean hasHeader = false;
    private View.OnClickListener headerClickListener;
    private View.OnClickListener itemClickListener;
    private ArrayList<ComicDetailEpisodesResult.Episode> episodes;
    /**
     * Index into the episode list, not an adapter position; bindEpisode compares it with the
     * position minus the header offset.
     */
    private int selectedIndex;
    /**
     * Starts at 1, so a new adapter shows one loading row until episodes arrive. States 1 and 2
     * collapse the list to one full-size row. Any other value shows the episodes; the top slot is
     * type 6 when the state is 6 and type 5 otherwise, and the bottom slot is type 4 when the
     * state is 4 and type 3 otherwise.
     */
    private int state = 1;
    /**
     * Stays -1 until setEpisodes supplies a total.
     */
    private int totalEpisodes = -1;
    private View.OnClickListener topClickListener;

    public EpisodeListAdapter(Context context) {
        this.context = context;
        this.columnWidth = (int) context.getResources().getDimension(R.dimen.I);
    }

    /**
     * Returns 0 when there is no fee info, when a type-1 fee is zero, when a type-2 fee has
     * unlockDay below 1, or when a type-2 fee meets a user for whom UserSession.isVip() holds.
     * Otherwise it returns 2 if feeInfo.status is true and 1 if not. The result goes straight to
     * TabItemView.setStatus.
     */
    private int getEpisodeStatus(ComicDetailEpisodesResult.Episode episode) {
        ComicDetailEpisodesResult.Episode.FeeInfo feeInfo = episode.feeInfo;
        if (feeInfo == null) {
            return 0;
        }
        if ((feeInfo.feeType == 1 && feeInfo.fee == 0) ||
                (feeInfo.feeType == 2 && feeInfo.unlockDay < 1) ||
                (feeInfo.feeType == 2 && UserSession.isVip())) {
            return 0;
        }
        return episode.feeInfo.status ? 2 : 1;
    }

    /**
     * Rounds up so a partial column still counts: a width of 1000 with a columnWidth of 300 gives
     * 3.33, so the span count is 4.
     */
    public int getSpanCount(float width) {
        return (int) Math.ceil((double) (width / ((float) this.columnWidth)));
    }

    /**
     * Removes the header offset and returns null for positions outside the list, which covers the
     * header and footer slots; with a header, position 1 gives the first episode.
     */
    public ComicDetailEpisodesResult.Episode getEpisode(int position) {
        int index = position - (this.hasHeader ? 1 : 0);
        ArrayList<ComicDetailEpisodesResult.Episode> list = this.episodes;
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return this.episodes.get(index);
    }

    /**
     * Returns the index field of the first entry, not a list position, or 0 when the list is null
     * or empty.
     */
    public int getFirstEpisodeNumber() {
        ArrayList<ComicDetailEpisodesResult.Episode> list = this.episodes;
        if (list == null || list.size() == 0) {
            return 0;
        }
        return this.episodes.get(0).index;
    }

    public boolean isFooterVisible() {
        return this.hasFooter;
    }

    @Override
    public int getItemCount() {
        // States 1 and 2 show a single row whatever the episode list holds. Otherwise the count is
        // the number of episodes plus one for each visible slot: 10 episodes with a header and a
        // footer give 12.
        int state = this.state;
        if (state == 1 || state == 2) {
            return 1;
        }
        return getEpisodeCount() + (this.hasHeader ? 1 : 0) + (this.hasFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int state = this.state;
        if (state == 1 || state == 2) {
            return state;
        }
        // Position 0 is the top slot when there is a header, the position equal to episodes plus
        // header offset is the bottom slot, and every other position is an episode tile (type 0).
        // With a header and 10 episodes, position 11 is the bottom slot: type 4 when the state is
        // 4, else 3. Without a header, position 0 is a tile.
        return (position != 0 || !this.hasHeader) ? position == getEpisodeCount() + (this.hasHeader ? 1 : 0) ? this.state == 4 ? 4 : 3 : 0 : this.state == 6 ? 6 : 5;
    }

    public boolean isHeaderVisible() {
        return this.hasHeader;
    }

    protected int getEpisodeCount() {
        ArrayList<ComicDetailEpisodesResult.Episode> list = this.episodes;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * Returns the index field of the last entry, or 0 when the list is null or empty.
     */
    public int getLastEpisodeNumber() {
        ArrayList<ComicDetailEpisodesResult.Episode> list = this.episodes;
        if (list == null || list.size() == 0) {
            return 0;
        }
        ArrayList<ComicDetailEpisodesResult.Episode> current = this.episodes;
        return current.get(current.size() - 1).index;
    }

    /**
     * Scans for an entry whose index field matches and returns its list index, without adding the
     * header offset that getEpisode removes. When nothing matches it also returns 0, which cannot
     * be told apart from a match at the first entry.
     */
    public int getPositionOfEpisode(int episodeIndex) {
        ArrayList<ComicDetailEpisodesResult.Episode> list = this.episodes;
        if (list != null) {
            for (int index = 0; index < this.episodes.size(); index++) {
                ComicDetailEpisodesResult.Episode episode = this.episodes.get(index);
                if (episode != null && episode.index == episodeIndex) {
                    return index;
                }
            }
        }
        return 0;
    }

    public int getTotalEpisodes() {
        return this.totalEpisodes;
    }

    /**
     * True only while the state is 0. setEpisodes sets that for a non-empty list, and
     * appendEpisodes and prependEpisodes set it every time.
     */
    public boolean isLoading() {
        return this.state == 0;
    }

    public void bindEpisode(BaseViewHolder viewHolder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            // getItemViewType has already ruled out the header and footer slots, so the position
            // minus the header offset is always a valid list index here.
            int index = position - (this.hasHeader ? 1 : 0);
            ComicDetailEpisodesResult.Episode episode = this.episodes.get(index);
            if (episode != null) {
                TabItemView tabItemView = (TabItemView) viewHolder.itemView;
                tabItemView.setTitle(episode.title);
                tabItemView.setStatus(getEpisodeStatus(episode));
                if (index == this.selectedIndex) {
                    tabItemView.setIsCurrent(true);
                } else {
                    tabItemView.setIsCurrent(false);
                }
                // The tag holds the adapter position, so itemClickListener can pass view.getTag()
                // to getEpisode to find the clicked episode.
                tabItemView.setTag(Integer.valueOf(position));
                tabItemView.setOnClickListener(this.itemClickListener);
                tabItemView.resetLayout();
            }
        } else if (itemViewType == 1 && (viewHolder instanceof LoadingViewHolder)) {
            ((LoadingViewHolder) viewHolder).loading.resetMeasuredHeight();
        }
    }

    /**
     * Click listeners are read from the fields only when a row is created, so the header, top and
     * bottom listeners must be set before those rows first appear; rows already built keep the
     * listener they got. Type 2 is a full-size layout wired to headerClickListener, types 3 and 5
     * are animation rows, and types 6 and 4 use the same wrap-content layout wired to the top and
     * bottom listeners.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rootView;
        if (viewType == 0) {
            return new PlaceholderViewHolder(new TabItemView(this.context));
        }
        // Type 1 fills the parent, so the single loading row takes up the whole list.
        if (viewType == 1) {
            LoadingView loadingView = new LoadingView(this.context);
            loadingView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new LoadingViewHolder(loadingView);
        } else if (viewType != 2) {
            if (viewType == 3 || viewType == 5) {
                return new ContainerViewHolder(new FrameAnimationView(this.context, this.placeholderWidth, this.columnWidth));
            }
            if (viewType != 4) {
                if (viewType != 6) {
                    return null;
                }
                rootView = LayoutInflater.from(this.context).inflate(R.layout.w, viewGroup, false);
                rootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rootView.findViewById(R.id.w0).setOnClickListener(this.topClickListener);
            } else {
                rootView = LayoutInflater.from(this.context).inflate(R.layout.w, viewGroup, false);
                rootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rootView.findViewById(R.id.w0).setOnClickListener(this.bottomClickListener);
            }
            return new HeaderViewHolder(rootView);
        } else {
            View stateView = LayoutInflater.from(this.context).inflate(R.layout.w, viewGroup, false);
            stateView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            stateView.findViewById(R.id.w0).setOnClickListener(this.headerClickListener);
            return new SpacerViewHolder(stateView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEpisode((BaseViewHolder) holder, position);
    }

    /**
     * Replaces the list and both slot flags. A null or empty list moves to state 2, the single
     * full-size row whose button uses headerClickListener; any other list moves to state 0.
     * setState then redraws everything.
     */
    public void setEpisodes(ArrayList<ComicDetailEpisodesResult.Episode> list, boolean hasFooter, boolean hasHeader, int total) {
        this.episodes = list;
        this.hasFooter = hasFooter;
        this.hasHeader = hasHeader;
        this.totalEpisodes = total;
        if (list == null || list.size() == 0) {
            setState(2);
        } else {
            setState(0);
        }
    }

    /**
     * Adds to the end and always moves to state 0, even when both lists are empty, which leaves
     * only the slots on screen. A null list changes only the footer flag.
     */
    public void appendEpisodes(ArrayList<ComicDetailEpisodesResult.Episode> list, boolean hasFooter) {
        this.hasFooter = hasFooter;
        if (this.episodes == null) {
            this.episodes = new ArrayList<>();
        }
        if (list != null) {
            this.episodes.addAll(list);
        }
        setState(0);
    }

    /**
     * Inserts before the current entries. selectedIndex is a list index and is not shifted here,
     * so after a prepend it marks whichever entry now sits at that index until setCurrentEpisode
     * runs again.
     */
    public void prependEpisodes(ArrayList<ComicDetailEpisodesResult.Episode> list, boolean hasHeader) {
        this.hasHeader = hasHeader;
        if (this.episodes == null) {
            this.episodes = new ArrayList<>();
        }
        if (list != null) {
            this.episodes.addAll(0, list);
        }
        setState(0);
    }

    /**
     * Takes a list index, to match how bindEpisode compares it, and redraws every row.
     */
    public void setCurrentEpisode(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Every change redraws the whole list, because the state decides both the item count and the
     * slot view types.
     */
    public void setState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }

    public void setHeaderClickListener(View.OnClickListener onClickListener) {
        this.headerClickListener = onClickListener;
    }

    public void setTopClickListener(View.OnClickListener onClickListener) {
        this.topClickListener = onClickListener;
    }

    public void setBottomClickListener(View.OnClickListener onClickListener) {
        this.bottomClickListener = onClickListener;
    }

    public void setItemClickListener(View.OnClickListener onClickListener) {
        this.itemClickListener = onClickListener;
    }

    public void setPlaceholderWidth(int placeholderWidth) {
        this.placeholderWidth = placeholderWidth;
    }
}
