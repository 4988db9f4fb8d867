/*
 * Supports a paged episode list. loadEpisodes fetches a range from EpisodeCache behind one static
 * loading flag, sorts the result by episode index and hands it to an EpisodesLoadCallback together
 * with the caller's request code. The canLoad checks look at the first and last sorted entries to
 * decide whether earlier or later episodes remain, and computeScrollTarget picks the start of the
 * next request. computeCenteredPosition shifts a scroll target so the wanted item lands near the
 * middle of the visible range. Because every caller shares the loading flag, only one request runs
 * at a time.
 */
package app.comic.util2;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dormenix.EpisodeCache;
import episodes.EpisodeListCallback;
import adapter.EpisodeListAdapter;

import com.sysato.comic.models.ComicDetailEpisodesResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class EpisodeListUtils {
    private static boolean loading = false;

    public static boolean canLoadNext(final ArrayList<ComicDetailEpisodesResult.Episode> list, final int total) {
        // Relies on the list being sorted ascending, as sortEpisodes leaves it. A null or empty
        // list returns false.
        return list != null && list.size() != 0 && list.get(list.size() - 1).index < total;
    }

    public static boolean canLoadPrevious(final ArrayList<ComicDetailEpisodesResult.Episode> list) {
        // Treats index 1 as the first episode, so a first entry above 1 means earlier ones exist.
        return list != null && list.size() != 0 && list.get(0).index > 1;
    }

    public static int computeCenteredPosition(final RecyclerView recyclerView, int position) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // When a LinearLayoutManager is present, the adapter must be an EpisodeListAdapter,
        // because it is cast below.
        if (adapter == null || layoutManager == null || !(layoutManager instanceof LinearLayoutManager)) {
            return position;
        }
        final EpisodeListAdapter episodeListAdapter = (EpisodeListAdapter)adapter;
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
        int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
        if (firstVisible < 0) {
            firstVisible = 0;
        }
        // Before layout no item is visible. In that case the adapter's span count for the current
        // height stands in for the last visible position.
        if (lastVisible <= 0) {
            lastVisible = episodeListAdapter.getSpanCount(recyclerView.getHeight());
        }
        final int lastIndex = episodeListAdapter.getItemCount() - 1;
        // A target above the visible range, or in its upper half, moves up by half the visible
        // span; any other target moves down. With items 10 to 20 visible (half is 5), 12 becomes
        // 7, 18 becomes 23 and 30 becomes 35.
        final int halfVisible = (lastVisible - firstVisible) / 2;
        // Offset by half the visible range so the target ends up near the middle of the screen
        if (firstVisible > position || lastVisible >= position
                && lastVisible - position > position - firstVisible) {
            position -= halfVisible;
        }
        else {
            position += halfVisible;
        }
        // The result is clamped to the adapter's positions, so 35 with 25 items gives 24.
        if (position < 0) {
            position = 0;
        }
        else if (position > lastIndex) {
            position = lastIndex;
        }
        return position;
    }

    /**
     * Mode 0 steps back 100 from current, not below 1, and snaps to the adapter's total when that
     * total is within 50. For example, current 180 with total 100 gives 80, which then snaps to
     * 100. Mode 1 goes 200 below the first loaded episode number without clamping, and mode 2
     * starts just past the last one. Any other mode, or a null adapter, gives 0.
     */
    public static int computeScrollTarget(final int mode, final int current, final EpisodeListAdapter episodeListAdapter) {
        if (episodeListAdapter != null) {
            if (mode == 0) {
                final int start = current - 100;
                int totalEpisodes;
                if ((totalEpisodes = start) < 1) {
                    totalEpisodes = 1;
                }
                final int totalEpisodes2 = episodeListAdapter.getTotalEpisodes();
                if (totalEpisodes2 > 0 && Math.abs(totalEpisodes2 - totalEpisodes) < 50) {
                    totalEpisodes = totalEpisodes2;
                }
                return totalEpisodes;
            }
            if (mode == 1) {
                return episodeListAdapter.getFirstEpisodeNumber() - 200;
            }
            if (mode == 2) {
                return episodeListAdapter.getLastEpisodeNumber() + 1;
            }
        }
        return 0;
    }

    public static boolean isLoading() {
        return EpisodeListUtils.loading;
    }

    /**
     * Returns without any callback when a load is already running, so a dropped request produces
     * neither onSuccess nor onError. Each callback clears the flag before notifying the caller,
     * which lets a callback start the next load at once.
     */
    public static void loadEpisodes(final int requestCode, final int contentId, final int startIndex, final int option, final EpisodesLoadCallback episodesLoadCallback) {
        if (EpisodeListUtils.loading) {
            return;
        }
        EpisodeListUtils.loading = true;
        EpisodeCache.loadRange(contentId, startIndex, option, 200, new EpisodeListCallback() {
            @Override
            public void onEpisodesError(final int code, final int extra) {
                EpisodeListUtils.loading = false;
                if (episodesLoadCallback != null) {
                    episodesLoadCallback.onError(requestCode);
                }
            }

            @Override
            public void onEpisodesLoaded(final int code, final int extra, final ArrayList<ComicDetailEpisodesResult.Episode> list) {
                EpisodeListUtils.loading = false;
                sortEpisodesList(list);
                if (episodesLoadCallback != null) {
                    episodesLoadCallback.onSuccess(requestCode, code, list);
                }
            }
        });
    }

    /**
     * Lets package code set the flag directly; otherwise it is cleared only when EpisodeCache
     * invokes one of the two callbacks.
     */
    static void setLoading(final boolean loading) {
        EpisodeListUtils.loading = loading;
    }

    private static void sortEpisodes(final ArrayList<ComicDetailEpisodesResult.Episode> list) {
        if (list == null) {
            return;
        }
        // Sorts in place, ascending by index, which canLoadNext and canLoadPrevious rely on.
        Collections.sort(list, new Comparator<ComicDetailEpisodesResult.Episode>() {
            @Override
            public int compare(final ComicDetailEpisodesResult.Episode episode, final ComicDetailEpisodesResult.Episode episode2) {
                return episode.index - episode2.index;
            }
        });
    }

    static void sortEpisodesList(final ArrayList<ComicDetailEpisodesResult.Episode> list) {
        sortEpisodes(list);
    }

    /**
     * requestCode is the value given to loadEpisodes, echoed back so one callback can tell
     * requests apart. resultCode is the first argument EpisodeCache passed to onEpisodesLoaded.
     */
    public interface EpisodesLoadCallback
    {
        void onError(int requestCode);

        void onSuccess(int requestCode, int resultCode, ArrayList<ComicDetailEpisodesResult.Episode> episodes);
    }
}
