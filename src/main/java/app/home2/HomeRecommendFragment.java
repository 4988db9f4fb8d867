/*
 * Shows one home tab's recommendation feed for a category id and the user's gender. The feed is
 * built from two independent responses: a poster response (banner data plus a menu grid) and a
 * recommend response (a list of sections). Requests start in loadData and results arrive as
 * EventBus events; each half sets its ready flag, and setHomeData builds the mixed item list for
 * the MultiTypeAdapter only once both flags are set, using cached data after request errors. A
 * native ad and the latest reading history are merged into the same list when they arrive, and
 * scrolling fades the toolbar and status bar from transparent to solid while the chosen tab style
 * is reported through the callback given to newInstance.
 */
package app.home2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.ShareTrackerHub;
import app.dormenix.HistoryDb;
import app.comic.util2.Logger;
import app.comic.util2.SpmReporter;
import app.comic.util2.UserStateUtils;
import app.event.GenderChangeEvent;
import app.font.LanguageUtils;
import app.home.HomeAnnouncements;
import app.home.HomeListCache;
import app.home.model.HomeHiddenChangedEvent;
import app.home.model.HomeListResult;
import app.home.model.HomeListScrollChangedEvent;
import app.home.model.HomePosterListResult;
import app.home.model.OrderListResult;
import app.net.calendar.CalendarRequests;
import app.rank.BaseFragment;
import app.settings.UserSettings;
import app.track.PageTracker;
import app.track.TrackCodes;

import tabs.ScrollStateProvider;
import scroll.ScrollToTopable;

import api.RequestCodes;

import com.blankj.utilcode.util.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.sysato.comic.home.R;
import com.sysato.comic.layouts.LoadingView;
import com.sysato.comic.layouts.layoutManager.ScrollSpeedLinearLayoutManger;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.view.TabStyle;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.NativeAdLoader;
import com.bravovio.web.ServiceError;
import com.drakeet.multitype.MultiTypeAdapter;

import event.HomeResultPageSelectedColorEvent;

import extras.PageSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeRecommendFragment extends BaseFragment implements ScrollToTopable, ScrollStateProvider, PageSource {

    /**
     * Category id read from the "type_id" argument; it selects which poster, recommend and color
     * events this instance accepts, and stays 0 when no arguments are set.
     */
    private int typeId;
    private MultiTypeAdapter adapter;
    private RecyclerView recyclerView;
    private View headerBackgroundView;
    private View gradientView;
    private Function1 styleCallback = null;
    /**
     * Vertical scroll offset of the list, refreshed on every scroll and compared with
     * scrollThreshold to choose fade or solid styling.
     */
    private int totalScrollY = 0;

    private HomePosterListResult homePosterData;
    private HomeListResult recommendData;

    /**
     * The same list object is handed to the adapter by setItems, so clearing or adding here
     * changes what the adapter holds before the next notify call.
     */
    private List items = new ArrayList();

    private LoadingView loadingView;
    private LinearLayout emptyView;

    /**
     * Set when a half has answered, whether by success, failure or an error event; resetData
     * clears both before a new load.
     */
    private boolean recommendReady = false;
    private boolean posterReady = false;
    private NativeAdLoader nativeAd;

    private int scrollThreshold;//切换状态栏背景的临界值

    private View toolbarView;
    private View statusBarView;
    /**
     * True between onResume and onPause; scroll styling, ad loading and color events are skipped
     * while it is false.
     */
    private boolean isPageVisible;

    private int gender;
    private ComicDetailResult.ComicDetail latestHistory;

    /**
     * The result is applied on the UI thread because items and adapter are touched there. When the
     * poster block is already in the list, only its historyItem is swapped and that row is rebound
     * with payload 1; otherwise setHomeData rebuilds the list, which passes latestHistory into a
     * new poster block if both halves are ready.
     */
    private HistoryDb.LatestHistoryCallback latestHistoryCallback = new HistoryDb.LatestHistoryCallback() {
        @Override
        public void onResult(ComicDetailResult.ComicDetail history) {
            Activity activity = getActivity();
            // Without an activity there is no UI thread to post to, so the result is dropped.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    latestHistory = history;
                    Logger.debug("HomeRecommendFragment", "run: mLatestHistoryAccessible");
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof HomePosterData) {
                            ((HomePosterData) items.get(i)).historyItem = latestHistory;
                            adapter.notifyItemChanged(i, 1);
                            return;
                        }
                    }
                    setHomeData();
                }
            });
        }
    };

    /**
     * Returns the page to the loading state and requests both halves again; used at first
     * creation, on a gender change and on a tap on the empty view. The flags are cleared before
     * loadData so readiness from the previous load cannot let setHomeData build early.
     */
    private void resetData() {
        items.clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        posterReady = false;
        recommendReady = false;
        loadData();
    }

    private void loadLatestHistory() {
        // History is loaded only while the flag is off and the app language is not the default
        // one.
        if (!FeatureFlags.enabled && !LanguageUtils.helper.isDefaultLanguage()) {
            HistoryDb.loadLatestHistory(getContext(), latestHistoryCallback);
        }
    }

    /**
     * Paints toolbar and status bar at full opacity: blendARGB with ratio 1 returns the second
     * color unchanged, so the transparent 0 has no effect. The toolbar takes the theme's
     * colorPrimaryDark, the status bar a fixed color resource, and the status bar gets dark icons.
     */
    private void applySolidStyle(Activity activity) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, the color resource id is left in typedValue.resourceId,
        // which getColor then reads.
        getActivity().getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimaryDark, typedValue, true);

        toolbarView.setBackground(null);
        toolbarView.setBackgroundColor(ColorUtils.blendARGB(0, ContextCompat.getColor(activity, typedValue.resourceId), 1));
        statusBarView.setBackgroundColor(ColorUtils.blendARGB(0, ContextCompat.getColor(activity, com.bravovio.comic.base.res.R.color.m), 1));

        ImmersionBar.with(activity)
                .fitsSystemWindows(false)
                .statusBarDarkFont(true)
                .init();

        if (styleCallback != null) {
            styleCallback.invoke(TabStyle.STYLE_HOME_DAYUPDATE);
        }
    }

    /**
     * 根据屏幕大小收缩
     */
    private int computeScrollThreshold() {
        // Scales 220 units of a 375-unit-wide design to the shorter screen side, so rotation does
        // not change it; for example a 1080-pixel side gives 1080 * 220 / 375 = 633 after integer
        // division.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        return width * 220 / 375;
    }

    /**
     * Both fetches use the current typeId and gender. When both return data at once, the flags are
     * set here and the list is built immediately; otherwise readiness comes later from the result
     * or error events.
     */
    private void loadData() {
        Logger.debug("HomeRecommendFragment", "getData: ");
        homePosterData = CalendarRequests.fetchHomePoster(getContext(), presenter, typeId, gender);
        recommendData = CalendarRequests.fetchHomeRecommend(getContext(), presenter, typeId, gender);
        if (homePosterData != null && recommendData != null) {
            posterReady = true;
            recommendReady = true;
            setHomeData();
        }
    }

    private void setupList() {
        emptyView.setOnClickListener(view -> {
            resetData();
        });
        adapter = new MultiTypeAdapter();
        // The poster section shares colorEvent, the one instance that
        // onHomeResultPageSelectedColorEvent accepts.
        adapter.register(HomePosterData.class, new PosterSectionAdapter(typeId, colorEvent));
        adapter.register(ItemListHolder.class, new RecommendGridBinder(typeId));
        adapter.register(NativeAdHolder.class, new NativeAdBinder());
        // Section rows get itemClickListener, which requests another page of a category.
        adapter.register(HomeListResult.HomeListData.class, new RecommendSectionAdapter(typeId, itemClickListener));

        recyclerView.setLayoutManager(new ScrollSpeedLinearLayoutManger(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingDecoration(getContext()));
        // Needs the activity, so it is computed here rather than when the field is initialized.
        scrollThreshold = computeScrollThreshold();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Takes the absolute offset from the list rather than summing dy.
                totalScrollY = recyclerView.computeVerticalScrollOffset();
                if (!isPageVisible) {
                    return;
                }
                // Below the threshold the bars fade in proportionally: with a threshold of 633 and
                // an offset of 316, alpha is 316 / 633, about 0.5. Past it the solid style
                // applies.
                if (totalScrollY <= scrollThreshold) {
                    float alpha = (float) totalScrollY / scrollThreshold;
                    applyFadeStyle(getActivity(), alpha);
                } else {
                    applySolidStyle(getActivity());
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Dragging and idle each post one event; SCROLL_STATE_SETTLING posts nothing.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        EventBus.getDefault().post(new HomeListScrollChangedEvent(true));
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 停止滚动
                        EventBus.getDefault().post(new HomeListScrollChangedEvent(false));
                        break;
                }
            }
        });

    }

    /**
     * Ads are loaded only for logged-out users while this page is visible. Any earlier loader is
     * destroyed first so only one is held; when a new ad arrives, onAdReceived rebuilds the list,
     * which inserts the ad after the first recommend section.
     */
    private void loadNativeAd() {
        if (UserStateUtils.isLoggedIn() || getActivity() == null || !isPageVisible) {
            return;
        }
        Logger.debug("HomeRecommendFragment", "loadNativeAds: ");
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        Logger.debug("HomeRecommendFragment", "createAndLoadNativeAd: ");
        nativeAd = new NativeAdLoader(RequestCodes.getAdSlotId(), getActivity(), "首页推荐", 3);
        nativeAd.setListener(new AdListener() {
            @Override
            public void onAdClicked(String clickUrl) {
                Logger.debug("HomeRecommendFragment", "onAdAction: ");

            }

            @Override
            public void onAdShown(int vendor) {
                Logger.debug("HomeRecommendFragment", "onAdShow: ");
                if (getActivity() == null) {
                    return;
                }
                ShareTrackerHub.trackGenericAd(getActivity(), "embedded", AdManager.getVendorKey(vendor), "show");

            }

            @Override
            public void onAdClosed(int vendor) {
                Logger.debug("HomeRecommendFragment", "onAdClick: ");

            }

            @Override
            public void onAdFailed(int errorCode, int vendor) {

                Logger.debug("HomeRecommendFragment", "onReceiveAdFailed: ");
            }

            @Override
            public void onAdStateChanged(int state, boolean isVideo) {
                Logger.debug("HomeRecommendFragment", "onAdDismiss: ");
            }

            @Override
            public void onAdReceived(int vendor) {
                Logger.debug("HomeRecommendFragment", "onReceiveAd: ");
                setHomeData();
            }
        });
        nativeAd.loadAd();

    }

    /**
     * The type id travels in the arguments bundle, while the style callback is set only on this
     * instance.
     */
    public static HomeRecommendFragment newInstance(int typeId, Function1 styleCallback) {
        Bundle args = new Bundle();
        args.putInt("type_id", typeId);
        HomeRecommendFragment fragment = new HomeRecommendFragment();
        fragment.setArguments(args);
        fragment.styleCallback = styleCallback;
        return fragment;
    }

    /**
     * A fraction of 0 gives fully transparent bars and 1 gives the full color resource; light
     * status bar icons are used while fading, and the normal home tab style is reported.
     */
    private void applyFadeStyle(Activity activity, float fraction) {
        toolbarView.setBackground(null);
        toolbarView.setBackgroundColor(ColorUtils.blendARGB(0, ContextCompat.getColor(activity, com.bravovio.comic.base.res.R.color.m), fraction));
        statusBarView.setBackgroundColor(ColorUtils.blendARGB(0, ContextCompat.getColor(activity, com.bravovio.comic.base.res.R.color.m), fraction));

        ImmersionBar.with(activity)
                .statusBarDarkFont(false)
                .init();

        if (styleCallback != null) {
            styleCallback.invoke(TabStyle.STYLE_HOME_NORMAL);
        }
    }


    /**
     * One instance per fragment, handed to the poster section adapter; its identity marks which
     * color events belong to this page.
     */
    private HomeResultPageSelectedColorEvent colorEvent = new HomeResultPageSelectedColorEvent();

    /**
     * Rows are ordered as poster block, menu grid, first recommend section, optional ad, then the
     * remaining sections; for example three sections with an ad ready give six rows: poster, menu,
     * section 0, ad, section 1, section 2.
     */
    private void setHomeData() {
        Logger.debug("HomeRecommendFragment", "setHomeData: ");
        // Nothing is built until both halves have answered. Errors and failed results also set these
        // flags, so the data checked below can still be null.
        if (posterReady && recommendReady) {
            items.clear();
            // If either half ended without data, the empty view replaces the list, and tapping it
            // calls resetData.
            if (homePosterData == null || recommendData == null) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }

            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

            if (homePosterData.data != null && homePosterData.data.length > 0) {
                // This local shadows the field only inside this block, hence this.homePosterData;
                // the menu check below reads the field again.
                HomePosterData homePosterData = new HomePosterData(Arrays.asList(this.homePosterData.data), latestHistory);
                items.add(homePosterData);
            }

            if (homePosterData.menu != null && homePosterData.menu.length > 0) {
                ItemListHolder arr = new ItemListHolder(Arrays.asList(this.homePosterData.menu));
                items.add(arr);
            }

            if (recommendData.data != null && recommendData.data.length > 0) {
                items.add(recommendData.data[0]);
                if (nativeAd != null && nativeAd.isAdReady()) {
                    items.add(new NativeAdHolder(nativeAd));
                }
                // subList(1, length) is empty when there is one section, so a single section has
                // no rows after the ad.
                items.addAll(Arrays.asList(recommendData.data).subList(1, recommendData.data.length));
            }

            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void scrollToTop() {
        // Only the page the user is looking at scrolls, using the layout manager's smooth scroll.
        if (getUserVisibleHint()) {
            if (recyclerView != null) {
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public boolean enable() {
        return true;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getHomePosterResult(HomePosterListResult result) {
        // The half counts as answered once the result is known to be for this type, even when it
        // failed.
        if (result == null) {
            return;
        }

        // Results for other tabs arrive on the same bus, so the "id" parameter must match this
        // page's typeId.
        int id = result.params.getInt("id");
        if (this.typeId != id) {
            return;
        }
        posterReady = true;
        // A failed result leaves homePosterData as it was, so setHomeData uses whatever was held
        // before, or shows the empty view when that is null.
        if (!result.isSuccess()) {
            setHomeData();
            return;
        }
        homePosterData = result;
        // Saved per type id and gender; onRequestErrorEvent reads this cache back.
        HomeListCache.saveHomePoster(getContext(), homePosterData, typeId, gender);
        // The list is built only once the other half has also answered.
        if (recommendReady) {
            Logger.debug("HomeRecommendFragment", "getHomePosterResult: ");
            setHomeData();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getHomeRecommendResult(HomeListResult result) {
        // The half counts as answered once the result is known to be for this type, even when it
        // failed.
        if (result == null) {
            return;
        }

        int id = result.params.getInt("id");
        if (id != typeId) {
            return;
        }
        recommendReady = true;
        if (!result.isSuccess()) {
            setHomeData();
            return;
        }
        recommendData = result;
        // Cached under the same type id and gender keys as the poster half.
        HomeListCache.saveHomeList(getContext(), recommendData, typeId, gender);
        if (posterReady) {
            Logger.debug("HomeRecommendFragment", "getHomeRecommendResult: ");
            setHomeData();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getIndexCategoryChange(OrderListResult order) {
        // A failed reload shows a toast and leaves the section unchanged.
        if (!order.isSuccess()) {
            ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.v0));
            return;
        }
        if (order.data == null) {
            return;
        }
        // The "id" parameter is a category id. Only the first section with that categoryId takes
        // the new list, its page grows by one so the next click asks for the following page, and
        // only its row is rebound with payload 1.
        int id = order.params.getInt("id");
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof HomeListResult.HomeListData) {
                HomeListResult.HomeListData data = (HomeListResult.HomeListData) item;
                if (data.categoryId == id) {
                    data.cartoonData = order.data;
                    data.page++;
                    adapter.notifyItemChanged(i, 1);
                    return;
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupList runs first because resetData and setHomeData use the adapter it creates; the
        // views already exist at this point.
        setupList();
        resetData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachPresenter();
        // Subscribers stay registered from here until onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            typeId = getArguments().getInt("type_id");
        }
        // Gender is read once here and later replaced only by a GenderChangeEvent.
        gender = UserSettings.getUserGender(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.l, container, false);
        headerBackgroundView = view.findViewById(R.id.z);
        HomeAnnouncements.setStatusBarHeight(getActivity(), headerBackgroundView);
        gradientView = view.findViewById(R.id.y);
        toolbarView = view.findViewById(R.id.P);
        HomeAnnouncements.setStatusBarHeight(getActivity(), toolbarView);
        statusBarView = view.findViewById(R.id.T);
        recyclerView = view.findViewById(R.id.H);

        // Default header colors until a poster color arrives: solid black behind the header and a
        // gradient from opaque black to transparent below it.
        headerBackgroundView.setBackground(new ColorDrawable(Color.BLACK));

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ColorUtils.setAlphaComponent(Color.BLACK, 255), ColorUtils.setAlphaComponent(Color.BLACK, 0)});
        gradientView.setBackground(gradientDrawable);

        loadingView = view.findViewById(R.id.m);
        emptyView = view.findViewById(R.id.i);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad loader together with the fragment.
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
        // The feed is reloaded because requests and cache keys depend on gender.
        resetData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug("HomeRecommendFragment", "onHiddenChanged: = " + hidden);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeHiddenChanged(HomeHiddenChangedEvent event) {
        if (!event.isHidden()) {
            // History is reloaded each time the home screen becomes visible again.
            loadLatestHistory();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeResultPageSelectedColorEvent(HomeResultPageSelectedColorEvent event) {
        // Compares references, so only events built on this fragment's own colorEvent are applied,
        // even if another page posts one with the same typeId.
        if (colorEvent != event) {
            return;
        }
        if (!isPageVisible || getActivity() == null || event.typeId != typeId) {
            return;
        }
        // A color of 0 is treated as unset and replaced by black.
        if (event.color == 0) {
            event.color = Color.BLACK;
        }

        headerBackgroundView.setBackground(new ColorDrawable(event.color));

        // Three stops: the full color, the same color at alpha 127 of 255, then transparent 0.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{event.color, ColorUtils.setAlphaComponent(event.color, 127), 0});
        gradientView.setBackground(gradientDrawable);

    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("HomeRecommendFragment", "onPause: mTypeId: " + typeId);
        // Stops scroll styling and ad loading until the next onResume.
        isPageVisible = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestErrorEvent(ServiceError serviceError) {
        if (serviceError == null) {
            return;
        }

        // The request code tells which half failed; that half then counts as answered.
        if (RequestCodes.posterRequestCode == serviceError.code) {
            posterReady = true;
        }

        if (RequestCodes.recommendRequestCode == serviceError.code) {
            recommendReady = true;
        }

        // Errors from other requests only show a toast when their code is errorToastCode and never
        // touch the list.
        if (RequestCodes.posterRequestCode != serviceError.code && RequestCodes.recommendRequestCode != serviceError.code) {
            Integer type = serviceError.code;
            if (RequestCodes.errorToastCode == type) {
                ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.v0));
            }
            return;
        }
        // Both halves are read from the cache for this type and gender, whichever one failed, and
        // setHomeData builds only once the other half has also answered.
        homePosterData = HomeListCache.loadHomePoster(getContext(), typeId, gender);
        recommendData = HomeListCache.loadHomeList(getContext(), typeId, gender);
        Logger.debug("HomeRecommendFragment", "onRequestErrorEvent: ");
        setHomeData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("HomeRecommendFragment", "onResume: mTypeId: " + typeId);
        isPageVisible = true;
        // Bars are restyled from the remembered offset only when the parent fragment exists and is
        // shown.
        if (getParentFragment() != null && !getParentFragment().isHidden()) {
            if (totalScrollY <= scrollThreshold) {
                float alpha = (float) totalScrollY / scrollThreshold;
                applyFadeStyle(getActivity(), alpha);
            } else {
                applySolidStyle(getActivity());
            }
        }
        Logger.debug("HomeRecommendFragment", "onResume: mTotalDy = " + totalScrollY);
        // A new ad is requested unless a ready one is already held; loadNativeAd itself returns
        // early for logged-in users.
        if (nativeAd == null || !nativeAd.isAdReady()) {
            loadNativeAd();
        }
        // Page tracking uses a section code derived from typeId.
        PageTracker.getInstance(getActivity()).trackPage(TrackCodes.getSectionCode(typeId));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the latest history each time the fragment starts.
        loadLatestHistory();
    }

    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("home_recommend.0.0");
    }

    @Override
    public boolean isScrolledPastThreshold() {
        // True exactly when the solid style applies, matching the split in the scroll listener.
        return totalScrollY > scrollThreshold;
    }

    @Override
    public Bundle getExtras() {
        // Describes this page to PageSource callers by category id and gender.
        Bundle bundle = new Bundle();
        bundle.putInt("category_id", typeId);
        bundle.putInt("gender", gender);
        return bundle;
    }

    /**
     * Adds a top gap above every row except adapter position 0, so the first row sits flush with
     * the top of the list.
     */
    private static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int itemSpacing;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // getChildAdapterPosition returns NO_POSITION (-1) for a view being removed, which
            // falls into the zero-offset branch.
            int pos = parent.getChildAdapterPosition(view);
            if (pos > 0) {
                outRect.top = itemSpacing;
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            } else {
                outRect.top = 0;
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            }
        }

        private GridSpacingDecoration(Context context) {
            // getDimension returns pixels as a float; the cast truncates them.
            itemSpacing = (int) context.getResources().getDimension(com.sysato.comic.base.ui.R.dimen.f);
        }

    }

    /**
     * The clicked view's tag must hold the section's HomeListData; its categoryId and current page
     * are sent with the gender, and the reply arrives in getIndexCategoryChange.
     */
    private RecommendSectionAdapter.OnSectionClickListener itemClickListener = view -> {
        HomeListResult.HomeListData data = (HomeListResult.HomeListData) view.getTag();
        CalendarRequests.openCategory(presenter, data.categoryId, data.page, gender);
    };

}
