/*
 * Shows a paged list of recommended videos through a data provider built around
 * VideoRecommendViewModel. The provider observes the view model's load state and list; each
 * successful page is appended to the shared videoList and inserted into the adapter, then a
 * load-state code goes to the listener, which maps it back to a LoadState. Refresh clears
 * videoList, shows the loading layout and restarts the view model. Between attach and detach the
 * fragment takes VideoInfoChangedEvent and copies status changes onto matching entries.
 */
package media.ake.showfun.video.recommendList

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bravovio.router.annotation.Router
import com.bravovio.router.annotation.Routers
import lib.report.source.ReportSource
import media.ake.showfun.video.R
import media.ake.showfun.video.list.VideoListFragment
import media.ake.showfun.widget.CommonLayout
import media.ake.showfun.provider.VideoProvider as DataProvider
import media.ake.showfun.provider.ProviderListener as DataProviderListener
import media.ake.showfun.event.VideoInfoChangedEvent
import common.lib.core.util.DisplayUtil
import media.ake.showfun.model.VideoInfo
import media.ake.showfun.analytics.Analytics
import media.ake.showfun.common.state.LoadState as PageLoadState
import media.ake.showfun.video.state.LoadState
import media.ake.showfun.video.list.VideoPagerAdapter as VideoAdapter
import media.ake.showfun.state.PageState
import shared.base.core.widget.Refreshable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Routers(
    routers = [Router(
        scheme = "showfun",
        host = "app",
        path = "/video/recommend_list"
    )],
    desc = "视频推荐列表页面"
)
class VideoRecommendListFragment : VideoListFragment(), Refreshable, ReportSource {
    /**
     * Created on the first access of _dataProvider, so createProvider, refresh, retry and
     * onDestroy all act on the same provider, and its observers are registered only once.
     */
    private val dataProviderLazy: Lazy<DataProvider> = lazy { getInnerVideoListDataProvider() }
    private val _dataProvider: DataProvider
        get() = dataProviderLazy.value
    /**
     * Backing store read by the provider's getVideoAt and getCount; handleResult fills it, refresh
     * clears it and video-info events edit its entries in place.
     */
    private val videoList = mutableListOf<VideoInfo>()
    private val listener: DataProviderListener = object : DataProviderListener {
        override fun onDataChanged() {
            (adapter.getOriginalAdapter() as? VideoAdapter)?.refreshItems()
            requireView().findViewById<CommonLayout>(R.id.common_layout)
                .setCommonType(PageState.Empty)
        }

        // Maps the provider's load state to the list's loading status
        override fun onStateChanged(state: Int) {
            // Codes from handleResult: -1 becomes type 1, 0 becomes type 3 and 1 (end reached)
            // becomes type 2; any other code is ignored.
            when (state) {
                -1 -> {
                    updateState(LoadState(type = 1))
                }
                0 -> {
                    updateState(LoadState(type = 3))
                }
                1 -> {
                    updateState(LoadState(type = 2))
                }
            }
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            (adapter.getOriginalAdapter() as? VideoAdapter)?.notifyItemRangeInserted(positionStart, itemCount)
        }
    }

    private fun getInnerVideoListDataProvider(): DataProvider {
        val dataFactorProvider =
            object : DataProvider() {
                private val viewModelLazy: Lazy<VideoRecommendViewModel> = lazy {
                    ViewModelProvider(this@VideoRecommendListFragment).get(
                        VideoRecommendViewModel::class.java
                    )
                }

                private val viewModel: VideoRecommendViewModel
                    get() = viewModelLazy.value


                private val statusObserver = Observer { status: Int ->
                    updateState(LoadState(type = status))
                }

                private val listObserver = object : Observer<Pair<PageLoadState, List<VideoInfo>?>> {
                    override fun onChanged(t: Pair<PageLoadState, List<VideoInfo>?>) {
                        handleResult(t)
                    }

                    private fun handleResult(pair: Pair<PageLoadState, List<VideoInfo>?>) {
                        if (pair.first.isSuccess()) {
                            pair?.let { data ->
                                data.second?.let { list ->
                                    val pos = adapter.getOriginalAdapter().getItemCount()
                                    videoList.addAll(list)
                                    notifyItemRangeInserted(pos, list.size)
                                }
                            }
                        }
                        // Runs for every result, not just successes: end yields 1, loading without
                        // error yields 0, and every other state, including a success that is not
                        // the end, yields -1.
                        notifyLoadState(
                            when {
                                pair.first.isEnd() -> 1
                                !pair.first.isError() && pair.first.isLoading() -> 0
                                else -> -1
                            }
                        )
                    }
                }


                override fun getVideoAt(position: Int): VideoInfo? {
                    // Valid indices are 0 to getCount() - 1; with 5 videos, position 5 or -1
                    // returns null instead of throwing.
                    return if (position >= 0 && position <= getCount() - 1) {
                        return videoList[position]
                    } else {
                        null
                    }
                }

                override fun getCount(): Int {
                    return videoList.size
                }

                override fun loadMore() {
                    if (hasMore()) {
                        viewModel.loadNextPage()
                    }
                }

                override fun hasMore(): Boolean {
                    return viewModel.hasMore
                }

                override fun refresh() {
                    // The list is emptied before the notification so the adapter sees zero items;
                    // then the adapter is reset and the loading layout is shown before the view
                    // model reloads.
                    videoList.clear()
                    notifyDataSetChanged()
                    adapter.reset()
                    requireView().findViewById<CommonLayout>(R.id.common_layout)
                        .setCommonType(PageState.Loading)
                    viewModel.refresh()
                }

                override fun canRefresh(): Boolean {
                    return true
                }

                init {
                    // Observers are bound to the fragment's lifecycle, so they deliver only while
                    // it is active and are removed when it is destroyed.
                    viewModel.loadState.observe(this@VideoRecommendListFragment, statusObserver)
                    viewModel.recommendList.observe(this@VideoRecommendListFragment, listObserver)
                }
            }
        dataFactorProvider.setListener(listener)
        return dataFactorProvider
    }

    override fun createProvider(): DataProvider {
        return _dataProvider
    }

    override fun refresh() {
        // canRefresh is always true for this provider; the swipe spinner is switched on before the
        // reload starts.
        if (_dataProvider.canRefresh()) {
            val refreshView = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
            refreshView.isRefreshing = true
            _dataProvider.refresh()
        }
    }

    override fun getSpmId(): String {
        return Analytics.formatSpmId("recommend_list.0.0")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Paired with the unregister in onDetach, so events keep arriving while the fragment is
        // attached even if its view is recreated.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared provider once the fragment is destroyed.
        _dataProvider.destroy()
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoInfoChangedEvent(videoInfoChangedEvent: VideoInfoChangedEvent) {
        // Matches by videoId against every loaded entry and overwrites only status, mutating the
        // shared VideoInfo objects in place; duplicate entries are all updated.
        videoInfoChangedEvent.videoInfos.forEach { updateVideo ->
            videoList.forEach { videoInfo ->
                if (videoInfo.videoId == updateVideo.videoId) {
                    videoInfo.status = updateVideo.status
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The page starts in the loading state; the retry callback refreshes the provider
        // directly, without the swipe spinner that refresh() turns on.
        requireView().findViewById<CommonLayout>(R.id.common_layout)
            .setCommonType(PageState.Loading)
        requireView().findViewById<CommonLayout>(R.id.common_layout)
            .setRetryCallback {
                _dataProvider.refresh()
            }
        // Sets the spinner's start and end offsets, with scaling enabled by the first argument.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
            .setProgressViewOffset(true,
                DisplayUtil.dp(32f),
                DisplayUtil.dpInt(64)
            )
    }


}
