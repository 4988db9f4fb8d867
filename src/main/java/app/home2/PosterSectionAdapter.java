/*
 * Binds the home screen's poster section, a looping banner pager with a page indicator plus an
 * optional last-read shortcut. Each view holder owns its own BannerAdapter and an auto-scroll
 * Runnable that advances the pager every 3 seconds. That task starts on bind and on attach, and it
 * stops on detach and while the user drags. When a page is selected, the banner's cached color for
 * that real position, if any, is posted on the EventBus through one shared event object. A bind
 * with payloads refreshes only the history shortcut and leaves the pager untouched.
 */
package app.home2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleObserver;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.sysato.comic.apps.BaseDialogActivity;
import com.sysato.comic.home.R;
import com.sysato.comic.layouts.HomeShortCutView;
import com.sysato.comic.models.ComicDetailResult;
import com.rd.PageIndicatorView;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

import access.AccessChecker;
import event.HomeResultPageSelectedColorEvent;
import app.navigate.Navigator;
import com.drakeet.multitype.ItemViewBinder;
import app.comic.util2.Logger;
import app.comic.util2.SpmReporter;

public class PosterSectionAdapter extends ItemViewBinder implements LifecycleObserver {
    private static final String TAG = Logger.getTag(PosterSectionAdapter.class);
    private int categoryId;
    /**
     * One event instance is mutated and re-posted on every page selection, so subscribers receive
     * the same object each time.
     */
    private HomeResultPageSelectedColorEvent eventSender;

    public PosterSectionAdapter(int categoryId, HomeResultPageSelectedColorEvent eventSender) {
        this.categoryId = categoryId;
        this.eventSender = eventSender;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        // Full bind: banners first, then the history shortcut.
        bindPosterSection((PosterSectionViewHolder) holder, (HomePosterData) data);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object data, List payloads) {
        bindPosterSectionWithPayloads((PosterSectionViewHolder) holder, (HomePosterData) data, payloads);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onSectionAttached((PosterSectionViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onSectionDetached((PosterSectionViewHolder) holder);
    }

    public void bindPosterSection(PosterSectionViewHolder holder, HomePosterData data) {
        holder.bindPosters(data.items);
        holder.bindHistory(data.historyItem);
    }

    /**
     * With no payloads, this defers to the base binder's payload-less path. With payloads, only
     * the shortcut is rebound, so the pager position and auto-scroll are left alone.
     */
    public void bindPosterSectionWithPayloads(PosterSectionViewHolder holder, HomePosterData data, List payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, data, payloads);
        } else {
            holder.bindHistory(data.historyItem);
        }
    }

    @Override
    public PosterSectionViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.home2_poster_section, parent, false);
        return new PosterSectionViewHolder(view);
    }

    class PosterSectionViewHolder extends RecyclerView.ViewHolder {
        private HomeShortCutView shortcutView;
        private ViewPager2 posterPager;
        private PageIndicatorView indicatorView;
        /**
         * Each holder gets its own adapter, created with the enclosing section's categoryId.
         */
        private BannerAdapter bannerAdapter;

        private Runnable autoScrollTask = new Runnable() {
            @Override
            public void run() {
                // Advances by one page; with the adapter's huge item count the pager does not
                // reach an end in practice. The task then reschedules itself, so it keeps running
                // until it is cancelled.
                int nextItem = posterPager.getCurrentItem() + 1;
                posterPager.setCurrentItem(nextItem);
                scheduleNext();
            }
        };
        /**
         * Delay in milliseconds between automatic page advances.
         */
        private int autoScrollDelay = 3000;

        /**
         * Does nothing while the pager has no adapter. Cancelling first keeps at most one pending
         * advance per holder, even when bind and attach both schedule.
         */
        private void scheduleNext() {
            if (posterPager.getAdapter() == null) {
                return;
            }
            cancelScheduled();
            itemView.postDelayed(autoScrollTask, autoScrollDelay);
        }

        private void cancelScheduled() {
            if (this.autoScrollTask != null) {
                itemView.removeCallbacks(this.autoScrollTask);
            }
        }

        public PosterSectionViewHolder(View itemView) {
            super(itemView);
            posterPager = itemView.findViewById(R.id.e0);
            shortcutView = itemView.findViewById(R.id.n);
            indicatorView = itemView.findViewById(R.id.F);
            bannerAdapter = new BannerAdapter(categoryId);
            posterPager.setAdapter(bannerAdapter);
            posterPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                private int lastState = -1;

                @Override
                public void onPageSelected(int position) {
                    // The map may not yet hold this position if its image has not arrived; in that
                    // case no color event is posted for the page.
                    HashMap colorMap = bannerAdapter.getColorCache();
                    int realPosition = bannerAdapter.getRealPosition(position);
                    if (colorMap.keySet().contains(realPosition)) {
                        // The cast unboxes the stored Integer color.
                        int color = (int) colorMap.get(realPosition);
                        eventSender.typeId = categoryId;
                        eventSender.color = color;
                        EventBus.getDefault().post(eventSender);
                    }
                    // The indicator uses the real position; for example, page 5002 with 5 items
                    // selects dot 2.
                    indicatorView.setSelection(bannerAdapter.getRealPosition(position));
                }

                // Pauses auto scrolling while the user drags and resumes it afterwards
                @Override
                public void onPageScrollStateChanged(int state) {
                    // lastState changes only on entering a drag and on the first state after it. A
                    // drag followed by settling reschedules once, and the later settling-to-idle
                    // change does nothing.
                    if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                        lastState = state;
                        cancelScheduled();
                    } else if (lastState == ViewPager2.SCROLL_STATE_DRAGGING) {
                        scheduleNext();
                        lastState = state;
                    }
                }
            });
        }

        public void bindPosters(List items) {
            // The indicator count matches the real item count, and the adapter is notified
            // explicitly because setItems does not notify.
            indicatorView.setCount(items.size());
            bannerAdapter.setItems(items);
            bannerAdapter.notifyDataSetChanged();
            // Start far from zero so the pager can also scroll backwards
            if (posterPager.getCurrentItem() == 0) {
                // For example, 5 items start at page 5000, which maps to real item 0 since 5000 %
                // 5 = 0; an empty list stays at 0.
                posterPager.setCurrentItem(items.size() * 1000);
            } else {
                int currentItem = posterPager.getCurrentItem();
                // Snaps back to the start of the current cycle without animation. For example,
                // page 5003 with 5 items becomes 5003 - 3 = 5000. An empty list gives 0 and avoids
                // a modulo by zero.
                int zeroItem = items.isEmpty() ? 0 : currentItem - currentItem % items.size();
                Logger.debug(TAG, "setHomePosterLists: getCurrentItem = " + posterPager.getCurrentItem() +" | zeroItem  = "+zeroItem);
                posterPager.setCurrentItem(zeroItem, false);
            }

            // Restarts auto-scroll; any earlier pending advance is cancelled inside scheduleNext.
            scheduleNext();
        }

        public void bindHistory(ComicDetailResult.ComicDetail comicDetail) {
            if (comicDetail == null) {
                shortcutView.setVisibility(View.GONE);
            } else {
                // Once the icon tap sets the shared flag to true, every later bind hides the
                // shortcut.
                if (!FeatureFlags.enabled) {
                    shortcutView.setVisibility(View.VISIBLE);
                    // The text comes from a string resource filled with the comic's title and last
                    // natural episode.
                    String content = itemView.getContext().getString(R.string.home_last_read, comicDetail.title, comicDetail.lastNaturalEpisode);
                    shortcutView.setHistory(content);
                    // The comic rides on the tag so the click handler reads the one bound most
                    // recently.
                    shortcutView.historyView.setTag(comicDetail);
                    shortcutView.historyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SpmReporter.reportClick("home_recommend.history_cut.0", null);
                            ComicDetailResult.ComicDetail data = (ComicDetailResult.ComicDetail) view.getTag();
                            int episode;
                            if (AccessChecker.isBookItem(data) || AccessChecker.isCartoonItem(data) || AccessChecker.isAudioItem(data)) {
                                episode = data.lastNaturalEpisode;
                            } else {
                                episode = data.lastEpisode;
                            }
                            // Opening by type happens only when the host is a BaseDialogActivity;
                            // openType13 runs in either case.
                            if (itemView.getContext() instanceof BaseDialogActivity) {
                                ((BaseDialogActivity) itemView.getContext()).openByType(itemView.getContext(), data.type, data.id, SpmReporter.buildMainSpm("home_recommend.history_cut.0"));
                            }
                            Navigator.openType13(itemView.getContext(), -2);
                        }
                    });
                    shortcutView.iconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Dismisses the shortcut for this view and, through the flag, for
                            // later binds.
                            FeatureFlags.enabled = true;
                            shortcutView.setVisibility(View.GONE);
                        }
                    });
                    shortcutView.setSelected(true);
                } else {
                    shortcutView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Restarting on attach resumes auto-scroll when a recycled or scrolled-back section returns to
     * the screen.
     */
    public void onSectionAttached(PosterSectionViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        Logger.debug(TAG, "onViewAttachedToWindow: typeId = " + categoryId);
        holder.scheduleNext();
    }

    /**
     * Cancelling on detach stops an off-screen section from posting page advances.
     */
    public void onSectionDetached(PosterSectionViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Logger.debug(TAG, "onViewDetachedFromWindow: typeId = " + categoryId);
        holder.cancelScheduled();
    }
}
