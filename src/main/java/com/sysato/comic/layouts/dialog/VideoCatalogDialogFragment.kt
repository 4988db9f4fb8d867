/*
 * Shows a side-panel dialog that lists a video's episodes and pages them in around the current
 * episode. onCreate reads the video id, episode count and current episode index from the
 * arguments, and onViewCreated sets up the list and starts the initial load. loadEpisodes shows a
 * loading row, works out an anchor index and asks EpisodeRepository for a page. Its callback
 * splices the items into the adapter and updates firstIndex, lastIndex and the hasMore flags,
 * which drive both scroll paging and item spacing. The shared loading flag stops scroll-triggered
 * paging from starting a second request while one is pending.
 */
package com.sysato.comic.layouts.dialog

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.adcolony.sdk.x0_2
import com.sysato.comic.models.ComicDetailEpisodesResult.ComicEpisode
import com.sysato.comic.video.R
import databinding.DialogVideoCatalogBinding
import episodeitem.EpisodeClickCallback
import episodeitem.EpisodeItem
import kotlin.math.abs
import listadapter.EpisodeListAdapter
import listadapter.showAppendFailed
import listadapter.showAppendLoading
import listadapter.showInitFailed
import listadapter.showInitLoading
import listadapter.showPrependFailed
import loadstate.ErrorItem
import loadstate.LoadingItem
import repository.EpisodeRepository
import scroll.ScrollToPositionRunnable

class VideoCatalogDialogFragment : DialogFragment() {

    /**
     * Filled from the "video_id", "episode_count" and "episode_index" arguments in onCreate, and
     * left at zero when there are no arguments.
     */
    private var videoId = 0
    private var episodeCount = 0
    private var episodeIndex = 0

    var listener: OnEpisodeSelectedListener? = null

    private var binding: DialogVideoCatalogBinding? = null

    /**
     * Set when a request starts and cleared in either callback. The scroll listener checks it so
     * it does not fire overlapping page loads.
     */
    private var loading = false
    private var hasMoreAfter = false
    private var hasMoreBefore = false

    /**
     * Episode indices of the first and last loaded items. The before and after requests are
     * anchored on these, and the hasMore flags are derived from them.
     */
    private var firstIndex = 0
    private var lastIndex = 0

    /**
     * The first callback reloads the initial page. The second repeats whichever direction last
     * failed, as recorded in appending.
     */
    private val adapter = EpisodeListAdapter(
        { loadEpisodes(0) },
        {
            if (appending) {
                loadEpisodes(2)
            } else {
                loadEpisodes(1)
            }
        }
    )

    // Direction repeated by the retry item: true = after, false = before
    private var appending = true

    /**
     * Only read when choosing the initial anchor. At -1 it fails the positive check there, so the
     * default anchor is used.
     */
    private var pendingScrollIndex = -1

    // loadType: 0 = initial page, 1 = page before the list, 2 = page after the list
    private fun loadEpisodes(loadType: Int) {
        loading = true

        // Puts a loading row where the new page will go, so the success branch can later drop that
        // row before inserting real items.
        when (loadType) {
            0 -> {
                adapter.showInitLoading()
            }
            1 -> {
                if (adapter.items.isNotEmpty()) {
                    val items = adapter.items
                    // A loading row is only added at the head if one is not already there. An
                    // error row left by an earlier failed prepend is swapped out first.
                    if (items is ArrayList) {
                        val first = items.first()
                        if (first !is LoadingItem) {
                            if (first is ErrorItem) {
                                items.remove(first)
                                adapter.notifyItemRemoved(0)
                            }
                            items.add(0, LoadingItem())
                            adapter.notifyItemInserted(0)
                        }
                    }
                }
            }
            2 -> {
                adapter.showAppendLoading()
            }
        }

        val targetId = videoId
        val totalEpisodes = episodeCount

        // Worked anchors: episodeIndex 250 gives an initial anchor of 150, while episodeIndex 50
        // gives -50, which is replaced by 1. A pending index of 170 against a default of 150
        // differs by 20, which is under 50, so 170 wins. With firstIndex 301 the before request
        // anchors at 101, and with lastIndex 400 the after request anchors at 401.
        val anchor = when (loadType) {
            0 -> {
                val defaultIndex = (episodeIndex - 100).takeIf { it >= 1 } ?: 1
                val pending = pendingScrollIndex
                if (pending > 0 && abs(pending - defaultIndex) < 50) {
                    pending
                } else {
                    defaultIndex
                }
            }
            1 -> firstIndex - 200
            2 -> lastIndex + 1
            else -> 0
        }

        // The repository echoes loadType back in each callback, and the callbacks branch on that
        // value rather than on the argument captured here.
        EpisodeRepository.requestEpisodes(loadType, targetId, totalEpisodes, anchor, object : EpisodeRepository.EpisodeLoadCallback {
            override fun onLoadSuccess(loadType: Int, totalEpisodes: Int, episodes: ArrayList<ComicEpisode>?) {
                loading = false

                var consumed = false

                when (loadType) {
                    0 -> {
                        if (!episodes.isNullOrEmpty()) {
                            consumed = true

                            firstIndex = episodes.first().index
                            lastIndex = episodes.last().index

                            // The old size is captured before clearing, so the removal notice
                            // covers every row that was shown, including any loading or error row.
                            val startIndex = adapter.data.size
                            adapter.data.clear()
                            adapter.notifyItemRangeRemoved(0, startIndex)

                            adapter.data.addAll(makeItems(episodes))
                            adapter.notifyItemRangeInserted(0, adapter.data.size)
                            // Only the initial load jumps to the current episode. Later pages keep
                            // the user's scroll position.
                            scrollToCurrentEpisode()
                        }
                        if (!consumed) {
                            adapter.showInitFailed()
                        }
                    }
                    1 -> {
                        // Drops the head entry, the slot the prepend loading row occupies, before
                        // the new page is inserted in front.
                        adapter.data.removeFirst()
                        adapter.notifyItemRemoved(0)
                        if (!episodes.isNullOrEmpty()) {
                            consumed = true

                            firstIndex = episodes.first().index

                            adapter.data.addAll(0, makeItems(episodes))
                            // makeItems yields exactly one item per episode, so episodes.size
                            // matches the number of inserted rows.
                            adapter.notifyItemRangeInserted(0, episodes.size)
                        }
                        // An empty or null page is treated like a failure. appending=false makes
                        // the retry row repeat the before-load.
                        if (!consumed) {
                            adapter.showPrependFailed()
                            appending = false
                        }
                    }
                    2 -> {
                        // Removes the trailing loading row. Its notice uses the size after
                        // removal, which is that row's former position.
                        adapter.data.removeLast()
                        adapter.notifyItemRemoved(adapter.data.size)
                        if (!episodes.isNullOrEmpty()) {
                            consumed = true

                            lastIndex = episodes.last().index

                            val startIndex = adapter.data.size
                            adapter.data.addAll(makeItems(episodes))
                            adapter.notifyItemRangeInserted(startIndex, episodes.size)
                        }
                        if (!consumed) {
                            adapter.showAppendFailed()
                            appending = true
                        }
                    }
                }

                // Example: with firstIndex 1, lastIndex 400 and 500 episodes, nothing is left
                // before but more remains after. These flags are recomputed after every successful
                // callback, even when the page was empty.
                hasMoreBefore = firstIndex > 1
                hasMoreAfter = lastIndex < episodeCount
            }

            override fun onLoadFailed(loadType: Int) {
                loading = false
                when (loadType) {
                    0 -> adapter.showInitFailed()
                    1 -> {
                        adapter.showPrependFailed()
                        appending = false
                    }
                    2 -> {
                        adapter.showAppendFailed()
                        appending = true
                    }
                }
            }
        })
    }

    /**
     * Wraps each episode for the adapter and marks the one whose index equals the current
     * episodeIndex as selected.
     */
    private fun makeItems(episodes: ArrayList<ComicEpisode>): List<Any> {
        val items = ArrayList<Any>(episodes.size)
        episodes.forEach { e ->
            items.add(EpisodeItem(e, e.index == episodeIndex))
        }
        return items
    }

    /**
     * Finds the first row holding the current episode and posts the scroll. Posting lets the
     * RecyclerView lay out the just-inserted items before the position is applied.
     */
    private fun scrollToCurrentEpisode() {
        adapter.data.forEachIndexed { index, item ->
            if (item is EpisodeItem && item.episode.index == episodeIndex) {
                // After onDestroyView the binding is null, so a late callback does nothing here.
                val list = binding?.videoEpisodeList ?: return
                val layoutManager = list.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    list.post(ScrollToPositionRunnable(layoutManager, this@VideoCatalogDialogFragment, index))
                }
                return
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 0 is DialogFragment.STYLE_NORMAL, with the theme taken from the app's dialog
        // style.
        setStyle(0, R.style.VideoEpisodeDialogStyle)

        arguments?.let {
            videoId = it.getInt("video_id")
            episodeCount = it.getInt("episode_count")
            episodeIndex = it.getInt("episode_index")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_fragment_video_episode, container, false)
        val listId = R.id.video_episode_list
        // The list view is required. Inflation fails with a NullPointerException naming the
        // missing id rather than continuing with a half-built binding.
        val list = ViewBindings.findChildViewById<RecyclerView>(view, listId)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(listId))
        val root = view as ConstraintLayout
        binding = DialogVideoCatalogBinding(root, list)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view references so the fragment does not hold views past their lifetime.
        // The loading callbacks check binding before scrolling.
        binding = null
    }

    override fun onStart() {
        super.onStart()
        // Transparent panel at the end edge, content width, full height
        val window = dialog!!.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val lp = window?.attributes

        lp?.gravity = Gravity.END

        lp?.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.height = WindowManager.LayoutParams.MATCH_PARENT

        window?.attributes = lp
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter.register(
            EpisodeItem::class,
            EpisodeClickCallback { item ->
                if (!item.selected) {
                    listener?.onEpisodeSelected(item.episode)
                    dismissAllowingStateLoss()
                }
            }
        )

        binding!!.videoEpisodeList.layoutManager = LinearLayoutManager(context)
        binding!!.videoEpisodeList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val topGap = x0_2.t(20)
            private val sideGap = x0_2.t(12)
            private val smallGap = x0_2.t(8)

            // Every row gets side padding. The very first row gets a larger top gap only when
            // nothing more exists before it, and the last row gets a larger bottom gap only when
            // nothing more exists after it. All other rows, including head and tail rows while
            // paging is still possible, get small gaps on both sides.
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val index = parent.getChildAdapterPosition(view)
                outRect.left = sideGap
                outRect.right = sideGap
                when {
                    !hasMoreBefore && index == 0 -> {
                        outRect.top = topGap
                        outRect.bottom = smallGap
                    }
                    !hasMoreAfter && index == adapter.itemCount - 1 -> {
                        outRect.top = smallGap
                        outRect.bottom = topGap
                    }
                    else -> {
                        outRect.top = smallGap
                        outRect.bottom = smallGap
                    }
                }
            }
        })
        binding!!.videoEpisodeList.adapter = adapter

        binding!!.videoEpisodeList.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // When this repository flag is set, scrolling never triggers paging.
                    if (EpisodeRepository.CATALOG_AFTER_LOAD_ONLY) return

                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager is LinearLayoutManager && !loading) {
                        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                        // Reaching the top is checked first, so if both ends are visible at once
                        // only the before-page is requested.
                        if (firstVisibleItemPosition == 0 && hasMoreBefore) {
                            loadEpisodes(1)
                        } else if (lastVisibleItemPosition == adapter.itemCount - 1 && hasMoreAfter) {
                            loadEpisodes(2)
                        }
                    }
                }
            }
        )

        // Starts the first page only after the adapter, layout manager and listeners are attached,
        // so the results have somewhere to render.
        loadEpisodes(0)
    }

    /**
     * Implemented by the host and assigned to listener. It receives the episode the user picked,
     * just before the dialog dismisses.
     */
    interface OnEpisodeSelectedListener {
        fun onEpisodeSelected(episode: ComicEpisode)
    }

    companion object
}
