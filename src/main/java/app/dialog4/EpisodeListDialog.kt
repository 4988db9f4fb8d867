/*
 * Shows a side panel that lists a video's episodes, loaded a page at a time around the one now
 * playing. newInstance stores the video id, episode count and playing index in arguments.
 * onViewCreated wires up the adapter, spacing and scroll listener, then starts the first load.
 * loadPage asks EpisodeListUtils for a page with an action code (0 first load, 1 earlier page, 2
 * later page), and its callback splices the result into the adapter, updates firstLoadedIndex and
 * lastLoadedIndex, and recomputes hasPrevious and hasNext. Scrolling to either end and
 * selectEpisode both feed back into loadPage, while the loading flag stops a second
 * scroll-triggered request from starting before the first answers.
 */
package app.dialog4

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.DensityUtil
import app.comic.util2.EpisodeListUtils
import app.list.status.ListStatusAdapter
import app.list.status.prependErrorMore
import app.list.status.prependLoading
import app.list.status.showErrorMore
import app.list.status.showErrorPlaceholder
import app.list.status.showLoading
import app.list.status.showNoMore
import app.video.episodes.ItemClickBinder
import app.video.episodes.VideoEpisodeBinderItem
import com.sysato.comic.models.ComicDetailEpisodesResult.Episode
import com.sysato.comic.models.ComicDetailKt
import com.sysato.comic.video.R
import video.databinding.VideoListBinding
import kotlin.math.abs

/**
 * 播放时的选集dialog
 *
 */
class EpisodeListDialog : DialogFragment() {
    companion object {
        fun newInstance(detail: ComicDetailKt, videoIndex: Int, clickListener: EpisodeClickListener): EpisodeListDialog {
            val dialog = EpisodeListDialog()
            dialog.arguments = bundleOf(
                VIDEO_ID to detail.id,
                EPISODE_COUNT to detail.episodes_count,
                EPISODE_INDEX to videoIndex
            )
            // The listener is kept in a field rather than in arguments, so it is present only on
            // instances built here.
            dialog.clickListener = clickListener
            return dialog
        }

        private const val VIDEO_ID = "video_id"
        private const val EPISODE_COUNT = "episode_count"
        private const val EPISODE_INDEX = "episode_index"
    }
    /**
     * The binding is set in onCreateView and cleared in onDestroyView; getBinding throws outside
     * that window.
     */
    private var binding: VideoListBinding? = null
    private var videoId: Int = 0
    private var episodeCount: Int = 0 //总集数
    /**
     * hasNext and hasPrevious are recomputed after each success callback from the loaded range and
     * the episode count. They gate scroll-triggered loads and the outer spacing of the end rows.
     */
    private var hasNext = false
    private var hasPrevious = false

    private var currentIndex: Int = 0 //播放的集数
    private var firstLoadedIndex: Int = 0 //第一个已加载的集
    private var lastLoadedIndex: Int = 0 //最后一个已加载的集
    /**
     * This flag remembers which direction failed last: a backward failure sets it false and a
     * forward failure sets it true, so the error-row retry repeats the failed direction.
     */
    private var hasMoreAfter = true
    /**
     * The flag is true from loadPage until either callback runs, and onScrolled starts no load
     * while it is set.
     */
    private var loading = false
    private var clickListener: EpisodeClickListener? = null
    private var lastScrollTarget = -1

    // 加载动作：0 首次加载，1 往前加载，2 往后加载
    private val adapter = ListStatusAdapter(
        errorClick = {
            loadPage(0)
        },
        errorMoreClick = {
            if (hasMoreAfter) {
                loadPage(2)
            } else {
                loadPage(1)
            }
        },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key reads as 0 through getInt.
        setStyle(STYLE_NORMAL, R.style.a)
        arguments?.let {
            videoId = it.getInt(VIDEO_ID)
            episodeCount = it.getInt(EPISODE_COUNT)
            currentIndex = it.getInt(EPISODE_INDEX)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = VideoListBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        // Anchors the window to the end edge at full height and content width over a transparent
        // background, so the list appears as a side panel.
        val window = dialog!!.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.END
        layoutParams?.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = layoutParams
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.register(
            VideoEpisodeBinderItem::class.java, ItemClickBinder {
                // Clicks on the playing episode do nothing. Otherwise the listener decides whether
                // to close, and with no listener set the dialog closes.
                if (!it.playing) {
                    val allowDismiss = clickListener?.onEpisodeClick(it.episode) ?: true
                    if (allowDismiss) {
                        dismissAllowingStateLoss()
                    }
                }
            }
        )

        getBinding().recyclerView.layoutManager = LinearLayoutManager(context)
        getBinding().recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val edgeSpace = DensityUtil.dp(20)
            private val sideSpace = DensityUtil.dp(12)
            private val innerSpace = DensityUtil.dp(8)
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val index = parent.getChildAdapterPosition(view)
                outRect.left = sideSpace
                outRect.right = sideSpace
                // The first row gets the wider 20dp top edge only when nothing earlier can be
                // loaded, and the last row gets the wider bottom edge only when nothing later can.
                // All other rows keep 8dp above and below and 12dp at the sides.
                if (!hasPrevious && index == 0) {
                    outRect.top = edgeSpace
                    outRect.bottom = innerSpace
                } else if (!hasNext && index == adapter.itemCount - 1) {
                    outRect.top = innerSpace
                    outRect.bottom = edgeSpace
                } else {
                    outRect.bottom = innerSpace
                    outRect.top = innerSpace
                }
            }
        })
        getBinding().recyclerView.adapter = adapter
        getBinding().recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Does nothing while EpisodeListUtils reports a load in progress or this dialog's
                // own request is pending. Reaching position 0 loads the earlier page and reaching
                // the last position loads the later one; when both ends are visible, the earlier
                // page wins.
                if (EpisodeListUtils.isLoading()) {
                    return
                }
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager && !loading) {
                    val firstIndex = layoutManager.findFirstVisibleItemPosition()
                    val lastIndex = layoutManager.findLastVisibleItemPosition()
                    if (firstIndex == 0 && hasPrevious) {
                        loadPage(1)
                    } else if (lastIndex == adapter.itemCount - 1 && hasNext) {
                        loadPage(2)
                    }
                }
            }
        })

        loadPage(0)
    }

    /**
     * 获取视频id
     */
    fun getVideoId(): Int {
        return videoId
    }

    /**
     * 外部选择另一个集数播放
     */
    fun selectEpisode(index: Int) {
        // Episode indexes are 1-based, so 0 or anything past episodeCount is ignored.
        if (index < 1 || index > episodeCount) {
            return
        }
        //取消之前选择的播放中状态
        adapter.items.forEachIndexed { position, any ->
            if (any is VideoEpisodeBinderItem && any.episode.index == currentIndex) {
                any.playing = false
                adapter.notifyItemChanged(position, "episode_playing_status_update")
            }
            if (any is VideoEpisodeBinderItem && any.episode.index == index) {
                any.playing = true
                adapter.notifyItemChanged(position, "episode_playing_status_update")
            }
        }
        // currentIndex changes only after the loop, so the pass above found the old playing row by
        // its previous value.
        this.currentIndex = index //更新当前集数
        // Outside the loaded range only one page in that direction is requested; inside it the
        // list just scrolls.
        if (index < firstLoadedIndex) {
            //往前加载一页
            loadPage(1)
        } else if (index > lastLoadedIndex) {
            //往后加载一页
            loadPage(2)
        } else {
            scrollToCurrentEpisode()
        }
    }

    private fun getBinding(): VideoListBinding {
        return binding!!
    }

    private fun mapEpisodes(list: ArrayList<Episode>): List<VideoEpisodeBinderItem> {
        val result = ArrayList<VideoEpisodeBinderItem>(list.size)
        list.forEach {
            // The row matching currentIndex starts out marked as playing.
            result.add(VideoEpisodeBinderItem(it, it.index == currentIndex))
        }
        return result
    }

    private fun loadPage(action: Int) {
        // The callback relies on the status row added here: on success it drops the first item for
        // action 1 and the last item for action 2, so prependLoading and showLoading must leave
        // their rows at those ends.
        loading = true
        when (action) {
            0 -> {
                adapter.showNoMore()
            }

            1 -> {
                adapter.prependLoading()
            }

            2 -> {
                adapter.showLoading()
            }
        }
        //加载页面
        EpisodeListUtils.loadEpisodes(
            action, videoId, episodeCount,
            computeRequestPosition(action), object : EpisodeListUtils.EpisodesLoadCallback {
                // A success callback can still carry a null or empty list, and each action treats
                // that like a failure by showing its error row.
                override fun onSuccess(action: Int, result: Int, list: ArrayList<Episode>?) {
                    loading = false
                    var success = false
                    when (action) {
                        0 -> {
                            if (!list.isNullOrEmpty()) {
                                firstLoadedIndex = list.first().index //第一个已加载的集
                                lastLoadedIndex = list.last().index //最后一个已加载的集
                                val dataSize = adapter.items.size
                                // Action 0 replaces the whole list. Removal is announced for the
                                // old size, the mapped page is inserted from position 0, and then
                                // the view scrolls to the playing episode.
                                adapter.list.clear()
                                adapter.notifyItemRangeRemoved(0, dataSize)
                                adapter.list.addAll(mapEpisodes(list))
                                adapter.notifyItemRangeInserted(0, adapter.items.size)
                                scrollToCurrentEpisode()
                                success = true
                            }

                            if (!success) {
                                //第一页数据列表异常
                                adapter.showErrorPlaceholder()
                            }
                        }

                        1 -> {
                            //移除loading状态
                            adapter.list.removeFirst()
                            adapter.notifyItemRemoved(0)

                            // Earlier episodes are inserted at position 0 and only
                            // firstLoadedIndex moves; lastLoadedIndex keeps its value.
                            if (!list.isNullOrEmpty()) {
                                firstLoadedIndex = list.first().index //第一个已加载的集
                                adapter.list.addAll(0, mapEpisodes(list))
                                adapter.notifyItemRangeInserted(0, list.size)
                                success = true
                            }
                            if (!success) {
                                //前一页加载失败了
                                adapter.prependErrorMore()
                                hasMoreAfter = false
                            }
                        }

                        2 -> {
                            //移除loading状态
                            adapter.list.removeLast()
                            // After removeLast the size equals the removed row's old position; for
                            // example, 31 items with the status row at 30 leave a size of 30.
                            adapter.notifyItemRemoved(adapter.items.size)

                            if (!list.isNullOrEmpty()) {
                                lastLoadedIndex = list.last().index //最后一个已加载的集
                                val originalCount = adapter.items.size
                                adapter.list.addAll(mapEpisodes(list))
                                // originalCount is taken after the status row is gone, so the new
                                // rows start exactly where it was.
                                adapter.notifyItemRangeInserted(originalCount, list.size)
                                success = true
                            }
                            if (!success) {
                                //后一页加载失败了
                                adapter.showErrorMore()
                                hasMoreAfter = true
                            }
                        }
                    }
                    // Example: with 300 episodes and a loaded range of 101 to 200, both flags
                    // become true, and once episode 300 is loaded hasNext turns false. These lines
                    // also run when the page came back empty.
                    hasPrevious = firstLoadedIndex > 1
                    hasNext = lastLoadedIndex < episodeCount
                }

                // onError leaves hasPrevious and hasNext untouched, so they keep the values from
                // the last success.
                override fun onError(action: Int) {
                    loading = false
                    when (action) {
                        0 -> {
                            adapter.showErrorPlaceholder()
                        }

                        1 -> {
                            //前一页加载失败了
                            adapter.prependErrorMore()
                            hasMoreAfter = false
                        }

                        2 -> {
                            //后一页加载失败了
                            adapter.showErrorMore()
                            hasMoreAfter = true
                        }
                    }
                }
            }
        )
    }

    /**
     * 计算让目标项大致居中时需要滚动到的位置
     * @return 需要滚动到的列表index，限制在列表范围内
     */
    private fun computeScrollIndex(targetIndex: Int, firstVisible: Int, lastVisible: Int): Int {
        var result: Int
        val innerListIndex = targetIndex //列表index

        // Example with visible rows 10 to 20 (halfRange 5): target 3 is above the view, so 3 - 5 =
        // -2 clamps to 0. Target 14 sits nearer the top (6 > 4), giving 9. Target 30 is below,
        // giving 35, clamped to itemCount - 1 if the list is shorter. scrollToPosition brings a
        // row only just into view, so aiming half a screen past the target leaves the target near
        // the middle.
        val safeFinal = adapter.itemCount
        val halfRange = (lastVisible - firstVisible) / 2
        result = if (firstVisible > innerListIndex || (lastVisible >= innerListIndex && lastVisible - innerListIndex > innerListIndex - firstVisible)) {
            //目标在可见区域上方或偏上，向前移动半屏
            innerListIndex - halfRange
        } else { //向后
            innerListIndex + halfRange
        }
        //处理上越界和下越界
        if (result < 0) {
            result = 0
        } else if (result >= safeFinal) {
            result = safeFinal - 1
        }
        return result
    }

    /**
     * 加载时需要请求的index
     */
    private fun computeRequestPosition(action: Int): Int {
        return when (action) {
            0 -> {
                // Example: playing episode 250 gives 150, while episode 30 gives -70, which is
                // raised to 1.
                val pos = currentIndex - 100 //从当前集往前100集开始请求
                var result: Int = if (pos >= 1) pos else 1
                if (lastScrollTarget > 0 && abs(lastScrollTarget - result) < 50) {
                    //之前的目标位置离请求位置不远时沿用
                    result = lastScrollTarget
                }
                result
            }

            1 -> {
                // Asks for a start 200 before the first loaded episode; with firstLoadedIndex 301
                // that is 101. The value is passed on without clamping.
                firstLoadedIndex - 200
            }

            2 -> {
                lastLoadedIndex + 1//继续后续
            }

            else -> 0
        }
    }

    /**
     * 滚动查找当前播放集数
     */
    private fun scrollToCurrentEpisode() {
        // Async load callbacks can arrive after onDestroyView, when the binding is gone.
        if (binding == null) {
            return
        }
        //显示正在播放的那一个居中
        adapter.items.forEachIndexed { index, any ->
            if (any is VideoEpisodeBinderItem && any.episode.index == currentIndex) {
                //找到目标的position
                val manager = getBinding().recyclerView.layoutManager
                if (manager is LinearLayoutManager) {
                    // Posted so the visible positions are read after the RecyclerView has laid out
                    // any rows just inserted.
                    getBinding().recyclerView.post {
                        centerItemAt(manager, index)
                    }
                }
                return
            }
        }
    }

    private fun centerItemAt(manager: RecyclerView.LayoutManager, index: Int) {
        val linearLayoutManager = manager as LinearLayoutManager
        val firstVisible = linearLayoutManager.findFirstVisibleItemPosition()
        val lastVisible = linearLayoutManager.findLastVisibleItemPosition()
        // A value of -1 means no rows are laid out yet, so there is nothing to center against.
        if (firstVisible == -1) {
            return
        }
        val scrollToIndex = computeScrollIndex(index, firstVisible, lastVisible)
        binding?.recyclerView?.scrollToPosition(scrollToIndex)
    }

    /**
     * Implemented by the host; its result decides whether the panel closes after a click on an
     * episode that is not playing.
     */
    interface EpisodeClickListener {
        /**
         * 用户单击了某一集，切换。返回true时关闭弹框。
         */
        fun onEpisodeClick(episode: Episode): Boolean
    }
}
