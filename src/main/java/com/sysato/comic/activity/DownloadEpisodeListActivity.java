/*
 * Shows the downloaded or queued items of one title and lets the user open, start, pause or delete
 * them, one at a time or in bulk. The title is found from the id in the launching intent, and its
 * details decide the download type. That type is 0 for comic episodes, 1 for book chapters and 3
 * for audio chapters. onCreate reads the intent, builds the list and loads its rows from
 * DownloadStore. Between onStart and onStop the activity listens for update and delete broadcasts,
 * and it polls once a second while downloads of its type are active. User actions go out as
 * DownloadStore calls, and their results come back only through those broadcasts, which rebind
 * rows with payloads, remove deleted rows and close the loading dialog.
 */
package com.sysato.comic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.bookcase.R;
import com.sysato.comic.db.download.audio.DownloadAudioBookInfo;
import com.sysato.comic.download.fiction.DownloadBookInfo;
import com.sysato.comic.download.models.DownloadDetailInfo;
import com.sysato.comic.download.models.DownloadEpisodeInfo;
import com.sysato.comic.layouts.dialog.DialogMessageConfirmView;

import java.util.ArrayList;
import java.util.List;

import adapter.LoadMoreAdapter;
import app.activity.BaseToolbarActivity;
import app.dialog4.CancelableDialogFragment;
import app.dialog4.DoubleItemView;
import app.download3.DownloadStore;
import app.download3.StorageInfo;
import extras.PageSource;
import app.dormenix.EpisodeCache;
import com.sysato.comic.page.lifecycle.PageObserver;
import task.ManagedTask;
import task.TaskQueues;
import app.comic.util2.ClickThrottle;
import app.comic.util2.Logger;
import app.comic.util2.ReceiverUtils;
import app.comic.util2.SpmReporter;
import app.comic.viewholder.BaseViewHolder;

public class DownloadEpisodeListActivity extends BaseToolbarActivity implements PageSource {
    /**
     * Delete button in the edit bar. setDeleteEnabled switches its enabled state, clickability and
     * color. The adapter calls it after every selection change.
     */
    private TextView mDelete;

    /**
     * Adapter for one title's downloads. Selection is stored by episode or chapter id rather than
     * by position, so it stays with the right row when delete broadcasts remove rows.
     */
    private class DownloadEpisodeAdapter extends LoadMoreAdapter {

        /**
         * True while the edit bar is shown. bindItem and the edit-mode payload read this flag to
         * give each row either the selection click listener or itemClickListener, and to show
         * either the check box or the status text.
         */
        private boolean mIsEditMode = false;
        /**
         * Copy of the activity's downloadType. Every cast in this adapter assumes it matches the
         * class of the rows in items: 0 for DownloadEpisodeInfo, 1 for DownloadBookInfo, 3 for
         * DownloadAudioBookInfo.
         */
        private int mDownloadType;
        /**
         * Rows as handed over by setItems. removeItem edits this list in place, so the positions
         * of later rows shift down by one after each delete broadcast.
         */
        private ArrayList<Object> items;
        /**
         * Snapshot of the selected rows, built by collectSelected when a bulk delete is confirmed.
         * removeItem drops each entry as its delete broadcast arrives, so an empty or null list
         * means no bulk delete is still waiting.
         */
        private ArrayList<Object> mSelectedEpisodeArr;
        /**
         * Selection keyed by row id: cartoonId for comics, category for books, episodeId for
         * audio. Unselecting a row writes false rather than removing the key, so the map's size is
         * not the number of selected rows.
         */
        private SparseBooleanArray mSelectedStatus;

        /**
         * Edit-mode click handler. It flips the clicked row's entry in mSelectedStatus, refreshes
         * only that row's check box, then re-evaluates whether delete should be enabled.
         */
        private final View.OnClickListener mSelectedOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the row's own holder, set in bindItem and bindPayloads, so the
                // listener can find the row from the clicked view.
                Object tag = v.getTag();
                if (tag instanceof EpisodeViewHolder) {
                    EpisodeViewHolder holder = (EpisodeViewHolder) tag;
                    // The position is read at click time, not captured at bind time, because
                    // delete broadcasts may have removed earlier rows since the bind.
                    int index = holder.getAdapterPosition();

                    switch (mDownloadType) {
                        case 0:
                            DownloadEpisodeInfo episode = (DownloadEpisodeInfo) getItem(index);
                            boolean selected = mSelectedStatus.get(episode.cartoonId, false);
                            // When the key already exists, append replaces the value
                            // (SparseBooleanArray falls back to put for a key not above the
                            // largest one). So this toggles the row: absent or false becomes true,
                            // and true becomes false.
                            mSelectedStatus.append(episode.cartoonId, !selected);
                            break;

                        case 1:
                            DownloadBookInfo book = (DownloadBookInfo) getItem(index);
                            selected = mSelectedStatus.get(book.category, false);
                            mSelectedStatus.append(book.category, !selected);
                            break;

                        case 3:
                            DownloadAudioBookInfo audio = (DownloadAudioBookInfo) getItem(index);
                            selected = mSelectedStatus.get(audio.episodeId, false);
                            mSelectedStatus.append(audio.episodeId, !selected);
                            break;
                    }

                    // The select payload makes bindPayloads touch only the check box, so the cover
                    // and texts are not bound again.
                    notifyItemChanged(index, KEY_PAYLOAD_SELECT);

                    // checkAnySelected scans the rows instead of using the map's size. After one
                    // row is selected and then unselected, the map still holds one entry, but its
                    // value is false.
                    DownloadEpisodeListActivity.this.setDeleteEnabled(checkAnySelected());
                }
            }
        };

        DownloadEpisodeAdapter(Context context, int type) {
            super(context);
            mDownloadType = type;
            mSelectedStatus = new SparseBooleanArray();
        }

        /**
         * Entering or leaving edit mode always starts from an empty selection. The edit-mode
         * payload then unchecks each bound box, swaps its click listener and toggles check box
         * versus status text, without a full rebind.
         */
        void setEditMode(boolean isEditMode) {
            mIsEditMode = isEditMode;
            mSelectedStatus.clear();
            notifyItemRangeChanged(0, getContentCount(), KEY_PAYLOAD_EDIT_MODE);

            // The selection was just cleared, so delete is disabled in both directions.
            DownloadEpisodeListActivity.this.setDeleteEnabled(false);
        }

        @Override
        protected int getContentCount() {
            // items stays null until setItems runs, and null counts as no rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every holder comes from createFooterViewHolder. View type 0 builds a download row,
            // and any other type is left to LoadMoreAdapter's footer handling.
            return createFooterViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BaseViewHolder) holder, position);
        }

        @Override
        public BaseViewHolder createFooterViewHolder(final ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(context)
                        .inflate(R.layout.item_download_episode, parent, false);
                // The current edit mode is applied when the holder is created, so a new row
                // already shows the check box or the status text before its first bind.
                return new EpisodeViewHolder(view, mIsEditMode);
            } else {
                return super.createFooterViewHolder(parent, viewType);
            }
        }

        @Override
        public void bindItem(BaseViewHolder holder, int position) {
            // Type 0 is a download row; any other position belongs to LoadMoreAdapter and is bound
            // by the superclass.
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                Object object = items.get(position);
                EpisodeViewHolder h = (EpisodeViewHolder) holder;
                // Each branch checks both the adapter's download type and the row's class. The
                // cast and the binding of that row's id, progress and status happen only when both
                // match.
                if (mDownloadType == 0 && object instanceof DownloadEpisodeInfo) {
                    DownloadEpisodeInfo episode = (DownloadEpisodeInfo) object;
                    // Only comic rows have a cover image. One adapter holds a single type, so a
                    // cover that book or audio rows hide is never needed later by a comic row.
                    h.coverImage.setImageURI(episode.imageUrl);
                    h.titleText.setText(episode.title);
                    h.progressText.setText(formatProgressText(episode.downloadTime, episode.progress));
                    // The comic row's flag is passed as rentType, which matters only when the
                    // status is 4.
                    bindStatus(context, h.statusText, h.sizeText, episode.status, episode.flag);

                    if (mIsEditMode) {
                        // The check box is set from the selection map by id, so a recycled holder
                        // shows the selection of the row it now displays.
                        h.checkBox.setChecked(mSelectedStatus.get(episode.cartoonId, false));
                        h.itemView.setOnClickListener(mSelectedOnClickListener);
                    } else {
                        h.itemView.setOnClickListener(itemClickListener);
                    }
                } else if (mDownloadType == 1 && object instanceof DownloadBookInfo) {
                    DownloadBookInfo book = (DownloadBookInfo) object;
                    h.coverImage.setVisibility(View.GONE);
                    h.titleText.setText(book.title);
                    h.progressText.setText(formatProgressText(book.timestamp, book.progress));
                    bindStatus(context, h.statusText, h.sizeText, book.status, book.flags);

                    if (mIsEditMode) {
                        h.checkBox.setChecked(mSelectedStatus.get(book.category, false));
                        h.itemView.setOnClickListener(mSelectedOnClickListener);
                    } else {
                        h.itemView.setOnClickListener(itemClickListener);
                    }
                } else if (mDownloadType == 3 && object instanceof DownloadAudioBookInfo) {
                    DownloadAudioBookInfo audio = (DownloadAudioBookInfo) object;
                    h.coverImage.setVisibility(View.GONE);
                    h.titleText.setText(audio.title);
                    // Audio rows pass downloadSize and downloadPercent into the same progress
                    // format used by the other types.
                    h.progressText.setText(formatProgressText(audio.downloadSize, audio.downloadPercent));
                    // Audio rows pass 0 as rentType, so they never show the rent label.
                    bindStatus(context, h.statusText, h.sizeText, audio.downloadStatus, 0);

                    if (mIsEditMode) {
                        h.checkBox.setChecked(mSelectedStatus.get(audio.episodeId, false));
                        h.itemView.setOnClickListener(mSelectedOnClickListener);
                    } else {
                        h.itemView.setOnClickListener(itemClickListener);
                    }
                }

                // The holder is stored as the tag on its root view; both click listeners use it to
                // resolve the row when the view is clicked.
                h.itemView.setTag(h);
                // Applied again on every full bind, because the holder may have been created under
                // the other edit mode.
                h.applyEditMode(mIsEditMode);
            } else {
                super.bindItem(holder, position);
            }
        }

        /**
         * Builds the progress line from the download_progress string. Three format arguments are
         * passed: the size text from StorageInfo.formatSize, the float progress, and a literal
         * percent sign. Passing the percent sign as an argument means the resource does not have
         * to escape it.
         */
        private String formatProgressText(long downloadedSize, float progress) {
            String text = getResources().getString(com.bravovio.comic.base.res.R.string.download_progress,
                    StorageInfo.formatSize(downloadedSize, 2), progress, "%");
            return text;
        }

        /**
         * Sets the status text and color from the numeric status: 0 shows the pause string, 1
         * downloading, 2 completed, 4 not downloaded in the highlight color, and 5 or 6 waiting.
         * The size view is hidden first and shown again only for status 4 with rentType 1, so a
         * recycled row does not keep an old rent label.
         */
        public void bindStatus(Context context, TextView txtStatus, TextView txtSize, int status, int rentType) {
            txtSize.setVisibility(View.GONE);
            switch (status) {
                case 0:
                    txtStatus.setText(context.getResources().getString(com.bravovio.comic.base.res.R.string.pause));
                    txtStatus.setTextColor(context.getResources().getColor(com.sysato.comic.base.ui.R.color.status_normal));
                    break;

                case 1:
                    txtStatus.setText(context.getResources().getString(com.bravovio.comic.base.res.R.string.status_downloading));
                    txtStatus.setTextColor(context.getResources().getColor(com.sysato.comic.base.ui.R.color.status_normal));
                    break;

                case 2:
                    txtStatus.setText(context.getResources().getString(com.bravovio.comic.base.res.R.string.status_completed));
                    txtStatus.setTextColor(context.getResources().getColor(com.sysato.comic.base.ui.R.color.status_normal));
                    break;

                case 4:
                    txtStatus.setText(context.getResources().getString(com.bravovio.comic.base.res.R.string.status_not_downloaded));
                    txtStatus.setTextColor(context.getResources().getColor(com.bravovio.comic.base.res.R.color.status_highlight));

                    // rentType is read only for this status. It comes from the row's flag or flags
                    // field, and audio rows always pass 0.
                    if (rentType == 1) {
                        txtSize.setText(context.getResources()
                                .getString(com.bravovio.comic.base.download.helper.R.string.rent_buy));
                        txtSize.setVisibility(View.VISIBLE);
                    }
                    break;

                case 5:
                case 6:
                    txtStatus.setTextColor(context.getResources().getColor(com.sysato.comic.base.ui.R.color.status_normal));
                    txtStatus.setText(context.getResources().getString(com.bravovio.comic.base.res.R.string.status_waiting));
                    break;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            bindPayloads((BaseViewHolder) holder, position, payloads);
        }

        void bindPayloads(BaseViewHolder holder, int position, List payloads) {
            // With no payload this is a full bind, left to the superclass.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                // Only the first payload is read. If RecyclerView merges several notifications
                // into one bind, the later payloads are ignored.
                Object payload = payloads.get(0);
                if (holder instanceof EpisodeViewHolder) {
                    EpisodeViewHolder h = (EpisodeViewHolder) holder;
                    // The tag is set again here because partial binds skip bindItem, and the click
                    // listeners depend on the tag.
                    h.itemView.setTag(h);

                    // Edit mode toggled: the box is unchecked because setEditMode has just cleared
                    // the selection. The listener is swapped to match the new mode.
                    if (KEY_PAYLOAD_EDIT_MODE.equals(payload)) {
                        h.checkBox.setChecked(false);
                        if (mIsEditMode) {
                            h.itemView.setOnClickListener(mSelectedOnClickListener);
                        } else {
                            h.itemView.setOnClickListener(itemClickListener);
                        }
                        h.applyEditMode(mIsEditMode);
                    } else if (KEY_PAYLOAD_SELECT.equals(payload)) {
                        Object object = items.get(position);
                        if (mDownloadType == 0 && object instanceof DownloadEpisodeInfo) {
                            DownloadEpisodeInfo episode = (DownloadEpisodeInfo) object;
                            h.checkBox.setChecked(mSelectedStatus.get(episode.cartoonId, false));
                        } else if (mDownloadType == 1 && object instanceof DownloadBookInfo) {
                            DownloadBookInfo book = (DownloadBookInfo) object;
                            h.checkBox.setChecked(mSelectedStatus.get(book.category, false));
                        } else if (mDownloadType == 3 && object instanceof DownloadAudioBookInfo) {
                            DownloadAudioBookInfo audio = (DownloadAudioBookInfo) object;
                            h.checkBox.setChecked(mSelectedStatus.get(audio.episodeId, false));
                        }
                    } else if (KEY_PAYLOAD.equals(payload)) {
                        Object object = items.get(position);
                        if (mDownloadType == 0 && object instanceof DownloadEpisodeInfo) {
                            DownloadEpisodeInfo episode = (DownloadEpisodeInfo) object;
                            h.progressText.setText(formatProgressText(episode.downloadTime, episode.progress));
                            bindStatus(context, h.statusText, h.sizeText, episode.status, episode.flag);
                        } else if (mDownloadType == 1 && object instanceof DownloadBookInfo) {
                            DownloadBookInfo book = (DownloadBookInfo) object;
                            h.progressText.setText(formatProgressText(book.timestamp, book.progress));
                            bindStatus(context, h.statusText, h.sizeText, book.status, book.flags);
                        } else if (mDownloadType == 3 && object instanceof DownloadAudioBookInfo) {
                            DownloadAudioBookInfo audio = (DownloadAudioBookInfo) object;
                            h.progressText.setText(formatProgressText(audio.downloadSize, audio.downloadPercent));
                            bindStatus(context, h.statusText, h.sizeText, audio.downloadStatus, 0);
                        }
                    }
                }
            }
        }

        /**
         * Marks every current row as selected and replaces any earlier partial selection. With no
         * rows it returns at once, so neither the rows nor the delete button change.
         */
        void selectAll() {
            if (items != null && items.size() > 0) {
                mSelectedStatus.clear();
                for (Object object : items) {
                    switch (mDownloadType) {
                        case 0:
                            DownloadEpisodeInfo episode = (DownloadEpisodeInfo) object;
                            mSelectedStatus.append(episode.cartoonId, true);
                            break;

                        case 1:
                            DownloadBookInfo book = (DownloadBookInfo) object;
                            mSelectedStatus.append(book.category, true);
                            break;

                        case 3:
                            DownloadAudioBookInfo audio = (DownloadAudioBookInfo) object;
                            mSelectedStatus.append(audio.episodeId, true);
                            break;
                    }
                }

                // Only the check boxes are rebound. Delete is then enabled, because the list had
                // at least one row and every row is now selected.
                notifyItemRangeChanged(0, getContentCount(), KEY_PAYLOAD_SELECT);

                DownloadEpisodeListActivity.this.setDeleteEnabled(true);
            }
        }

        /**
         * Unselects every row, rebinds the check boxes and disables delete. setSelectMode uses it
         * when select-all is turned off, which also happens when edit mode ends.
         */
        void clearSelection() {
            mSelectedStatus.clear();
            notifyItemRangeChanged(0, getContentCount(), KEY_PAYLOAD_SELECT);

            DownloadEpisodeListActivity.this.setDeleteEnabled(false);
        }

        /**
         * Keeps the given list itself as items, then calls setLoadState(0) on LoadMoreAdapter.
         */
        public void setItems(ArrayList<Object> l) {
            items = l;
            setLoadState(0);
        }

        public Object getItem(int position) {
            // The position must be a content row. Footer positions of LoadMoreAdapter have no
            // entry in items.
            return items.get(position);
        }

        /**
         * Removes a deleted row. Matching is by id, not by reference, because the object arrives
         * as a parcelable broadcast extra. The same id is first dropped from the bulk-delete
         * snapshot so that isSelectedListEmpty can track the batch. Each list loses at most its
         * first match, and the row's removal is notified so that only that row is taken out of the
         * list.
         */
        public void removeItem(Object object) {
            if (object instanceof DownloadEpisodeInfo) {
                DownloadEpisodeInfo episode = (DownloadEpisodeInfo) object;
                if (mSelectedEpisodeArr != null && mSelectedEpisodeArr.size() > 0) {
                    for (int i = 0, n = mSelectedEpisodeArr.size(); i < n; i++) {
                        DownloadEpisodeInfo other = (DownloadEpisodeInfo) mSelectedEpisodeArr.get(i);
                        if (other.cartoonId == episode.cartoonId) {
                            // The loop stops right after the removal; indexes and n are stale from
                            // here on.
                            mSelectedEpisodeArr.remove(i);
                            break;
                        }
                    }
                }

                if (items != null && items.size() > 0) {
                    for (int i = 0, n = items.size(); i < n; i++) {
                        DownloadEpisodeInfo other = (DownloadEpisodeInfo) items.get(i);
                        if (other.cartoonId == episode.cartoonId) {
                            items.remove(i);
                            // The same index is removed from items and notified, then the loop
                            // stops, because the cached bound n no longer matches the list size.
                            notifyItemRemoved(i);
                            break;
                        }
                    }
                }
            } else if (object instanceof DownloadBookInfo) {
                DownloadBookInfo book = (DownloadBookInfo) object;
                if (mSelectedEpisodeArr != null && mSelectedEpisodeArr.size() > 0) {
                    for (int i = 0, n = mSelectedEpisodeArr.size(); i < n; i++) {
                        DownloadBookInfo other = (DownloadBookInfo) mSelectedEpisodeArr.get(i);
                        if (other.category == book.category) {
                            mSelectedEpisodeArr.remove(i);
                            break;
                        }
                    }
                }

                if (items != null && items.size() > 0) {
                    for (int i = 0, n = items.size(); i < n; i++) {
                        DownloadBookInfo other = (DownloadBookInfo) items.get(i);
                        if (other.category == book.category) {
                            items.remove(i);
                            notifyItemRemoved(i);
                            break;
                        }
                    }
                }
            } else if (object instanceof DownloadAudioBookInfo) {
                DownloadAudioBookInfo audio = (DownloadAudioBookInfo) object;
                if (mSelectedEpisodeArr != null && mSelectedEpisodeArr.size() > 0) {
                    for (int i = 0, n = mSelectedEpisodeArr.size(); i < n; i++) {
                        DownloadAudioBookInfo other = (DownloadAudioBookInfo) mSelectedEpisodeArr.get(i);
                        if (other.episodeId == audio.episodeId) {
                            mSelectedEpisodeArr.remove(i);
                            break;
                        }
                    }
                }

                if (items != null && items.size() > 0) {
                    for (int i = 0, n = items.size(); i < n; i++) {
                        DownloadAudioBookInfo other = (DownloadAudioBookInfo) items.get(i);
                        if (other.episodeId == audio.episodeId) {
                            items.remove(i);
                            notifyItemRemoved(i);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * True when no bulk delete is waiting: before any bulk delete, after the last of its
         * broadcasts, and during single-row deletes, which never fill the snapshot.
         */
        public boolean isSelectedListEmpty() {
            return mSelectedEpisodeArr == null || mSelectedEpisodeArr.isEmpty();
        }

        /**
         * Rebuilds the snapshot from the current rows in list order, keeping each row whose id
         * maps to true. The same list instance is reused and returned, and removeItem later
         * shrinks it as delete broadcasts arrive.
         */
        public ArrayList<Object> collectSelected() {
            if (mSelectedEpisodeArr == null) {
                mSelectedEpisodeArr = new ArrayList<>();
            } else {
                mSelectedEpisodeArr.clear();
            }

            if (items != null && items.size() > 0) {
                for (Object object : items) {
                    switch (mDownloadType) {
                        case 0:
                            DownloadEpisodeInfo episode = (DownloadEpisodeInfo) object;
                            if (mSelectedStatus.get(episode.cartoonId, false)) {
                                mSelectedEpisodeArr.add(object);
                            }
                            break;

                        case 1:
                            DownloadBookInfo book = (DownloadBookInfo) object;
                            if (mSelectedStatus.get(book.category, false)) {
                                mSelectedEpisodeArr.add(object);
                            }
                            break;

                        case 3:
                            DownloadAudioBookInfo audio = (DownloadAudioBookInfo) object;
                            if (mSelectedStatus.get(audio.episodeId, false)) {
                                mSelectedEpisodeArr.add(object);
                            }
                            break;
                    }
                }
            }

            return mSelectedEpisodeArr;
        }

        /**
         * Returns true at the first current row whose id maps to true. Entries left in the map for
         * removed rows, or set back to false, do not count.
         */
        private boolean checkAnySelected() {
            if (items != null && items.size() > 0) {
                for (Object object : items) {
                    switch (mDownloadType) {
                        case 0:
                            DownloadEpisodeInfo episode = (DownloadEpisodeInfo) object;
                            if (mSelectedStatus.get(episode.cartoonId, false)) {
                                return true;
                            }
                            break;

                        case 1:
                            DownloadBookInfo book = (DownloadBookInfo) object;
                            if (mSelectedStatus.get(book.category, false)) {
                                return true;
                            }
                            break;

                        case 3:
                            DownloadAudioBookInfo audio = (DownloadAudioBookInfo) object;
                            if (mSelectedStatus.get(audio.episodeId, false)) {
                                return true;
                            }
                            break;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Row views are looked up once per holder. sizeText is the rent_type view, which bindStatus
     * uses for the rent label.
     */
    private static class EpisodeViewHolder extends BaseViewHolder {
        CheckBox checkBox;
        SimpleDraweeView coverImage;
        TextView titleText;
        TextView progressText;
        TextView statusText;
        TextView sizeText;

        EpisodeViewHolder(View view, boolean isEditMode) {
            super(view);
            checkBox = view.findViewById(R.id.check_box);
            coverImage = view.findViewById(R.id.cover);
            titleText = view.findViewById(R.id.title);
            progressText = view.findViewById(R.id.progress);
            statusText = view.findViewById(R.id.status);
            sizeText = view.findViewById(R.id.rent_type);

            applyEditMode(isEditMode);
        }

        /**
         * In edit mode the check box takes the place of the status text; exactly one of the two is
         * visible.
         */
        void applyEditMode(boolean isEditMode) {
            if (isEditMode) {
                checkBox.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Message codes handled in onHandlerMessage. Each one shows a toast, and all of them except
     * the one for a started download also close the loading dialog.
     */
    private static final int MSG_DOWNLOAD_TOAST_DOWNLOADING = 1000;

    private static final int MSG_DOWNLOAD_TOAST_START_ALL = 1001;

    private static final int MSG_DOWNLOAD_TOAST_PAUSE_ALL = 1002;

    private static final int MSG_DOWNLOAD_TOAST_PAUSE = 1003;

    /**
     * Log tag for the start-all and pause-all debug lines.
     */
    private static final String TAG = Logger.buildTag("DownloadEpisodeListActi");

    /**
     * Payload tokens for partial rebinds, compared with equals in bindPayloads. This one refreshes
     * progress and status; the next two handle edit-mode changes and check-box selection.
     */
    private static final String KEY_PAYLOAD = "download_progress_update";

    private static final String KEY_PAYLOAD_EDIT_MODE = "download_edit_status_changed";

    private static final String KEY_PAYLOAD_SELECT = "download_selected_status_changed";

    /**
     * Details of the title, found by cartoonId in readIntent. onCreate finishes when it is null,
     * so the later code relies on it being set.
     */
    private DownloadDetailInfo detailInfo;

    /**
     * Parsed from the cartoon_id string extra, -1 when it is missing or not a number. It is also
     * sent with click reports and passed to EpisodeCache.removeCaches.
     */
    private int cartoonId;

    /**
     * 0 for comic episodes, 1 for book chapters, 3 for audio chapters. readIntent sets it from
     * detailInfo.type, and the receiver, listeners, adapter casts and item queries all branch on
     * it.
     */
    private int downloadType;

    private RecyclerView recyclerView;

    private RelativeLayout editBar;

    private DownloadEpisodeAdapter adapter;

    private RelativeLayout actionBar;

    private TextView mPauseAll;

    private TextView mStartAll;

    private TextView mSelectAll;

    /**
     * True while refreshRunnable is posted. scheduleRefresh and stopRefresh use it to keep at most
     * one pending post.
     */
    private boolean refreshScheduled = false;

    /**
     * Enter and exit animations for the edit bar. The exit animation's listener hides the bar with
     * GONE once the animation ends.
     */
    private Animation mShowAnimation;

    private Animation mHideAnimation;

    /**
     * Set by the pause-all button. It is cleared when an update broadcast finds no pausable row,
     * or when the pause-all task finds nothing to pause; either way the all-paused toast follows.
     */
    private boolean pausing = false;

    /**
     * Set by the start-all button. It is cleared, and the all-started toast is shown, in the same
     * two ways as pausing, but for startable rows.
     */
    private boolean starting = false;

    /**
     * Handles broadcasts for the current download type only. The other types' actions are
     * registered too, but they match no branch here. Update broadcasts either complete a pending
     * pause-all or start-all, or schedule a delayed poll. Delete broadcasts remove the row, may
     * close the loading dialog and may finish the activity.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (downloadType == 0) {
                if ("download_update_comic_broadcast".equals(action)) {
                    // Pause-all counts as done once no listed row has a pausable status (1, 5 or
                    // 6). Pause is tested before start, so if both flags are set, the pause
                    // completes first.
                    if (pausing && countDownloadingItems() == 0) {

                        pausing = false;
                        // Any queued toast message for the same request is removed first, so the
                        // toast is not shown twice.
                        handler.removeMessages(MSG_DOWNLOAD_TOAST_PAUSE_ALL);
                        handler.sendEmptyMessage(MSG_DOWNLOAD_TOAST_PAUSE_ALL);

                        // Any delayed poll is cancelled first. stopRefresh also clears the flag,
                        // so the next call posts a rebind at once and the rows show their new
                        // statuses without waiting a second.
                        stopRefresh();
                        scheduleRefresh(false);
                    } else if (starting && countIdleItems() == 0) {

                        starting = false;
                        handler.removeMessages(MSG_DOWNLOAD_TOAST_START_ALL);
                        handler.sendEmptyMessage(MSG_DOWNLOAD_TOAST_START_ALL);

                        stopRefresh();
                        scheduleRefresh(false);
                    } else {
                        // Ordinary progress: rebinds are merged so at most one is pending at a
                        // time, and broadcasts that arrive while one is pending add nothing.
                        scheduleRefresh(true);
                    }
                } else if ("download_delete_comic_broadcast".equals(action)) {
                    // The deleted item arrives as a parcelable extra; removeItem matches it by its
                    // episode id (kept in cartoonId).
                    DownloadEpisodeInfo episode = intent.getParcelableExtra("detail_episode_info");
                    if (adapter != null) {
                        adapter.removeItem(episode);

                        // An empty snapshot means either the last row of a bulk delete or a
                        // single-row delete, so the loading dialog opened for it can close. With
                        // three rows selected, the dialog stays open through the first two delete
                        // broadcasts and closes on the third.
                        if (adapter.isSelectedListEmpty()) {
                            dismissDialog("show_loading");

                            // When no comic download is still active,
                            // DownloadStore.notifyEpisodeRefresh is called with this activity.
                            if (!DownloadStore.hasActiveEpisode()) {
                                DownloadStore.notifyEpisodeRefresh(DownloadEpisodeListActivity.this);
                            }
                        }

                        // If the last row was just removed, the activity finishes after a 400 ms
                        // delay. The finish is skipped if the activity is already finishing by
                        // then.
                        if (adapter.getContentCount() == 0) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        finish();
                                    }
                                }
                            }, 400L);
                        }
                    }
                }
            } else if (downloadType == 1) {
                if ("download_update_book_broadcast".equals(action)) {
                    if (pausing && countDownloadingItems() == 0) {

                        pausing = false;
                        handler.removeMessages(MSG_DOWNLOAD_TOAST_PAUSE_ALL);
                        handler.sendEmptyMessage(MSG_DOWNLOAD_TOAST_PAUSE_ALL);

                        stopRefresh();
                        scheduleRefresh(false);
                    } else if (starting && countIdleItems() == 0) {

                        starting = false;
                        handler.removeMessages(MSG_DOWNLOAD_TOAST_START_ALL);
                        handler.sendEmptyMessage(MSG_DOWNLOAD_TOAST_START_ALL);

                        stopRefresh();
                        scheduleRefresh(false);
                    } else {
                        scheduleRefresh(true);
                    }
                } else if ("download_delete_book_broadcast".equals(action)) {
                    // Book and audio deletes carry the item under detail_chapter_info, not
                    // detail_episode_info.
                    DownloadBookInfo book = intent.getParcelableExtra("detail_chapter_info");
                    if (adapter != null) {
                        adapter.removeItem(book);

                        if (adapter.isSelectedListEmpty()) {
                            dismissDialog("show_loading");

                            if (!DownloadStore.hasActiveBook()) {
                                DownloadStore.notifyBookRefresh(DownloadEpisodeListActivity.this);
                            }
                        }

                        // Unlike the comic branch, an empty book list finishes the activity at
                        // once.
                        if (adapter.getContentCount() == 0) {
                            finish();
                        }
                    }
                }
            } else if (downloadType == 3) {
                if ("download_update_audio_book_broadcast".equals(action)) {
                    if (pausing && countDownloadingItems() == 0) {

                        pausing = false;
                        handler.removeMessages(MSG_DOWNLOAD_TOAST_PAUSE_ALL);
                        handler.sendEmptyMessage(MSG_DOWNLOAD_TOAST_PAUSE_ALL);

                        stopRefresh();
                        scheduleRefresh(false);
                    } else if (starting && countIdleItems() == 0) {

                        starting = false;
                        handler.removeMessages(MSG_DOWNLOAD_TOAST_START_ALL);
                        handler.sendEmptyMessage(MSG_DOWNLOAD_TOAST_START_ALL);

                        stopRefresh();
                        scheduleRefresh(false);
                    } else {
                        scheduleRefresh(true);
                    }
                } else if ("download_delete_audio_book_broadcast".equals(action)) {
                    DownloadAudioBookInfo audio = intent.getParcelableExtra("detail_chapter_info");
                    if (adapter != null) {
                        adapter.removeItem(audio);

                        if (adapter.isSelectedListEmpty()) {
                            dismissDialog("show_loading");

                            if (!DownloadStore.hasActiveAudio()) {
                                DownloadStore.notifyAudioRefresh(DownloadEpisodeListActivity.this);
                            }
                        }

                        // An empty audio list also finishes at once, with no delay.
                        if (adapter.getContentCount() == 0) {
                            finish();
                        }
                    }
                }
            }
        }
    };
    /**
     * Polls the rows' state. It rebinds progress and status for every content row, updates the
     * start-all and pause-all buttons, and posts itself again after a second while DownloadStore
     * reports active downloads of this type. Polling therefore stops by itself once nothing is
     * active, until a broadcast or onStart schedules it again.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                adapter.notifyItemRangeChanged(0, adapter.getContentCount(), KEY_PAYLOAD);

                refreshActionButtons();
            }

            // The flag is cleared before re-arming; otherwise scheduleRefresh would find it set
            // and post nothing.
            stopRefresh();

            if (downloadType == 0 && DownloadStore.hasActiveEpisode()) {

                scheduleRefresh(true);
            } else if (downloadType == 1 && DownloadStore.hasActiveBook()) {

                scheduleRefresh(true);
            } else if (downloadType == 3 && DownloadStore.hasActiveAudio()) {

                scheduleRefresh(true);
            }
        }
    };

    /**
     * Marks a start-all as pending and queues a task that collects the startable rows (status 0, 3
     * or 4) and sends them to DownloadStore in one call. The loading dialog stays open until an
     * update broadcast finds nothing left to start, or closes at once if nothing was startable.
     */
    private View.OnClickListener startAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeated rapid clicks are ignored, so a double tap does not queue two tasks.
            if (ClickThrottle.isRapidClick()) {
                return;
            }

            // The loading dialog cannot be cancelled by the user (see createDialogFragment), so it
            // blocks further actions until a handler message closes it.
            showDialog("show_loading");

            starting = true;

            Logger.debug(TAG, "StartAll: ");

            // Queued under download_task_tag, which onCreate limits to one concurrent task. The
            // task reads the adapter's rows as they are when it runs.
            TaskQueues.executeTagged("download_task_tag", new ManagedTask() {
                @Override
                protected void runTask() {
                    if (adapter != null) {
                        if (downloadType == 0) {
                            Logger.debug(TAG, "StartAll: TYPE_COMIC");

                            ArrayList buf = new ArrayList<>();
                            for (int i = 0; i < adapter.getContentCount(); i++) {
                                DownloadEpisodeInfo episode = (DownloadEpisodeInfo) adapter.getItem(i);
                                if (isStartable(episode.status)) {
                                    buf.add(episode);
                                }
                            }

                            // When no row is startable, nothing is sent: the flag is cleared and
                            // the toast message is posted at once, and that message also closes
                            // the loading dialog.
                            if (buf.size() > 0) {
                                DownloadStore.sendEpisodeListBroadcast13(DownloadEpisodeListActivity.this, buf);
                            } else {
                                starting = false;
                                handler.sendEmptyMessage(MSG_DOWNLOAD_TOAST_START_ALL);
                            }

                            Logger.debug(TAG, "StartAll: start count = " + buf.size());
                        } else if (downloadType == 1) {
                            Logger.debug(TAG, "StartAll: TYPE_BOOK");

                            ArrayList buf = new ArrayList<>();
                            for (int i = 0; i < adapter.getContentCount(); i++) {
                                DownloadBookInfo book = (DownloadBookInfo) adapter.getItem(i);
                                if (isStartable(book.status)) {
                                    buf.add(book);
                                }
                            }

                            if (buf.size() > 0) {
                                DownloadStore.sendBookListBroadcast13(DownloadEpisodeListActivity.this, buf);
                            } else {
                                starting = false;
                                handler.sendEmptyMessage(MSG_DOWNLOAD_TOAST_START_ALL);
                            }

                            Logger.debug(TAG, "StartAll: start count = " + buf.size());
                        } else if (downloadType == 3) {
                            Logger.debug(TAG, "StartAll: TYPE_AUDIO_BOOK");

                            ArrayList buf = new ArrayList<>();
                            for (int i = 0; i < adapter.getContentCount(); i++) {
                                DownloadAudioBookInfo audio = (DownloadAudioBookInfo) adapter.getItem(i);
                                if (isStartable(audio.downloadStatus)) {
                                    buf.add(audio);
                                }
                            }

                            if (buf.size() > 0) {
                                DownloadStore.sendAudioListBroadcast13(DownloadEpisodeListActivity.this, buf);
                            } else {
                                starting = false;
                                handler.sendEmptyMessage(MSG_DOWNLOAD_TOAST_START_ALL);
                            }

                            Logger.debug(TAG, "StartAll: start count = " + buf.size());
                        }
                    }
                }
            });
        }
    };

    /**
     * Mirror of start-all for pausable rows (status 1, 5 or 6). The pausing flag and an update
     * broadcast that finds no pausable row complete it.
     */
    private View.OnClickListener pauseAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickThrottle.isRapidClick()) {
                return;
            }

            showDialog("show_loading");

            pausing = true;

            Logger.debug(TAG, "PauseAll: ");

            TaskQueues.executeTagged("download_task_tag", new ManagedTask() {
                @Override
                protected void runTask() {
                    if (adapter != null) {
                        if (downloadType == 0) {
                            Logger.debug(TAG, "PauseAll: TYPE_COMIC");

                            ArrayList buf = new ArrayList<>();
                            for (int i = 0; i < adapter.getContentCount(); i++) {
                                DownloadEpisodeInfo episode = (DownloadEpisodeInfo) adapter.getItem(i);
                                if (isPausable(episode.status)) {
                                    buf.add(episode);
                                }
                            }

                            // The pausable rows go to DownloadStore in a single call; the receiver
                            // then watches the update broadcasts for completion.
                            if (buf.size() > 0) {
                                DownloadStore.sendEpisodeListAll(DownloadEpisodeListActivity.this, buf);
                            } else {
                                pausing = false;
                                handler.sendEmptyMessage(MSG_DOWNLOAD_TOAST_PAUSE_ALL);
                            }

                            Logger.debug(TAG, "PauseAll: pause count = " + buf.size());
                        } else if (downloadType == 1) {
                            Logger.debug(TAG, "PauseAll: TYPE_BOOK");

                            ArrayList buf = new ArrayList<>();
                            for (int i = 0; i < adapter.getContentCount(); i++) {
                                DownloadBookInfo book = (DownloadBookInfo) adapter.getItem(i);
                                if (isPausable(book.status)) {
                                    buf.add(book);
                                }
                            }

                            if (buf.size() > 0) {
                                DownloadStore.sendBookChapterListAll(DownloadEpisodeListActivity.this, buf);
                            } else {
                                pausing = false;
                                handler.sendEmptyMessage(MSG_DOWNLOAD_TOAST_PAUSE_ALL);
                            }

                            Logger.debug(TAG, "PauseAll: pause count = " + buf.size());
                        } else if (downloadType == 3) {
                            Logger.debug(TAG, "PauseAll: TYPE_AUDIO_BOOK");

                            ArrayList buf = new ArrayList<>();
                            for (int i = 0; i < adapter.getContentCount(); i++) {
                                DownloadAudioBookInfo audio = (DownloadAudioBookInfo) adapter.getItem(i);
                                if (isPausable(audio.downloadStatus)) {
                                    buf.add(audio);
                                }
                            }

                            if (buf.size() > 0) {
                                DownloadStore.sendAudioChapterListAll(DownloadEpisodeListActivity.this, buf);
                            } else {
                                pausing = false;
                                handler.sendEmptyMessage(MSG_DOWNLOAD_TOAST_PAUSE_ALL);
                            }

                            Logger.debug(TAG, "PauseAll: pause count = " + buf.size());
                        }
                    }
                }
            });
        }
    };

    /**
     * Select-all toggle. The view's selected state records which way it currently points, and
     * setSelectMode updates the adapter, the label and the color.
     */
    private View.OnClickListener selectAllOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.isSelected()) {
                v.setSelected(false);
                setSelectMode(false);
            } else {
                v.setSelected(true);
                setSelectMode(true);
            }
        }
    };

    /**
     * Opens only the bulk confirmation dialog; the deletion itself happens in that dialog's
     * confirm handler. setDeleteEnabled keeps this button unclickable while nothing is selected.
     */
    private View.OnClickListener mDeleteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adapter != null) {
                showDialog("delete_multiple_dialog_tag");
            }
        }
    };

    /**
     * Row click outside edit mode. It reports the click with the title id, content type, row index
     * and converted status. A completed row (status 2) opens for reading; any other row gets a
     * start or pause dialog through showDialogForType.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickThrottle.isRapidClick()) {
                return;
            }

            Object tag = v.getTag();
            if (tag instanceof EpisodeViewHolder) {
                EpisodeViewHolder holder = (EpisodeViewHolder) tag;
                // The position is read when the click happens, so rows shifted by earlier deletes
                // still resolve correctly.
                Object object = adapter.getItem(holder.getAdapterPosition());

                if (object instanceof DownloadEpisodeInfo) {
                    DownloadEpisodeInfo episode = (DownloadEpisodeInfo) object;

                    Bundle bundle = new Bundle();
                    bundle.putInt("cartoon_id", cartoonId);
                    bundle.putString("content_type", "comic");
                    bundle.putInt("episode_index", episode.sortIndex);
                    bundle.putInt("status", convertStatus(episode.status));
                    SpmReporter.reportClick("download_list.item.0", bundle);

                    if (episode.status == 2) {
                        // The reader gets a 1-based index: a sortIndex of 0 is passed as 1,
                        // together with the list item's spm.
                        openBookPage(episode.episodeId, episode.sortIndex + 1, SpmReporter.buildMainSpm("download_list.item.0"));
                    } else {
                        // The bundle holds just the one item, which createItemDialog reads back
                        // under download_select_episode.
                        Bundle args = new Bundle(1);
                        args.putParcelable("download_select_episode", episode);

                        showDialogForType(episode.status, args);
                    }
                } else if (object instanceof DownloadBookInfo) {
                    DownloadBookInfo book = (DownloadBookInfo) object;

                    Bundle bundle = new Bundle();
                    bundle.putInt("cartoon_id", cartoonId);
                    bundle.putString("content_type", "fiction");
                    bundle.putInt("episode_index", book.sortOrder);
                    bundle.putInt("status", convertStatus(book.status));
                    SpmReporter.reportClick("download_list.item.0", bundle);

                    if (book.status == 2) {
                        // Completed book chapters open with sortOrder + 1, the same 1-based shift
                        // as comic episodes.
                        openCartoonPage(book.bookId, book.sortOrder + 1, SpmReporter.buildMainSpm("download_list.item.0"));
                    } else {
                        Bundle args = new Bundle(1);
                        args.putParcelable("download_select_episode", book);

                        showDialogForType(book.status, args);
                    }
                } else if (object instanceof DownloadAudioBookInfo) {
                    DownloadAudioBookInfo audio = (DownloadAudioBookInfo) object;

                    Bundle bundle = new Bundle();
                    bundle.putInt("cartoon_id", cartoonId);
                    bundle.putString("content_type", "sound_fiction");
                    bundle.putInt("episode_index", audio.episodeIndex);
                    bundle.putInt("status", convertStatus(audio.downloadStatus));
                    SpmReporter.reportClick("download_list.item.0", bundle);

                    if (audio.downloadStatus == 2) {
                        // Completed audio chapters open through openPageForResult with
                        // episodeIndex + 1.
                        openPageForResult(audio.audioBookId, audio.episodeIndex + 1,
                                SpmReporter.buildMainSpm("download_list.item.0"));
                    } else {
                        Bundle args = new Bundle(1);
                        args.putParcelable("download_select_episode", audio);

                        showDialogForType(audio.downloadStatus, args);
                    }
                }
            }
        }
    };

    /**
     * Pause item of the pause dialog. The clicked view's tag is expected to be the row item given
     * to setItemTag in createItemDialog. It closes the dialog, sends code 3 to DownloadStore for
     * that item, and shows the paused toast without waiting for a broadcast.
     */
    private View.OnClickListener pauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // A null tag, meaning the dialog args held no item, makes the click do nothing.
            if (tag == null) {
                return;
            }

            dismissDialog("pause_dialog_tag");

            if (downloadType == 0) {
                DownloadEpisodeInfo episode = (DownloadEpisodeInfo) tag;
                DownloadStore.sendEpisodeAction(DownloadEpisodeListActivity.this, episode, 3);
            } else if (downloadType == 1) {
                DownloadBookInfo book = (DownloadBookInfo) tag;
                DownloadStore.sendBookChapterBroadcast(DownloadEpisodeListActivity.this, book, 3);
            } else if (downloadType == 3) {
                DownloadAudioBookInfo audio = (DownloadAudioBookInfo) tag;
                DownloadStore.sendAudioChapterBroadcast(
                        DownloadEpisodeListActivity.this, audio, 3);
            }

            handler.sendEmptyMessage(MSG_DOWNLOAD_TOAST_PAUSE);
        }
    };

    /**
     * Start item of the start dialog. Like pauseListener, it reads the item from the tag, closes
     * the dialog and sends code 7 for that item. The started toast goes out at once; no loading
     * dialog is involved.
     */
    private View.OnClickListener startListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }

            dismissDialog("DOWNLOAD_START_DIALOG_TAG");

            if (downloadType == 0) {
                DownloadEpisodeInfo episode = (DownloadEpisodeInfo) tag;
                DownloadStore.sendEpisodeAction(DownloadEpisodeListActivity.this, episode, 7);
            } else if (downloadType == 1) {
                DownloadBookInfo book = (DownloadBookInfo) tag;
                DownloadStore.sendBookChapterBroadcast(DownloadEpisodeListActivity.this, book, 7);
            } else if (downloadType == 3) {
                DownloadAudioBookInfo audio = (DownloadAudioBookInfo) tag;
                DownloadStore.sendAudioChapterBroadcast(
                        DownloadEpisodeListActivity.this, audio, 7);
            }

            handler.sendEmptyMessage(MSG_DOWNLOAD_TOAST_DOWNLOADING);
        }
    };

    /**
     * Second item of both row dialogs. It closes whichever row dialog is open, then opens the
     * delete confirmation with the same item in its args.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }

            dismissDialog("finish_dialog_tag");
            dismissDialog("DOWNLOAD_START_DIALOG_TAG");
            dismissDialog("pause_dialog_tag");

            if (downloadType == 0) {
                DownloadEpisodeInfo episode = (DownloadEpisodeInfo) tag;
                Bundle args = new Bundle(1);
                args.putParcelable("download_select_episode", episode);
                showDialogWithArgs("delete_dialog_tag", args);
            } else if (downloadType == 1) {
                DownloadBookInfo book = (DownloadBookInfo) tag;
                Bundle args = new Bundle(1);
                args.putParcelable("download_select_episode", book);
                showDialogWithArgs("delete_dialog_tag", args);
            } else if (downloadType == 3) {
                DownloadAudioBookInfo audio = (DownloadAudioBookInfo) tag;
                Bundle args = new Bundle(1);
                args.putParcelable("download_select_episode", audio);
                showDialogWithArgs("delete_dialog_tag", args);
            }
        }
    };

    /**
     * Confirms a single-row delete. It sends code 4 for the item and shows the loading dialog.
     * Because no bulk snapshot is pending, the matching delete broadcast finds isSelectedListEmpty
     * true and closes the dialog.
     */
    private View.OnClickListener confirmDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }

            dismissDialog("delete_dialog_tag");

            showDialog("show_loading");

            if (downloadType == 0) {
                DownloadEpisodeInfo episode = (DownloadEpisodeInfo) tag;
                DownloadStore.sendEpisodeAction(DownloadEpisodeListActivity.this, episode, 4);
            } else if (downloadType == 1) {
                DownloadBookInfo book = (DownloadBookInfo) tag;
                DownloadStore.sendBookChapterBroadcast(DownloadEpisodeListActivity.this, book, 4);
            } else if (downloadType == 3) {
                DownloadAudioBookInfo audio = (DownloadAudioBookInfo) tag;
                DownloadStore.sendAudioChapterBroadcast(DownloadEpisodeListActivity.this, audio, 4);
            }
        }
    };

    /**
     * Closes the single-row confirmation without deleting anything.
     */
    private View.OnClickListener cancelDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissDialog("delete_dialog_tag");
        }
    };

    /**
     * The loading dialog cannot be cancelled by the user. It closes only through dismissDialog
     * calls made by broadcasts or handler messages.
     */
    @Override
    protected Fragment createDialogFragment(String tag) {
        if ("show_loading".equals(tag)) {
            DialogFragment fragment = new CancelableDialogFragment();
            fragment.setCancelable(false);
            return fragment;
        }

        return super.createDialogFragment(tag);
    }

    /**
     * Builds dialog content by tag, using the item stored in args. Unknown tags are passed to the
     * superclass.
     */
    @Override
    protected View createDialogViewWithArgs(String tag, Bundle args) {
        if ("DOWNLOAD_START_DIALOG_TAG".equals(tag)) {
            return createItemDialog(args, R.string.start_download, com.bravovio.comic.base.res.R.string.delete,
                    startListener, deleteListener);
        } else if ("pause_dialog_tag".equals(tag)) {
            return createItemDialog(args, com.bravovio.comic.base.res.R.string.pause,
                    com.bravovio.comic.base.res.R.string.delete, pauseListener, deleteListener);
        } else if ("delete_dialog_tag".equals(tag)) {
            // The row item is stored as the confirm tag. confirmDeleteListener expects to read it
            // back from the clicked view and does nothing when it is missing.
            DialogMessageConfirmView view = new DialogMessageConfirmView(this);
            if (downloadType == 0) {
                DownloadEpisodeInfo episode = args.getParcelable("download_select_episode");
                if (episode != null) {
                    view.setConfirmTag(episode);
                }
            } else if (downloadType == 1) {
                DownloadBookInfo book = args.getParcelable("download_select_episode");
                if (book != null) {
                    view.setConfirmTag(book);
                }
            } else if (downloadType == 3) {
                DownloadAudioBookInfo audio = args.getParcelable("download_select_episode");
                if (audio != null) {
                    view.setConfirmTag(audio);
                }
            }
            view.setMessage(com.bravovio.comic.base.res.R.string.delete_confirm);
            view.setCancelClickListener(cancelDeleteListener);
            view.setConfirmText(com.bravovio.comic.base.res.R.string.delete);
            view.setConfirmClickListener(confirmDeleteListener);
            return view;
        } else if ("delete_multiple_dialog_tag".equals(tag)) {
            DialogMessageConfirmView view = new DialogMessageConfirmView(this);
            view.setMessage(com.bravovio.comic.base.res.R.string.delete_confirm);
            // Bulk confirm. It clears EpisodeCache for the title, snapshots the selection with
            // collectSelected, and sends the snapshot for deletion. Delete is then disabled, so
            // the button stays inert until a row is toggled again.
            view.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EpisodeCache.removeCaches(cartoonId);
                    switch (downloadType) {
                        case 0:
                            ArrayList collection = adapter.collectSelected();

                            deleteSelectedEpisodes(collection);
                            break;

                        case 1:
                            collection = adapter.collectSelected();

                            deleteSelectedBookChapters(collection);
                            break;

                        case 3:
                            collection = adapter.collectSelected();

                            deleteSelectedAudioChapters(collection);
                            break;
                    }
                    // The selection map itself is not cleared here; rows vanish as their delete
                    // broadcasts arrive.
                    setDeleteEnabled(false);

                    dismissDialog("delete_multiple_dialog_tag");
                }
            });
            view.setCancelViewVisible(true);
            view.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog("delete_multiple_dialog_tag");
                }
            });
            return view;
        }

        return super.createDialogViewWithArgs(tag, args);
    }

    /**
     * Shared by the start and pause dialogs: the title and the item tag come from args, and the
     * two labels and listeners come from the caller. If args hold no item, no title is set and a
     * null tag is stored, which both listeners treat as a no-op.
     */
    private View createItemDialog(Bundle args, int firstText, int secondText, View.OnClickListener onClickListener, View.OnClickListener onClickListener2) {
        DoubleItemView doubleItemView = new DoubleItemView(this);
        Object parcelable;
        if (this.downloadType == 0) {
            parcelable = args.getParcelable("download_select_episode");
            if (parcelable != null) {
                doubleItemView.setTitle(((DownloadEpisodeInfo) parcelable).title);
            }
            doubleItemView.setItemTag(parcelable);
        } else if (this.downloadType == 1) {
            parcelable = args.getParcelable("download_select_episode");
            if (parcelable != null) {
                doubleItemView.setTitle(((DownloadBookInfo) parcelable).title);
            }
            doubleItemView.setItemTag(parcelable);
        } else if (this.downloadType == 3) {
            parcelable = args.getParcelable("download_select_episode");
            if (parcelable != null) {
                doubleItemView.setTitle(((DownloadAudioBookInfo) parcelable).title);
            }
            doubleItemView.setItemTag(parcelable);
        }
        doubleItemView.setFirstItemText(firstText);
        doubleItemView.setSecondItemText(secondText);
        doubleItemView.setFirstItemListener(onClickListener);
        doubleItemView.setSecondItemListener(onClickListener2);
        return doubleItemView;
    }

    // 设置删除按钮的状态
    public void setDeleteEnabled(boolean isEnabled) {
        // Besides the enabled flag, clickability is set so a disabled button takes no clicks, and
        // the color switches between the delete_enabled and delete_disabled colors.
        mDelete.setEnabled(isEnabled);
        mDelete.setClickable(isEnabled);
        if (isEnabled) {
            mDelete.setTextColor(getResources().getColor(R.color.delete_enabled));
        } else {
            mDelete.setTextColor(getResources().getColor(R.color.delete_disabled));
        }
    }

    // "start all" is enabled when some item can be started, "pause all" when some item can be paused
    private void refreshActionButtons() {
        if (adapter == null) {
            return;
        }
        // Example: for statuses 2, 1, 4 the second row sets hasPausable, the third sets
        // hasStartable, and the loop ends there. If every row is at 2, both buttons become
        // unclickable and unselected.
        boolean hasPausable = false;
        int status = -1;
        boolean hasStartable = false;
        for (int i = 0; i < adapter.getContentCount(); i++) {
            if (downloadType == 0) {
                status = ((DownloadEpisodeInfo) adapter.getItem(i)).status;
            } else if (downloadType == 1) {
                status = ((DownloadBookInfo) adapter.getItem(i)).status;
            } else if (downloadType == 3) {
                status = ((DownloadAudioBookInfo) adapter.getItem(i)).downloadStatus;
            }
            if (!hasStartable && (status == 0 || status == 3 || status == 4)) {
                hasStartable = true;
            }
            if (!hasPausable && (status == 1 || status == 5 || status == 6)) {
                hasPausable = true;
            }
            if (hasStartable && hasPausable) {
                break;
            }
        }
        // The selected state gives each button its look, and clickability stops an inactive one
        // from taking clicks.
        mStartAll.setClickable(hasStartable);
        mStartAll.setSelected(hasStartable);
        mPauseAll.setClickable(hasPausable);
        mPauseAll.setSelected(hasPausable);
    }

    /**
     * Statuses 1, 5 and 6. Pause-all, countDownloadingItems and the pause-all check in
     * refreshActionButtons all use this same set.
     */
    private boolean isPausable(int status) {
        return status == 5
                || status == 6
                || status == 1;
    }

    /**
     * Statuses 0, 3 and 4. Start-all, countIdleItems and the start-all check in
     * refreshActionButtons all use this same set.
     */
    private boolean isStartable(int status) {
        return status == 4
                || status == 3
                || status == 0;
    }

    private void deleteSelectedAudioChapters(ArrayList chapters) {
        // An empty or null selection sends nothing and shows no loading dialog. Otherwise the
        // dialog stays open until the delete broadcasts have emptied the snapshot.
        if (chapters != null && chapters.size() > 0) {
            showDialog("show_loading");
            DownloadStore.sendAudioChapterList(this, chapters);
        }
    }

    private void deleteSelectedBookChapters(ArrayList chapters) {
        if (chapters != null && chapters.size() > 0) {
            showDialog("show_loading");
            DownloadStore.sendBookChapterList(this, chapters);
        }
    }

    private void deleteSelectedEpisodes(ArrayList episodes) {
        if (episodes != null && episodes.size() > 0) {
            showDialog("show_loading");
            DownloadStore.sendEpisodeList(this, episodes);
        }
    }

    /**
     * Counts the listed rows that are still pausable. The receiver treats a pending pause-all as
     * done when this count reaches 0.
     */
    private int countDownloadingItems() {
        int downloading = 0;
        if (downloadType == 0) {
            for (int i = 0; i < adapter.getContentCount(); i++) {
                DownloadEpisodeInfo episode =
                        (DownloadEpisodeInfo) adapter.getItem(i);
                if (isPausable(episode.status)) {
                    downloading++;
                }
            }
        } else if (downloadType == 1) {
            for (int i = 0; i < adapter.getContentCount(); i++) {
                DownloadBookInfo book =
                        (DownloadBookInfo) adapter.getItem(i);
                if (isPausable(book.status)) {
                    downloading++;
                }
            }
        } else if (downloadType == 3) {
            for (int i = 0; i < adapter.getContentCount(); i++) {
                DownloadAudioBookInfo audio =
                        (DownloadAudioBookInfo) adapter.getItem(i);
                if (isPausable(audio.downloadStatus)) {
                    downloading++;
                }
            }
        }

        return downloading;
    }

    /**
     * Counts the listed rows that are still startable. The receiver treats a pending start-all as
     * done when this count reaches 0.
     */
    private int countIdleItems() {
        int idle = 0;
        if (downloadType == 0) {
            for (int i = 0; i < adapter.getContentCount(); i++) {
                DownloadEpisodeInfo episode =
                        (DownloadEpisodeInfo) adapter.getItem(i);
                if (isStartable(episode.status)) {
                    idle++;
                }
            }
        } else if (downloadType == 1) {
            for (int i = 0; i < adapter.getContentCount(); i++) {
                DownloadBookInfo book =
                        (DownloadBookInfo) adapter.getItem(i);
                if (isStartable(book.status)) {
                    idle++;
                }
            }
        } else if (downloadType == 3) {
            for (int i = 0; i < adapter.getContentCount(); i++) {
                DownloadAudioBookInfo audio =
                        (DownloadAudioBookInfo) adapter.getItem(i);
                if (isStartable(audio.downloadStatus)) {
                    idle++;
                }
            }
        }

        return idle;
    }

    /**
     * Maps an internal status to the value sent in click reports: 0 reports 2; 1, 5 and 6 report
     * 3; 2 reports 4; 4 reports 1; anything else, including 3, reports 0.
     */
    private int convertStatus(int status) {
        switch (status) {
            case 0:
                return 2;

            case 1:
            case 5:
            case 6:
                return 3;

            case 2:
                return 4;

            case 4:
                return 1;

            default:
                return 0;
        }
    }

    /**
     * Returns whether a title was found, and onCreate finishes when it was not. As side effects it
     * sets cartoonId, detailInfo and downloadType.
     */
    private boolean readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                String requestCode = intent.getStringExtra("cartoon_id");
                // The id arrives as a string. A missing extra or a non-numeric value makes
                // Integer.parseInt throw NumberFormatException, which leaves -1.
                cartoonId = Integer.parseInt(requestCode);
            } catch (NumberFormatException e) {
                cartoonId = -1;
            }

            // read detail info
            if (cartoonId != -1) {
                // With -1 no lookup is made, so detailInfo stays null and the activity finishes.
                detailInfo = DownloadStore.findDetailByComicId(cartoonId);
            }

            // parse the detail
            if (detailInfo != null) {
                // Detail type 1 gives downloadType 0, 3 gives 1, and 4 gives 3.
                switch (detailInfo.type) {
                    case 1:
                        downloadType = 0;
                        break;

                    case 3:
                        downloadType = 1;
                        break;

                    case 4:
                        downloadType = 3;
                        break;
                }
            }
        }

        return detailInfo != null;
    }

    /**
     * All six actions are registered whatever the type; onReceive ignores the ones meant for other
     * types.
     */
    private void registerDownloadReceiver() {
        ReceiverUtils.registerReceiver(this, downloadReceiver,
                "download_update_comic_broadcast",
                "download_update_book_broadcast",
                "download_update_audio_book_broadcast",
                "download_delete_comic_broadcast",
                "download_delete_book_broadcast",
                "download_delete_audio_book_broadcast");
    }

    private void unregisterDownloadReceiver() {
        // Called from onStop so that broadcasts stop reaching the activity while it is stopped.
        ReceiverUtils.unregisterReceiver(this, downloadReceiver);
    }

    /**
     * Wires the four bar buttons to their listeners. mDelete must be set here before any adapter
     * call to setDeleteEnabled.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        editBar = (RelativeLayout) findViewById(R.id.edit_layout);
        actionBar = (RelativeLayout) findViewById(R.id.action_layout);

        mPauseAll = (TextView) findViewById(R.id.pause_all);
        mStartAll = (TextView) findViewById(R.id.start_all);
        mSelectAll = (TextView) findViewById(R.id.select_all);
        mDelete = (TextView) findViewById(R.id.delete);

        mPauseAll.setOnClickListener(pauseAllListener);
        mStartAll.setOnClickListener(startAllListener);
        mSelectAll.setOnClickListener(selectAllOnClickListener);
        mDelete.setOnClickListener(mDeleteOnClickListener);
    }

    private void initRecyclerView() {
        // Predictive item animations are turned off for this list's layout manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });

        if (downloadType == 0) {
            adapter = new DownloadEpisodeAdapter(this, downloadType);
        } else if (downloadType == 1) {
            adapter = new DownloadEpisodeAdapter(this, downloadType);
        } else if (downloadType == 3) {
            adapter = new DownloadEpisodeAdapter(this, downloadType);
        }

        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Loads the rows for detailInfo.comicId with the DownloadStore query for the current type and
     * hands them to the adapter.
     */
    private void loadItems() {
        if (downloadType == 0) {
            ArrayList buf = DownloadStore.getSortedEpisodes(detailInfo.comicId);
            if (adapter != null) {
                adapter.setItems(buf);
            }
        } else if (downloadType == 1) {
            ArrayList buf = DownloadStore.getSortedBooks(detailInfo.comicId);
            if (adapter != null) {
                adapter.setItems(buf);
            }
        } else if (downloadType == 3) {
            ArrayList buf = DownloadStore.getAudioBookListByComic(detailInfo.comicId);
            if (adapter != null) {
                adapter.setItems(buf);
            }
        }
    }

    /**
     * Statuses 0 and 4 get the start dialog, and 1 gets the pause dialog. Any other status,
     * including 3, 5 and 6, opens nothing.
     */
    private void showDialogForType(int status, Bundle args) {
        switch (status) {
            case 0:
            case 4:
                showDialogWithArgs("DOWNLOAD_START_DIALOG_TAG", args);
                break;

            case 1:
                showDialogWithArgs("pause_dialog_tag", args);
                break;

            default:
                break;
        }
    }

    private void showToast(int msgId) {
        ToastUtils.showShort(getString(msgId));
    }

    private void showEditBar() {
        // The action bar goes INVISIBLE rather than GONE, so it keeps its layout space while the
        // edit bar animates in over it.
        actionBar.setVisibility(View.INVISIBLE);
        editBar.setVisibility(View.VISIBLE);
        editBar.startAnimation(mShowAnimation);

        if (adapter != null) {
            adapter.setEditMode(true);
        }
    }

    private void hideEditBar() {
        actionBar.setVisibility(View.VISIBLE);
        // The edit bar stays visible until mHideAnimation ends; the listener set in initAnimations
        // then sets it to GONE.
        editBar.startAnimation(mHideAnimation);

        if (adapter != null) {
            adapter.setEditMode(false);
        }
    }

    private void initAnimations() {
        mShowAnimation = AnimationUtils.loadAnimation(this, com.bravovio.comic.base.res.R.anim.enter);
        mHideAnimation = AnimationUtils.loadAnimation(this, com.bravovio.comic.base.res.R.anim.exit);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                editBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Applies the select-all toggle. Clearing or selecting in the adapter also updates the delete
     * button, and the label and color change to match.
     */
    private void setSelectMode(boolean isSelectAll) {
        if (!isSelectAll) {
            adapter.clearSelection();
            mSelectAll.setText(com.bravovio.comic.base.res.R.string.select_all);
            mSelectAll.setTextColor(getResources().getColor(R.color.select_all_normal));
        } else {
            adapter.selectAll();
            mSelectAll.setText(com.bravovio.comic.base.res.R.string.cancel_select_all);
            mSelectAll.setTextColor(getResources().getColor(R.color.select_all_checked));
        }
    }

    /**
     * Posts refreshRunnable unless one is already pending: after 1000 ms for simple updates,
     * immediately otherwise. For example, three update broadcasts within a second produce one
     * rebind, because the second and third find refreshScheduled already true. Synchronized
     * together with stopRefresh, so the flag and the posted callback change together.
     */
    private synchronized void scheduleRefresh(boolean simpleUpdate) {
        if (!refreshScheduled) {
            refreshScheduled = true;
            if (simpleUpdate) {
                handler.postDelayed(refreshRunnable, 1000L);
            } else {
                handler.post(refreshRunnable);
            }
        }
    }

    /**
     * Clears the flag and removes any pending post. Callers that want an immediate rebind call
     * this first, so that scheduleRefresh is not blocked by a delayed post.
     */
    private synchronized void stopRefresh() {
        refreshScheduled = false;
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * The order matters here. readIntent must set detailInfo and downloadType before the views,
     * the adapter and the rows are built. The views must exist before loadItems and
     * refreshActionButtons touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!readIntent()) {
            finish();
            return;
        }

        setTitle2(detailInfo.title);
        setContentView(R.layout.activity_download_episode_list);

        initViews();
        initRecyclerView();
        initAnimations();

        // download_task_tag, used by start-all and pause-all, is capped at one concurrent task.
        TaskQueues.setMaxConcurrent("download_task_tag", 1);

        loadItems();

        // Sets the initial state of the start-all and pause-all buttons; after this,
        // refreshRunnable keeps them current.
        refreshActionButtons();

        // A PageObserver for this page is added to the activity lifecycle.
        PageObserver observer = new PageObserver(this, "17");
        getLifecycle().addObserver(observer);
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_DOWNLOAD_TOAST_DOWNLOADING:
                showToast(R.string.toast_download_started);
                break;

            case MSG_DOWNLOAD_TOAST_PAUSE_ALL:
                dismissDialog("show_loading");
                showToast(R.string.toast_all_paused);
                break;

            case MSG_DOWNLOAD_TOAST_START_ALL:
                dismissDialog("show_loading");
                showToast(R.string.toast_all_started);
                break;

            case MSG_DOWNLOAD_TOAST_PAUSE:
                dismissDialog("show_loading");
                showToast(R.string.toast_download_paused);
                break;

            default:
                break;
        }

        super.onHandlerMessage(msg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_download_episode_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The edit item's checked state records whether edit mode is on. Leaving edit mode also
        // resets the select-all button and clears the selection.
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            // A rapid repeat click is consumed without toggling.
            if (ClickThrottle.isRapidClick()) {
                return true;
            }

            if (item.isChecked()) {
                item.setChecked(false);
                item.setTitle(getResources().getString(com.bravovio.comic.base.res.R.string.edit));
                hideEditBar();

                mSelectAll.setSelected(false);
                setSelectMode(false);
            } else {
                item.setChecked(true);
                item.setTitle(getResources().getString(com.bravovio.comic.base.res.R.string.done));
                showEditBar();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a delayed poll and begins listening for broadcasts; onStop undoes both, so no rebinds
     * run while the activity is stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();

        scheduleRefresh(true);

        registerDownloadReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();

        stopRefresh();

        unregisterDownloadReceiver();
    }

    /**
     * PageSource members: a fixed spm id for the download list, an empty extras bundle, and enable
     * returning true.
     */
    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("download_list.0.0");
    }

    @Override
    public Bundle getExtras() {
        return new Bundle();
    }

    @Override
    public boolean enable() {
        return true;
    }
}
