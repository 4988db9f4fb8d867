/*
 * Shows a grid of episode buttons for one work and tracks which episodes the user has picked for
 * download. The selection is kept in two places that the methods keep in step. selectionStates
 * maps each episode index to 0 (not picked), 2 (picked) or 4. State 4 is set only by
 * applySelection or markLocked, and taps, selectAll and clearSelection leave it unchanged.
 * selectedEpisodes holds the picked Episode objects. Taps, applySelection, selectAll and
 * clearSelection change both, rebind the rows, and report the all-picked flag and the picked count
 * to the SelectionListener. refreshItemStates writes download progress into Episode.downloadState,
 * which bindEpisode and the selection methods read back.
 */
package adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import access.AccessChecker;
import app.download.ui.DownloadStatusView;
import app.download3.DownloadStore;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;

import java.util.ArrayList;

public class EpisodeSelectionAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Number of rows to show, set from the length of the episodes array. getItemCount reads it
     * only while episodes is non-null.
     */
    private int episodeCount;
    private ComicDetailEpisodesResult.Episode[] episodes = null;
    private ComicDetailResult.ComicDetail readerSettings;
    private SelectionListener selectionListener;
    private ArrayList selectedEpisodes;
    private SparseIntArray selectionStates;
    /**
     * Set in the constructor from episodesCount or totalEpisodesCount. clearSelection walks keys 1
     * to maxCount, and hasAllEpisodes compares totals against it.
     */
    private int maxCount;// 实际总集数
    /**
     * Toggles one episode on tap, using the Episode that bindEpisode stored as the view tag. The
     * view's selected flag decides the direction, so it must match what bindEpisode drew.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.getId();
            ComicDetailEpisodesResult.Episode episode = (ComicDetailEpisodesResult.Episode) view.getTag();
            // Deselect path: the first list entry with the same index is removed, and a picked
            // state of 2 goes back to 0. A state of 4 is left as it is.
            if (view.isSelected()) {
                view.setSelected(false);
                // 找到点击对应的数据
                for (int i = 0; i < EpisodeSelectionAdapter.this.selectedEpisodes.size(); i++) {
                    if (((ComicDetailEpisodesResult.Episode) EpisodeSelectionAdapter.this.selectedEpisodes.get(i)).index == episode.index) {
                        EpisodeSelectionAdapter.this.selectedEpisodes.remove(i);
                        break;
                    }
                }
                if (EpisodeSelectionAdapter.this.selectionStates.get(episode.index, 0) == 2) {
                    EpisodeSelectionAdapter.this.selectionStates.append(episode.index, 0);
                }
            } else {
                // Select path: the episode is added to the list, but its state moves to 2 only
                // from 0, so a state of 4 stays 4.
                view.setSelected(true);
                EpisodeSelectionAdapter.this.selectedEpisodes.add(episode);
                if (EpisodeSelectionAdapter.this.selectionStates.get(episode.index, 0) == 0) {
                    EpisodeSelectionAdapter.this.selectionStates.append(episode.index, 2);
                }
            }

            if (EpisodeSelectionAdapter.this.selectionListener != null) {
                SelectionListener listener = EpisodeSelectionAdapter.this.selectionListener;
                // Both values come from the state map rather than from selectedEpisodes.size().
                boolean isAllSelected = EpisodeSelectionAdapter.this.isAllSelected();
                listener.onSelectionChanged(isAllSelected, EpisodeSelectionAdapter.this.countSelected());
            }
        }
    };

    /**
     * A null array keeps the previous episodes but still rebinds. The listener is called here
     * without a null check, so a non-null listener must be passed to the constructor before
     * episodes arrive.
     */
    public void setEpisodes(ComicDetailEpisodesResult.Episode[] episodes) {
        if (episodes != null) {
            this.episodes = episodes;
            this.episodeCount = this.episodes.length;
            this.selectionListener.onSelectionChanged(isAllSelected(), countSelected());
        }
        notifyDataSetChanged();
    }

    /**
     * Counts episodes of the current array whose state is 2, skipping null slots and states 0 or
     * 4. Example: states {1:2, 2:4, 3:2} over episodes 1–3 give 2.
     */
    private int countSelected() {
        int count = 0;
        if (this.episodes != null) {
            for (int i = 0; i < this.episodes.length; i++) {
                ComicDetailEpisodesResult.Episode episode = this.episodes[i];
                if (episode != null) {
                    if (this.selectionStates.get(episode.index, 0) == 2) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Returns true when no episode of the current array is still at state 0, so state-4 episodes
     * count as done. Example: {1:4, 2:2} gives true and {1:4, 2:0} gives false. An empty array
     * gives true and a null array gives false.
     */
    private boolean isAllSelected() {
        if (this.episodes == null) {
            return false;
        }
        for (int i = 0; i < this.episodes.length; i++) {
            ComicDetailEpisodesResult.Episode episode = this.episodes[i];
            if (episode != null) {
                if (this.selectionStates.get(episode.index, 0) == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Asks DownloadStore what is already stored for this work, choosing the list by
     * readerSettings.type: 1 for episodes, 3 for books, 4 for audio. Any other type, or a null
     * list, counts as 0.
     */
    private int countSourceItems() {
        ArrayList list = null;
        switch (this.readerSettings.type) {
            case 1:
                list = DownloadStore.getSortedEpisodes(this.readerSettings.id);
                break;
            case 3:
                list = DownloadStore.getSortedBooks(this.readerSettings.id);
                break;
            case 4:
                list = DownloadStore.getAudioBookListByComic(this.readerSettings.id);
                break;
        }
        return list != null ? list.size() : 0;
    }

    /**
     * Old list entries are dropped, but states of episodes missing from episodeList keep their old
     * values. Each given episode with downloadState -1 and a state other than 4 is picked; every
     * other one is set to 4. Example: an episode with downloadState 0 becomes 4, and selectAll
     * will not pick it afterwards.
     */
    public final void applySelection(ArrayList episodeList) {
        this.selectedEpisodes.clear();
        if (episodeList != null) {
            // 遍历章节
            for (int i = 0; i < episodeList.size(); i++) {
                ComicDetailEpisodesResult.Episode episode = (ComicDetailEpisodesResult.Episode) episodeList.get(i);
                if (episode != null) {
                    if (episode.downloadState == -1 && this.selectionStates.get(episode.index, 0) != 4) {
                        // 标记为选中
                        this.selectionStates.append(episode.index, 2);
                        // 把这一集放到集合中来
                        this.selectedEpisodes.add(episode);
                    } else {
                        // 章节下载过
                        this.selectionStates.append(episode.index, 4);
                        this.selectedEpisodes.remove(episode);
                    }
                }
            }
        }
        notifyDataSetChanged();
        if (this.selectionListener != null) {
            this.selectionListener.onSelectionChanged(isAllSelected(), countSelected());
        }
    }

    /**
     * Takes an array position, not an episode index. The new state is written only when the
     * current downloadState is not 2 and either the current value is -1 or the new one is 2. So -1
     * to 1 is taken, 1 to 3 is ignored, 1 to 2 is taken, and 2 never changes. Only that one row is
     * rebound.
     */
    private void updateEpisodeState(int index, int state) {
        ComicDetailEpisodesResult.Episode episode = this.episodes[index];
        if (episode.downloadState != 2 && (episode.downloadState == -1 || state == 2)) {
            episode.downloadState = state;
            notifyItemChanged(index);
        }
    }

    /**
     * Maps feeInfo.feeType to one icon on the row, and a null feeInfo hides the icon. Fee types
     * other than 1 to 5 and 7 leave the view as it was.
     */
    private void bindEpisodeLabel(DownloadStatusView view, ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        if (feeInfo == null) {
            view.hideIcon();
            return;
        }
        switch (feeInfo.feeType) {
            case 1:
                view.showStatusIcon(feeInfo.status);
                return;
            case 2:
                view.showPausedIcon(feeInfo.status);
                return;
            case 3:
                view.showWaitingIcon(feeInfo.status, feeInfo.feeVipType);
                return;
            case 4:
                view.showLimitedIcon(feeInfo.status);
                return;
            case 5:
                view.showRetryIcon(feeInfo.status, feeInfo.feeVipType);
                return;
            case 7:
                view.showErrorIcon(feeInfo.status, feeInfo.feeVipType);
                return;
        }
    }

    /**
     * Resets every key from 1 to maxCount to 0 except those at state 4, so it relies on episode
     * indexes running from 1 up to maxCount. Example: maxCount 3 with {1:4, 2:2} becomes {1:4,
     * 2:0, 3:0}.
     */
    public final void clearSelection() {
        for (int index = 1; index <= maxCount; index++) {
            if (selectionStates.get(index, 0) != 4) {// 非已下载状态
                selectionStates.append(index, 0);// 标记为未选中
            }
        }
        selectedEpisodes.clear();
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(isAllSelected(), 0);
        }
    }

    @Override
    public int getItemCount() {
        if (this.episodes == null) {
            return 0;
        }
        return this.episodeCount;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Cartoon and book works match on episode.id, and audio works match on index - 1. Every
     * element is checked, so several episodes with the same id all receive the state, each through
     * updateEpisodeState with its own array position.
     */
    public void refreshItemStates(int episodeId, int state) {
        if (this.episodes != null && this.episodes.length != 0) {
            for (int i = 0; i < this.episodes.length; i++) {
                ComicDetailEpisodesResult.Episode episode = this.episodes[i];
                if (episode != null) {
                    // 按作品类型以章节 id 或序号匹配
                    if (AccessChecker.isCartoonItem(this.readerSettings) && episode.id == episodeId) {
                        updateEpisodeState(i, state);
                    } else if (AccessChecker.isBookItem(this.readerSettings) && episode.id == episodeId) {
                        updateEpisodeState(i, state);
                    } else if (AccessChecker.isAudioItem(this.readerSettings) && episode.index - 1 == episodeId) {
                        updateEpisodeState(i, state);
                    }
                }
            }
        }
    }

    /**
     * Returns the adapter's own list, so changes the caller makes affect later selection calls.
     */
    public final ArrayList getSelectedEpisodes() {
        return this.selectedEpisodes;
    }

    /**
     * Returns false for a null array or any null slot, and true for an empty array. Otherwise
     * every episode must be in state 4.
     */
    public boolean isAllDownloaded() {
        if (this.episodes == null) {
            return false;
        }
        for (int i = 0; i < this.episodes.length; i++) {
            ComicDetailEpisodesResult.Episode episode = this.episodes[i];
            if (episode == null) {
                return false;
            }
            if (this.selectionStates.get(episode.index, 0) != 4) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the picked episodes plus those DownloadStore already holds add up to
     * maxCount. Example: maxCount 10 with 3 picked and 7 stored gives true.
     */
    public boolean hasAllEpisodes() {
        int localCount = this.selectedEpisodes.size();
        int downloadedCount = countSourceItems();
        return this.maxCount == localCount + downloadedCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindEpisode((EpisodeViewHolder) viewHolder, position);
    }

    /**
     * The label shows episode.index and the view id is index - 1. The look then follows the state:
     * 0 clears selected and 2 sets it. State 4 resets the view when downloadState is 2 and
     * disables it otherwise. Any other state changes nothing beyond the label and the icon.
     */
    public void bindEpisode(EpisodeViewHolder holder, int position) {
        ComicDetailEpisodesResult.Episode episode = null;
        DownloadStatusView mItemView = holder.itemView;
        episode = this.episodes[position];
        if (episode != null) {
            mItemView.setText(String.valueOf(episode.index));
            mItemView.setId(episode.index - 1);
            mItemView.setOnClickListener(this.itemClickListener);
            mItemView.setTag(episode);
            mItemView.setEnabled(true);
            bindEpisodeLabel(mItemView, episode.feeInfo);
            int state = this.selectionStates.get(episode.index, 0);
            if (state != 0) {
                if (state != 2) {
                    if (state == 4) {
                        if (episode.downloadState == 2) {
                            mItemView.resetToDefault();
                        } else {
                            mItemView.markDisabled();
                        }
                    }
                } else {
                    mItemView.setSelected(true);
                }
            } else {
                mItemView.setSelected(false);
            }
        }
    }

    public EpisodeSelectionAdapter(Context context, ComicDetailResult.ComicDetail readerSettings, SelectionListener App3Episodes) {
        this.context = context;
        this.readerSettings = readerSettings;
        this.maxCount = readerSettings.isUrgeMore() ? readerSettings.episodesCount : readerSettings.totalEpisodesCount;
        // The number is only the initial capacity; the list starts empty.
        this.selectedEpisodes = new ArrayList(this.maxCount);
        this.selectionStates = new SparseIntArray();
        this.selectionListener = App3Episodes;
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        DownloadStatusView view = new DownloadStatusView(context);
        return new EpisodeViewHolder(view);
    }

    /**
     * Empties the picked list and reports 0, but leaves selectionStates as they are, so
     * isAllSelected still reads the earlier states.
     */
    public void resetSelection() {
        this.selectedEpisodes.clear();
        notifyDataSetChanged();
        this.selectionListener.onSelectionChanged(isAllSelected(), 0);
    }

    /**
     * With true, every episode at state 0 with downloadState -1 is picked, and those already at 2
     * are counted too. Example: two at 2, one at 4 and two at 0 with downloadState -1 give two
     * additions and a count of 4. With false, each picked episode with downloadState -1 loses its
     * first list entry by index and goes back to 0, and the count stays 0. The listener receives
     * isSelect itself as the all-picked flag.
     */
    public final void selectAll(boolean isSelect) {
        ComicDetailEpisodesResult.Episode episode;
        int selectedCount = 0;
        if (isSelect) {
            int count = this.episodeCount;
            for (int i = 0; i < count; i++) {
                episode = this.episodes[i];
                if (episode != null && episode.downloadState == -1 && this.selectionStates.get(episode.index, 0) == 0) {
                    this.selectedEpisodes.add(episode);
                    selectedCount++;
                    this.selectionStates.append(episode.index, 2);
                } else if (episode != null && this.selectionStates.get(episode.index, 0) == 2) {
                    selectedCount++;
                }
            }
        } else {
            int count = this.episodeCount;
            for (int i = 0; i < count; i++) {
                episode = this.episodes[i];
                if (episode != null && episode.downloadState == -1 && this.selectionStates.get(episode.index, 0) == 2) {
                    // 将所有选中的取消选中
                    for (int j = 0; j < this.selectedEpisodes.size(); j++) {
                        ComicDetailEpisodesResult.Episode tempEpisode = (ComicDetailEpisodesResult.Episode) this.selectedEpisodes.get(j);
                        if (tempEpisode.index == episode.index) {
                            this.selectedEpisodes.remove(j);
                            break;
                        }
                    }
                    this.selectionStates.append(episode.index, 0);
                }
            }
        }
        notifyDataSetChanged();
        if (this.selectionListener != null) {
            this.selectionListener.onSelectionChanged(isSelect, selectedCount);
        }
    }

    /**
     * Writes state 4 under the given key, which the rest of the adapter reads as an episode index.
     * The change shows only after the next rebind.
     */
    public final void markLocked(int episodeId) {
        if (this.selectionStates != null) {
            this.selectionStates.append(episodeId, 4);
        }
    }

    /**
     * Keeps the row typed as DownloadStatusView, so bindEpisode can call its icon and state
     * methods without casts.
     */
    public class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public DownloadStatusView itemView;

        public EpisodeViewHolder(DownloadStatusView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    /**
     * Called after each selection change with the all-picked flag and the picked count.
     */
    public interface SelectionListener {
        void onSelectionChanged(boolean allSelected, int selectedCount);
    }
}
