/*
 * Shows one day's paged list of calendar entries for one content type, inside a BaseDialogActivity
 * host. onCreate reads the day, content type and tab id from the arguments. onActivityCreated
 * wires the RecyclerView, CalendarAdapter and click listeners, then starts the first refresh and
 * an ad load. Requests go through the presenter attached in onAttach, and results and errors come
 * back as EventBus events on the main thread while the fragment is attached. page, items and
 * gender are shared by refresh, load-more and the result handler, and the native ad is loaded only
 * while the fragment is resumed and the user is not logged in.
 */
package app.home2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.apps.BaseDialogActivity;
import com.sysato.comic.home.R;
import com.sysato.comic.layouts.EmptyLayoutView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.NativeAdLoader;

import java.util.List;

import adapter.CalendarAdapter;

import api.RequestCodes;

import app.analytics.ShareTrackerHub;
import app.comic.util2.Logger;
import app.comic.util2.SpmReporter;
import app.comic.util2.UserStateUtils;
import app.event.GenderChangeEvent;
import app.home.MangaNavigator;
import app.home.model.CalendarListResult;
import app.home.model.HomeListScrollChangedEvent;
import app.net.calendar.CalendarRequest;
import app.rank.BaseFragment;
import app.settings.UserSettings;

import extras.PageSource;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import scroll.ScrollToTopable;

import com.bravovio.web.ServiceError;

import org.greenrobot.eventbus.ThreadMode;

public class UpdateListFragment extends BaseFragment implements ScrollToTopable, PageSource {

    private static final String TAG = Logger.getTag(UpdateListFragment.class);
    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    private static final String DAY_TAG = "DAY_TAG";
    private static final String TYPE_TAG = "TYPE_TAG";
    private static final String TAB_TYPE_ID_TAG = "TAB_TYPE_ID_TAG";


    private RecyclerView mRecyclerView;
    private CalendarAdapter adapter;
    /**
     * Rows gathered across pages; null means nothing is loaded yet, so the next result replaces
     * the list instead of appending to it.
     */
    private List items;
    /**
     * Pages received so far: refreshData resets it to 0 and each result adds one, so after the
     * refresh result it is 1 and the first load-more asks for page 1.
     */
    private int page;
    /**
     * The default of 1 stays only when the fragment has no arguments.
     */
    private int day = 1;
    private EmptyLayoutView mEmptyView;
    private int gender;
    private int contentType;
    private int tabTypeId;

    /**
     * Values travel in the arguments Bundle, which the fragment keeps when it is recreated, and
     * onCreate reads them back.
     */
    public static UpdateListFragment newInstance(int day, int type, int tabTypeId) {
        UpdateListFragment fragment = new UpdateListFragment();
        Bundle args = new Bundle();
        args.putInt(DAY_TAG, day);
        args.putInt(TYPE_TAG, type);
        args.putInt(TAB_TYPE_ID_TAG, tabTypeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the tapped entry by its content type and id, then tracks and reports a picture click;
     * the getActivity check drops clicks that arrive after detach, and the cast needs a
     * BaseDialogActivity host.
     */
    private CalendarAdapter.OnItemClickListener itemClickListener = new CalendarAdapter.OnItemClickListener() {
        @Override
        public void onClick(View v) {
            CalendarListResult.CalendarItem item = (CalendarListResult.CalendarItem) v.getTag();

            if (getActivity() == null) {
                return;
            }

            final BaseDialogActivity activity = (BaseDialogActivity) getActivity();
            activity.openByType(activity, toContentTypeId(contentType), item.id,
                    SpmReporter.buildMainSpm("home_update_list.item.picture"));

            ShareTrackerHub.trackHomeDailyUpdatePicture(getContext(), tabTypeId, day, 1, contentType, item.id);

            // getExtras builds a new Bundle on each call, so adding cartoon_id here never carries
            // into later reports.
            Bundle extras = getExtras();
            extras.putInt("cartoon_id", item.id);
            SpmReporter.reportClick("home_update_list.item.picture", extras);
        }
    };

    /**
     * Passes 1, 2 and 3 through unchanged and maps every other value to -1, including the 0 that
     * contentType holds when no argument set it.
     */
    private int toContentTypeId(int contentType) {
        if (contentType == 1) {
            return 1;
        }
        if (contentType == 2) {
            return 2;
        }
        if (contentType == 3) {
            return 3;
        }
        return -1;
    }

    /**
     * Handles the all button: the url is built from the item id with type fixed at 1, whatever
     * contentType is, and the click is tracked and reported under the all_button key.
     */
    private CalendarAdapter.OnActionClickListener allButtonClickListener
            = new CalendarAdapter.OnActionClickListener() {
        @Override
        public void onClick(View v) {
            CalendarListResult.CalendarItem item = (CalendarListResult.CalendarItem) v.getTag();

            if (getActivity() == null) {
                return;
            }

            final BaseDialogActivity activity =
                    (BaseDialogActivity) getActivity();
            MangaNavigator.openUrlWithSpmid(
                    getContext(),
                    activity.buildUrlByType(item.id, 1, true),
                    SpmReporter.buildMainSpm("home_update_list.item.all_button")
            );

            ShareTrackerHub.trackDailyUpdateComplete(
                    getContext(), tabTypeId, day, 1, contentType, item.id);
            Bundle extras = getExtras();
            extras.putInt("cartoon_id", item.id);

            SpmReporter.reportClick("home_update_list.item.all_button", extras);
        }
    };


    /**
     * Puts the adapter in load state 1 first; a failed LOAD_MORE_REQUEST sets state 3, and the
     * retry listener calls this again with the same page, because page only advances when a result
     * arrives.
     */
    private void requestPage() {
        adapter.setLoadState(1);
        CalendarRequest.requestCalendar(
                contentType,
                day,
                page,
                gender,
                presenter,
                RequestCodes.LOAD_MORE_REQUEST);
    }


    /**
     * True once extent plus offset reaches the range, for example 800 + 1200 >= 2000 at the
     * bottom. A list shorter than the screen also counts, since then offset 0 plus the extent
     * equals the range.
     */
    private boolean hasReachedEnd(RecyclerView recyclerView) {
        return recyclerView != null
                && recyclerView.computeVerticalScrollExtent()
                + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange();
    }

    /*
     * 载入广告
     * */
    private NativeAdLoader nativeAd;
    /**
     * True only between onResume and onPause; loadNativeAd returns early while it is false.
     */
    private boolean visible = false;

    /**
     * Any earlier loader is destroyed before the new one is made, so calls from onResume, retry
     * and setup leave at most one loader held in nativeAd.
     */
    private void loadNativeAd() {
        if (UserStateUtils.isLoggedIn() || getActivity() == null || !visible) {
            return;
        }

        Logger.debug(TAG, "loadNativeAds: ");

        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        Logger.debug(TAG, "createAndLoadNativeAd: ");
        nativeAd = new NativeAdLoader(RequestCodes.getAdSlotId(), getActivity(), "每日更新", 2);
        nativeAd.setListener(new AdListener() {
            @Override
            public void onAdShown(int vendor) {
                Logger.debug(TAG, "onAdShow: ");
                if (getActivity() != null) {
                    ShareTrackerHub.trackGenericAd(getActivity(), "embedded", AdManager.getVendorKey(vendor), "show");
                }
            }

            @Override
            public void onAdReceived(int vendor) {
                Logger.debug(TAG, "onReceiveAd: ");
                // The adapter gets the loader only after an ad arrives; onResume hands over a
                // loader that is already ready in the same way.
                if (adapter != null) {
                    adapter.setAdManager(nativeAd);
                }
            }

            @Override
            public void onAdFailed(int vendor, int reason) {
                Logger.debug(TAG, "onReceiveAdFailed: ");
            }

            @Override
            public void onAdClicked(String adType) {
                Logger.debug(TAG, "onAdAction: ");
            }

            @Override
            public void onAdStateChanged(int vendor, boolean isAvailable) {
                Logger.debug(TAG, "onAdDismiss: ");
            }

            @Override
            public void onAdClosed(int vendor) {
                Logger.debug(TAG, "onAdClick: ");
            }

        });
        nativeAd.loadAd();
    }

    /**
     * Returns if the view is not created yet, for example when a gender change arrives before
     * onCreateView. Otherwise it restarts at page 0, clears items so the result replaces the list,
     * and sets empty type 2 while the request runs.
     */
    private void refreshData() {
        Logger.debug(TAG, "refreshData: ");

        if (mEmptyView == null)
            return;

        page = 0;
        mEmptyView.setEmptyType(2);
        items = null;
        CalendarRequest.requestCalendar(
                contentType, day, 0, gender, presenter, RequestCodes.REFRESH_REQUEST);
    }

    @Override
    public void scrollToTop() {
        // Only the fragment whose user-visible hint is set scrolls, so other instances stay where
        // they are.
        if (getUserVisibleHint() && mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public boolean enable() {
        return true;
    }

    /**
     * Appends one page and tells the adapter whether more exist: with 20 of 45 loaded it passes
     * true, and with 45 of 45 it passes false, which stops onScrolled from requesting more.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getApiCalenderListResult(CalendarListResult result) {
        Log.e(TAG, "getApiCalenderListResult: mDay = " + day + " | mPage = " + page);
        page++;
        mEmptyView.setEmptyType(4);
        // The first result after a refresh adopts result.data as the list itself, and later pages
        // are added to that same list.
        if (items == null) {
            items = result.data;
        } else {
            items.addAll(result.data);
        }
        adapter.setItems(items, items.size() < result.totalCount);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, which found mRecyclerView and mEmptyView; this setup and
        // refreshData both need them set.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The start of a drag and the return to idle are broadcast as HomeListScrollChangedEvent
        // true and false; the settling state posts nothing.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        EventBus.getDefault().post(
                                new HomeListScrollChangedEvent(true));
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        EventBus.getDefault().post(
                                new HomeListScrollChangedEvent(false));
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Asks for the next page when the list is at the bottom and the adapter reports
                // more items.
                if (hasReachedEnd(recyclerView) && adapter.hasMoreItems()) {
                    requestPage();
                }
            }
        });
        adapter = new CalendarAdapter(getContext());
        adapter.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPage();
            }
        });
        mRecyclerView.setAdapter(adapter);
        adapter.setActionClickListener(allButtonClickListener);
        adapter.setItemClickListener(itemClickListener);
        // The empty-view retry reloads from page 0 and tries the ad again.
        mEmptyView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateListFragment.this.refreshData();
                UpdateListFragment.this.loadNativeAd();
            }
        });

        refreshData();
        loadNativeAd();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter and bus registration made here are undone in onDetach, so events arrive
        // whenever the fragment is attached, even if it has no view.
        attachPresenter();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            day = getArguments().getInt(DAY_TAG);
            contentType = getArguments().getInt(TYPE_TAG);
            tabTypeId = getArguments().getInt(TAB_TYPE_ID_TAG);
        }

        // Gender is read once here; after that only a GenderChangeEvent changes it, and that event
        // also triggers a refresh.
        gender = UserSettings.getUserGender(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.j, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.H);
        mEmptyView = (EmptyLayoutView) view.findViewById(R.id.d);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ad loader is released together with the view; when the fragment resumes, nativeAd is
        // null, so a new load starts.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detachPresenter();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGenderChangeEvent(GenderChangeEvent event) {
        gender = event.getGender();
        refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.visible = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestErrorEvent(ServiceError error) {
        // A failed refresh shows empty type 1 and clears the list with no more items to load; a
        // failed load-more keeps the rows and sets load state 3, so the retry listener can call
        // requestPage.
        if (error.code == RequestCodes.REFRESH_REQUEST) {
            mEmptyView.setEmptyType(1);
            items = null;
            adapter.setItems(items, false);
        } else if (error.code == RequestCodes.LOAD_MORE_REQUEST) {
            if (adapter != null) {
                adapter.setLoadState(3);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.visible = true;
        if (mRecyclerView != null) {
            // A loader that is already ready goes to the adapter again; otherwise a new load
            // starts, which passes the visible check because visible was just set.
            if (nativeAd != null && nativeAd.isAdReady()) {
                if (adapter != null) {
                    adapter.setAdManager(nativeAd);
                }
            } else {
                loadNativeAd();
            }
        }
    }

    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("home_update_list.0.0");
    }

    /**
     * Builds a new Bundle on each call with the tab id, content type, day and gender; click
     * handlers add cartoon_id to their own copy.
     */
    @Override
    public Bundle getExtras() {
        Bundle extras = new Bundle();
        extras.putInt("category_id", tabTypeId);
        extras.putInt("content_type", contentType);
        extras.putInt("day", day);
        extras.putInt("gender", gender);
        return extras;
    }
}
