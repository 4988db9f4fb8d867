/*
 * Shows a vertically paged list of videos in a ViewPager2 whose pages and paging come from a
 * VideoProvider, picked by a "provider_hash_key" query parameter in the fragment's action string.
 * The provider reports data and load-state changes through providerListener. These refresh the
 * page adapter and move the footer and the CommonLayout state in updateState. Loading more is
 * started from page scrolling, page selection and the wrapped adapter's load-more callback. Every
 * route goes through loadNextPage, which marks the end once the provider has no more. A global
 * layout listener on the activity's content view puts the pager back on its first visible position
 * after the content height changes.
 */
package media.ake.showfun.video.list

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import lib.log.core.Logger
import media.ake.showfun.analytics.Analytics
import media.ake.showfun.base.BaseFragment
import media.ake.showfun.common.provider.ProviderFactory
import media.ake.showfun.model.VideoInfo
import media.ake.showfun.provider.ProviderListener
import media.ake.showfun.provider.VideoProvider
import media.ake.showfun.video.R
import media.ake.showfun.video.list.provider.SingleVideoProvider
import media.ake.showfun.video.loading.PageWithLoadingAdapter
import media.ake.showfun.video.loading.PageWithLoadingAdapterBuilder
import media.ake.showfun.video.state.LoadState
import media.ake.showfun.video.utils.PagerHelper
import media.ake.showfun.widget.CommonLayout
import media.ake.showfun.state.PageState

open class VideoListFragment : BaseFragment() {
    /**
     * Created on first access, so the action must already be set; newInstance sets it right after
     * construction, before onActivityCreated reads the provider.
     */
    private val provider: VideoProvider? by lazy { createProvider() }

    /**
     * Assigned in onActivityCreated; the provider listener, onHiddenChanged and updateState all
     * assume it is already initialized.
     */
    lateinit var adapter: PageWithLoadingAdapter<FragmentStateAdapter>

    private var contentLayout: FrameLayout? = null

    /**
     * Zero means no height has been recorded yet, so the first layout pass only stores the height.
     */
    private var lastLayoutHeight: Int = 0

    /**
     * Compares each layout pass's content height with the previous one. Example: 1920 to 1200
     * posts the restore, 1200 to 1920 restores at once, and equal heights only store the value.
     */
    private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener =
        ViewTreeObserver.OnGlobalLayoutListener {
            val currentHeight = contentLayout?.height ?: return@OnGlobalLayoutListener
            
            if (lastLayoutHeight != 0) {
                // 布局高度变小
                if (lastLayoutHeight > currentHeight) {
                    // On shrink the restore is posted to the pager's queue rather than run inside
                    // the layout callback.
                    view?.findViewById<ViewPager2>(R.id.video_list_pager)?.post {
                        // 恢复当前播放位置
                        adapter.getFirstVisiblePosition().takeIf { it >= 0 }?.let { position ->
                            requireView().findViewById<ViewPager2>(R.id.video_list_pager).currentItem = position
                        }
                    }
                } else if (lastLayoutHeight < currentHeight) {
                    // 布局高度变大时直接恢复当前播放位置
                    adapter.getFirstVisiblePosition().takeIf { it >= 0 }?.let { position ->
                        requireView().findViewById<ViewPager2>(R.id.video_list_pager).currentItem = position
                    }
                }
            }
            // Stored on every pass, including the first one and passes where nothing changed.
            lastLayoutHeight = currentHeight
        }

    private val providerListener = object : ProviderListener {
        // After each range update the end footer is shown at once if the provider reports no more
        // pages.
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            (adapter.getOriginalAdapter() as? VideoPagerAdapter)?.notifyItemsRangeChanged(positionStart, itemCount)
            if (provider?.hasMore() == false) {
                adapter.loadingFinish(true)
            }
        }

        override fun onDataChanged() {
            (adapter.getOriginalAdapter() as? VideoPagerAdapter)?.refreshItems()
            if (provider?.hasMore() == false) {
                adapter.loadingFinish(true)
            }
        }

        override fun onStateChanged(state: Int) {
            // Only -1, 0 and 1 are mapped to a LoadState; any other state value is ignored.
            when (state) {
                -1 -> updateState(LoadState(type = 1))
                0 -> updateState(LoadState(type = 3))
                1 -> updateState(LoadState(type = 2))
            }
        }
    }

    private fun requestLoadMore() {
        loadNextPage()
    }

    private fun applyAction(action: String) {
        setAction(action)
    }

    /**
     * Chooses the pager adapter by provider type. SingleVideoProvider always serves the video at
     * index 0 and takes the real position from the provider. Other providers serve by position,
     * falling back to an empty VideoInfo, and take the real position from the "episode" argument.
     */
    private fun createAdapter(): FragmentStateAdapter {
        return if (provider is SingleVideoProvider) {
            // A true isUiStable turns off user swiping on the pager; false turns it back on.
            SingleVideoPagerAdapter(
                fragmentManager = childFragmentManager,
                lifecycle = lifecycle,
                setDisablePageListScrollCallback = { isUiStable ->
                    view?.findViewById<ViewPager2>(R.id.video_list_pager)?.isUserInputEnabled = !isUiStable
                },
                getVideoInfo = {
                    (provider as SingleVideoProvider).getVideoAt(0)
                },
                getRealCurrentPosition = {
                    (provider as SingleVideoProvider).getCurrentIndex()
                },
                getListSize = {
                    provider?.getCount() ?: 0
                },
                onVideoReleased = { video ->
                    video?.let { provider?.onVideoReleased(it) }
                },
                onVideoVisible = { video ->
                    video?.let { provider?.onVideoVisible(it) }
                },
                onVideoHidden = { video ->
                    video?.let { provider?.onVideoHidden(it) }
                }
            )
        } else {
            // getRealCurrentPosition parses "episode" as an integer, giving -1 when the argument
            // is missing or not numeric, for example "3a".
            VideoPagerAdapter(
                fragmentManager = childFragmentManager,
                lifecycle = lifecycle,
                setDisablePageListScrollCallback = { isUiStable ->
                    requireView().findViewById<ViewPager2>(R.id.video_list_pager).isUserInputEnabled = !isUiStable
                },
                getVideoInfo = { position ->
                    provider?.getVideoAt(position) ?: VideoInfo()
                },
                getRealCurrentPosition = {
                    arguments?.getString("episode")?.toIntOrNull() ?: -1
                },
                getListSize = {
                    provider?.getCount() ?: 0
                },
                onVideoReleased = { video ->
                    video?.let { provider?.onVideoReleased(it) }
                },
                onVideoVisible = { video ->
                    video?.let { provider?.onVideoVisible(it) }
                },
                onVideoHidden = { video ->
                    video?.let { provider?.onVideoHidden(it) }
                }
            )
        }
    }

    /**
     * A null provider counts as having no more, so the footer is marked finished instead of
     * loading.
     */
    private fun loadNextPage() {
        if (provider?.hasMore() != true) {
            adapter.loadingFinish(true)
            return
        }
        provider?.loadMore()
    }

    /**
     * Finds the current video by reference equality (===), not equals, scanning all positions. It
     * returns 0 when there is no provider or the video is not in the list.
     */
    private fun getCurrentIndex(): Int {
        val provider = this.provider ?: return 0
        val video = provider.getCurrentVideo()
        val size = provider.getCount()
        for (i in 0 until size) {
            if (provider.getVideoAt(i) === video) {
                return i
            }
        }
        return 0
    }

    /**
     * A null action, or an action without the query parameter, passes null to ProviderFactory; any
     * provider returned gets providerListener attached before use.
     */
    open fun createProvider(): VideoProvider? {
        val urlString: String? = getAction()
        val providerHashKey = if (urlString != null) {
            Uri.parse(urlString).getQueryParameter("provider_hash_key")
        } else null
        return ProviderFactory.create(providerHashKey)?.apply { setListener(providerListener) }
    }

    /**
     * Always stops the refresh spinner and shows Success first, then sets the footer. Only when
     * the underlying list is empty does it replace Success with Empty, Loading or Error.
     */
    fun updateState(action: LoadState) {
        view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
        view?.findViewById<CommonLayout>(R.id.common_layout)?.setCommonType(
            PageState.Success)
        if (action.isRefresh) {
            // After a refresh the load-more footer is shown only when items exist: 5 items gives
            // loadingMore(true), 0 items gives loadingMore(false).
            adapter.loadingMore(adapter.getOriginalAdapter().itemCount != 0)
        } else if (action.isLoadingMore) {
            adapter.loadingMore(true)
        } else if (action.isFinished) {
            adapter.loadingFinish(true)
        }
        if (adapter.getOriginalAdapter().itemCount == 0) {
            if (action.isRefresh) {
                view?.findViewById<CommonLayout>(R.id.common_layout)?.setCommonType(
                    PageState.Empty)
            } else if (action.isLoadingMore) {
                view?.findViewById<CommonLayout>(R.id.common_layout)?.setCommonType(
                    PageState.Loading)
            } else if (action.isFinished) {
                view?.findViewById<CommonLayout>(R.id.common_layout)?.setCommonType(
                    PageState.Error)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Wraps the chosen pager adapter with a loading footer and an end footer; load-more
        // requests are dropped once the end is reached.
        adapter = PageWithLoadingAdapterBuilder<FragmentStateAdapter>()
            .setAdapter(createAdapter())
            .setLoadMoreEnabled(true)
            .setEndEnabled(true)
            .setLoadingLayout(R.layout.item_loding_more_binder)
            .setEndLayout(R.layout.item_no_more_binder)
            .setOnLoadMoreListener(object : PageWithLoadingAdapter.OnLoadMoreListener {
                override fun onLoadMore() {
                    if (adapter.isEndReached()) return
                    requestLoadMore()
                }
            })
            .build()

        view?.findViewById<ViewPager2>(R.id.video_list_pager)?.let {
            PagerHelper.setup(it)
        }
        view?.findViewById<ViewPager2>(R.id.video_list_pager)?.offscreenPageLimit = 1
        view?.findViewById<ViewPager2>(R.id.video_list_pager)?.adapter = adapter
        // The callback keeps its own scroll direction and last selected page, used for both
        // preloading and reporting.
        view?.findViewById<ViewPager2>(R.id.video_list_pager)?.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            private val prefix = "video_episode"
            private var lastPosition: Int = 0
            private var lastSelectedPosition: Int = 0
            private var isMovingForward: Boolean = false
            private var userDragged = false

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    userDragged = true
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                if (lastPosition != position) {
                    // Direction comes from the change in position: lastPosition 3 and position 4
                    // gives 3 - 4 = -1, so moving forward.
                    isMovingForward = (lastPosition - position) < 0
                    lastPosition = position
                }
                // Asks for more whenever the next adapter position has view type 1, and may ask on
                // several scroll frames in a row.
                if (adapter.getItemViewType(position + 1) == 1) {
                    requestLoadMore()
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (adapter.isEndReached()) return
                val totalSize = adapter.getOriginalAdapter().itemCount
                if (isMovingForward) {
                    // Preloads when moving forward onto the second-to-last item: with 10 items,
                    // selecting index 8 requests more.
                    val checkSize = totalSize - 2
                    if (position == checkSize) {
                        requestLoadMore()
                    }
                }
                // Only drags started by the user are reported. Programmatic page changes still
                // move lastSelectedPosition, without a report.
                if (userDragged && lastSelectedPosition != position) {
                    // Reports the video id of the page being left, as next_video for a move to a
                    // higher index and previous_video otherwise. Any exception from the report or
                    // the provider lookup is swallowed.
                    try {
                        if (lastSelectedPosition < position) {
                            Analytics.report(
                                prefix + ".next_video" + "." + "0",
                                bundleOf("video_id" to provider?.getVideoAt(lastSelectedPosition)?.videoId),
                            )
                        } else {
                            Analytics.report(
                                prefix + ".previous_video" + "." + "0",
                                bundleOf("video_id" to provider?.getVideoAt(lastSelectedPosition)?.videoId),
                            )
                        }
                    } catch (_: Exception) {
                    }
                    lastSelectedPosition = position
                    userDragged = false
                } else {
                    lastSelectedPosition = position
                }
            }
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setProgressBackgroundColorSchemeColor(
            ResourcesCompat.getColor(
                resources,
                R.color.background_color_dark,
                null
            )
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setColorSchemeColors(
            ResourcesCompat.getColor(
                resources,
                android.R.color.white,
                null
            )
        )
        // Pull-to-refresh is wired up only for refreshable providers, and those are refreshed once
        // right away.
        if (provider?.canRefresh() == true) {
            view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.setOnRefreshListener {
                provider?.refresh()
            }
            provider?.refresh()
        }

        view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.setOnChildScrollUpCallback(object: SwipeRefreshLayout.OnChildScrollUpCallback {
            override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
                // Returning false lets the pull start, so refresh works only on the first page. A
                // null provider skips the first case, because null is not equal to false.
                return when {
                    provider?.canRefresh() == false -> {
                        true
                    }

                    (view?.findViewById<ViewPager2>(R.id.video_list_pager)?.currentItem ?: 0) == 0 -> {
                        false
                    }

                    else -> {
                        true
                    }
                }
            }
        })

        // Jumps without animation to the provider's current video, or to page 0 when it cannot be
        // found.
        view?.findViewById<ViewPager2>(R.id.video_list_pager)?.setCurrentItem(getCurrentIndex(), false)

        // An already exhausted provider shows the end footer before any scrolling happens.
        if (provider != null && provider?.hasMore() == false) {
            adapter.loadingFinish(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_fragment_video_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The provider outlives the view and is destroyed only with the fragment itself.
        provider?.destroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener added in onViewCreated, so it never measures a stale view.
        contentLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Uses FragmentStateAdapter's "f" plus item id tag to find the current page's child
        // fragment and forward the hidden state. This needs the view and adapter to exist.
        val fragment = childFragmentManager.findFragmentByTag("f" + adapter.getOriginalAdapter().getItemId(requireView().findViewById<ViewPager2>(R.id.video_list_pager).currentItem))
        fragment?.onHiddenChanged(hidden)
        Logger.tag("video_episode").log("onHiddenChanged $hidden | $fragment")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Watches the activity's content container rather than this fragment's own view.
        contentLayout = activity?.findViewById(android.R.id.content)
        contentLayout?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
    }

    companion object {
        /**
         * Sets the arguments first, then the action; both are read later, when the provider is
         * created lazily.
         */
        fun newInstance(action: String, arguments: Bundle): Fragment {
            return VideoListFragment()
                .apply {
                    this@apply.arguments = arguments
                }
                .apply {
                    applyAction(action)
                }
        }
    }
}
