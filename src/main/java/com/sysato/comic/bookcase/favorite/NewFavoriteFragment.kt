package com.sysato.comic.bookcase.favorite

import adapter.EpisodeListAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import appconfig.DiscountConfig
import base.BaseFragment
import bh.s_2
import binder.ComicFavoriteViewBinder
import binder.RecommendViewBinder
import com.adcolony.sdk.x0_2
import com.android.billingclient.api.c0_2
import com.blankj.utilcode.util.ToastUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.account.model.AccountManager
import com.sysato.comic.apps.BaseActivity
import com.sysato.comic.bookcase.R
import com.sysato.comic.bookcase.favorite.model.BookcaseRecommendItem
import com.sysato.comic.bookcase.favorite.model.EmptyPlaceholderItem
import com.sysato.comic.db.favorite.audio.AudioBookFavoriteSource
import com.sysato.comic.db.favorite.book.BookFavoriteSource
import com.sysato.comic.db.favorite.comic.ComicFavoriteSource
import com.sysato.comic.db.favorite.folder.FolderSource
import com.sysato.comic.db.favorite.model.ComicFavoriteItem
import com.sysato.comic.db.favorite.model.FavoriteItem
import com.sysato.comic.db.favorite.model.FolderFavoriteItem
import com.sysato.comic.db.favorite.model.FolderItemContent
import com.sysato.comic.db.video.favorite.VideoFavoriteSource
import com.sysato.comic.dialog.FavoriteFolderPageDialogFragment
import com.sysato.comic.helper.DragViewToFolderHelper
import com.sysato.comic.i18n.AppTypeConfig
import com.sysato.comic.interf.BookCaseFragmentCallback
import com.sysato.comic.logics.FavoriteSyncLogic
import com.bravovio.report.SpmReportManager
import app.auth.AppConfig
import databinding.BookcaseNewFavoriteBinding
import entity.FolderContentEntity
import entity.FolderEntity
import folder.FolderFavoriteViewBinder
import helper.FolderKeyHelper
import helper.LoginDialogHelper
import helper.SpmHelper
import helper.StatHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import prefs.PreferenceUtils
import router.DeepLinkRouter
import scroll.ScrollToTopable
import stat.StatPage
import track.EventTracker
import ui.FavoriteSpanSizeLookup
import ui.LoginResultListener

class NewFavoriteFragment : BaseFragment(), ScrollToTopable, StatPage {
    private var cartoonType = 0
    private var tabPosition = -1
    private var binding: BookcaseNewFavoriteBinding? = null
    private val items = ArrayList<Any>()
    private val pendingItems = ArrayList<Any>()
    private lateinit var bookcaseFragmentCallback: BookCaseFragmentCallback
    private lateinit var viewModel: FavoriteViewModel
    private val adapter = EpisodeListAdapter(eventHub = {}, singleLineHeight = 2)
    private var dragViewToFolderHelper: DragViewToFolderHelper? = null
    private var refreshJob: Job? = null

    override fun enable(): Boolean {
        return false
    }

    override fun getPageName(): String {
        return SpmHelper.buildSpm("bookcase_favorite${
            when (cartoonType) {
                CartoonType.COMIC -> "_comic"
                CartoonType.FICTION -> "_fiction"
                CartoonType.VIDEO_CARTOONTYPE -> "_video"
                CartoonType.AUDIO -> "_audio"
                else -> throw IllegalStateException("Un handle cartoonType: $cartoonType")
            }
        }.0.0")
    }

    override fun getPageExtras(): Bundle {
        return Bundle()
    }

    inner class FavoriteDragViewCallback : DragViewToFolderHelper.Callback {
        override fun canDrag(vh: RecyclerView.ViewHolder): Boolean {
            // adapterPosition can be -1 (no position) while a layout is pending, so the range
            // check comes first. Only single favorites can be dragged; folders and placeholders
            // cannot.
            return vh.adapterPosition in items.indices && items[vh.adapterPosition] is ComicFavoriteItem
        }

        override fun createExitAnimation(dragView: View): AnimationSet? {
            return null
        }

        override fun onDragStart(position: Int, event: MotionEvent) {
            // Sync stays off for the whole drag so a sync result cannot replace the list while
            // positions are held. onDragEnd turns it back on.
            FavoriteSyncLogic.setSyncEnable(false)
            // Payload 2 asks the binder for a partial rebind of the picked-up cell rather than a
            // full rebind.
            adapter.notifyItemChanged(position, 2)
            SpmReportManager.reportEvent(SpmHelper.buildSpm("bookcase.drag.0"), null)
        }

        override fun bindDragView(vh: RecyclerView.ViewHolder, container: FrameLayout) {
            // The image is inflated into the helper's container and sized to the cell's cover, so
            // the floating image matches what was picked up.
            val dateBean = vh.let { adapter.items[it.adapterPosition] } as ComicFavoriteItem
            (vh as? ComicFavoriteViewBinder.ViewHolder)?.let {
                val imageView = LayoutInflater.from(it.itemView.context)
                    .inflate(R.layout.bookcase_favorite_drag_item_view, container, false)
                        as SimpleDraweeView
                imageView.setImageURI(dateBean.favorite.coverUrl)
                val layoutParams = imageView.layoutParams
                layoutParams.width = it.cover.width
                layoutParams.height = it.cover.height
                container.addView(imageView, layoutParams)
            }
        }

        override fun getContainer(): ViewGroup {
            return binding!!.bookCaseFragmentRoot
        }

        override fun onDragMove(event: MotionEvent): Boolean {
            return false
        }

        override fun shouldCancel(position: Int, event: MotionEvent): Boolean {
            return false
        }

        override fun onDragEnd(position: Int, isOverTarget: Boolean, isDropped: Boolean, event: MotionEvent) {
            FavoriteSyncLogic.setSyncEnable(true)
            if (!isDropped) {
                // Payload 3 is sent only when nothing was dropped. After a drop, onDrop sends its
                // own payloads and isOverFolder has already changed the list.
                adapter.notifyItemChanged(position, 3)
            }
        }

        override fun onDrop(
            target: RecyclerView.ViewHolder?,
            drag: RecyclerView.ViewHolder?,
            parameter: MotionEvent
        ) {
            if (drag != null) {
                // Payloads: 1 for the dragged cell, 0 for the cell it landed on.
                adapter.notifyItemChanged(drag.adapterPosition, 1)
            }
            if (target != null) {
                adapter.notifyItemChanged(target.adapterPosition, 0)
            }
        }

        override fun isOverFolder(
            selectedPosition: Int,
            dragPosition: Int,
            event: MotionEvent
        ): Boolean {
            // dragPosition is the dragged item and selectedPosition is the item under it. The
            // names targetItem and dropItem are the other way round. Returning true for a
            // non-favorite drag ends the check without changing anything.
            val targetItem = items[dragPosition]
            if (targetItem !is ComicFavoriteItem) {
                return true
            }
            val dropItem = items[selectedPosition]
            when (dropItem) {
                is FolderFavoriteItem -> {
                    // The folder's list is copied, extended and then reassigned, so the old list
                    // object is never changed in place.
                    val newList = ArrayList(dropItem.content.contents)
                    newList.add(targetItem)
                    s_2.j(newList)
                    dropItem.content.contents = newList
                    // The folder row is refreshed with payload 10 before the removal below, while
                    // selectedPosition still points at it.
                    adapter.notifyItemChanged(selectedPosition, 10)

                    // Removing the dragged row shifts every later row up by one. That is why each
                    // notify is sent right after its own change.
                    items.removeAt(dragPosition)
                    adapter.notifyItemRemoved(dragPosition)

                    // The database work runs after the list is already updated. It is tied to the
                    // view lifecycle, so leaving the screen cancels it.
                    viewLifecycleOwner.lifecycleScope.launch {
                        FolderSource.contentDao.insert(
                            FolderContentEntity(
                                targetItem.favorite.cartoonId,
                                dropItem.content.folder.folderKey,
                                c0_2.e()
                            )
                        )
                        val folder = dropItem.content.folder
                        // The folder's updateFlag is raised to 1 when the added item has it, and
                        // never lowered here. Example: folder 0 plus item 1 saves the folder with
                        // 1; folder 1 is left alone.
                        if (folder.updateFlag != 1 && targetItem.favorite.updateFlag == 1) {
                            FolderSource.saveFolder(folder.copy(updateFlag = 1))
                        }
                        // Set so the next onResume runs a sync while logged in.
                        FavoriteSyncLogic.needSync = true
                    }
                    SpmReportManager.reportEvent(
                        SpmHelper.buildSpm("bookcase.drag.to_folder"), bundleOf(
                            "folder_key" to dropItem.content.folder.folderKey
                        )
                    )
                }
                is ComicFavoriteItem -> {
                    val context = requireContext()
                    // A new folder copies the type, times, order and updateFlag of the item it was
                    // dropped on, so it takes that item's place in the sort.
                    val f = FolderEntity(
                        FolderKeyHelper.createKey(context),
                        getString(R.string.bookcase_favorite_folder_default_name),
                        dropItem.favorite.type,
                        dropItem.updateTime,
                        dropItem.readTime,
                        dropItem.order,
                        dropItem.favorite.updateFlag,
                        c0_2.e()
                    )
                    val contents = ArrayList<ComicFavoriteItem>()
                    contents.add(targetItem)
                    contents.add(dropItem)
                    s_2.j(contents)
                    // The favorite under the drag is replaced in place by the folder. Both list
                    // changes happen before the coroutine, so the screen does not wait for the
                    // database.
                    items[selectedPosition] = FolderFavoriteItem(
                        f.order,
                        f.updateTime,
                        f.readTime,
                        FolderItemContent(f, contents)
                    ).apply {
                        // Set on the new folder to mark it as created by this drop.
                        content.newlyCreated = true
                    }
                    adapter.notifyItemChanged(selectedPosition)
                    items.removeAt(dragPosition)
                    adapter.notifyItemRemoved(dragPosition)
                    viewLifecycleOwner.lifecycleScope.launch {
                        // The same updateFlag rule as the folder case: the dragged item's flag 1
                        // is carried into the new folder.
                        if (f.updateFlag != 1 && targetItem.favorite.updateFlag == 1) {
                            FolderSource.saveFolder(f.copy(updateFlag = 1))
                        } else {
                            FolderSource.saveFolder(f)
                        }
                        FolderSource.saveFolderContents(
                            arrayListOf(
                                FolderContentEntity(
                                    dropItem.favorite.cartoonId,
                                    f.folderKey,
                                    c0_2.e()
                                ),
                                FolderContentEntity(
                                    targetItem.favorite.cartoonId,
                                    f.folderKey,
                                    c0_2.e()
                                )
                            )
                        )
                        FavoriteSyncLogic.needSync = true
                        // The folder page opens with name editing on, and only after the folder
                        // and its two contents are saved, so the dialog can load them by key.
                        val dialog = FavoriteFolderPageDialogFragment().apply {
                            arguments = bundleOf(
                                "FOLDER_KEY" to f.folderKey,
                                "OPEN_FOLDER_NAME_EDIT_KEY" to true
                            )
                        }
                        parentFragmentManager.commit {
                            add(dialog, "favorite_folder")
                        }
                    }
                    SpmReportManager.reportEvent(
                        SpmHelper.buildSpm("bookcase.drag.folder_create"), bundleOf(
                            "folder_key" to f.folderKey
                        )
                    )
                }
            }
            // True on every path, including when nothing was added.
            return true
        }

    }

    // Registered for the sync broadcasts, but takes no action on them.
    private val folderSyncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }

    private val tabClickListener = View.OnClickListener { it ->
        binding!!.bookCaseFragmentItemLayout.let {
            // Tabs act as a single choice: all siblings are cleared, then the clicked one is
            // selected.
            for (i in 0 until it.childCount) {
                it.getChildAt(i).isSelected = false
            }
        }
        it.isSelected = true
        // The tag holds the TabType value set when the tab was built. Tabs without a tag only
        // change the selection.
        it.tag?.let { rawCartoonType ->
            SpmReportManager.onPagePause(getPageName(), Bundle())
            SpmReportManager.onPageDestroy(Companion.hashCode(), getPageName())
            cartoonType = rawCartoonType as Int

            val bundle = bundleOf("feature_name" to "collect")
            bundle.putString("content_type", StatHelper.getContentType(cartoonType.toCartoonType()))
            SpmHelper.reportClick("bookcase.content_type.0", bundle)

            cartoonType.let { it1 ->
                refresh(it1)
                // English and other builds keep the selected type under separate keys.
                // onActivityCreated reads the same keys back.
                if (DiscountConfig.isEnglish()) {
                    PreferenceUtils.putInt("english_favorite_selected_type", it1)
                } else {
                    PreferenceUtils.putInt("favorite_selected_type", it1)
                }
                EventTracker.trackTabClick(
                    requireContext(),
                    "collect",
                    StatHelper.getContentType(it1.toCartoonType())
                )
            }

            SpmReportManager.onPageResume(Companion.hashCode(), getPageName(), Bundle())
        }
    }

    /**
     * Maps a TabType (0..3) to the content type code used by the data layer and reports. Examples:
     * 0→1, 1→3, 2→2, 3→4. Any other value throws.
     */
    private fun Int.toCartoonType(): Int {
        return when (this) {
            TabType.TYPE_COMIC -> 1
            TabType.TYPE_FICTION -> 3
            TabType.TYPE_VIDEO -> 2
            TabType.TYPE_AUDIO -> 4
            else -> {
                throw IllegalStateException("Un handle tabType: $this")
            }
        }
    }

    private fun updateCallbackState() {
        // A lone placeholder counts as no content. Two or more rows, or a single favorite or
        // folder, count as content.
        if (items.size > 1) {
            bookcaseFragmentCallback.setTabHasContent(1, true)
        } else if (items.size == 1 && (items[0] is ComicFavoriteItem || items[0] is FolderFavoriteItem)
        ) {
            bookcaseFragmentCallback.setTabHasContent(1, true)
        } else {
            bookcaseFragmentCallback.setTabHasContent(1, false)
        }
    }

    object TabType {
        const val TYPE_COMIC = 0//收藏漫画
        const val TYPE_FICTION = 1//收藏小说
        const val TYPE_VIDEO = 2//收藏短剧
        const val TYPE_AUDIO = 3//收藏有声剧
    }

    /**
     * These values match TabType one to one. cartoonType holds the tab tag, so it is compared
     * against both.
     */
    object CartoonType {
        const val COMIC = 0//漫画
        const val FICTION = 1//小说
        const val VIDEO_CARTOONTYPE = 2//短剧
        const val AUDIO = 3//有声剧
    }

    private fun refresh(type: Int) {
        lifecycleScope.h {
            // Only one flow is collected at a time. A new tab cancels the previous collection.
            refreshJob?.cancel()
            refreshJob = launch {
                viewModel.getFavoriteFlow(type.toCartoonType()).collect { list ->
                    pendingItems.clear()
                    pendingItems.addAll(list)
                    // The diff runs on Default and is sent back on the collector's context, where
                    // the adapter can be touched.
                    withContext(Dispatchers.Default) {
                        DiffUtil.calculateDiff(
                            FavoriteDiffCallback(
                                items,
                                pendingItems
                            )
                        )
                    }.dispatchUpdatesTo(adapter)
                    items.clear()
                    items.addAll(list)
                    // An empty result shows one placeholder with a full rebind, because the diff
                    // above never matches a placeholder. The tip depends on login and on the
                    // content type.
                    if (items.isEmpty()) {
                        items.clear()
                        val placeholder = if (AccountManager.isLogin()) {
                            val tips = when (cartoonType) {
                                CartoonType.COMIC -> {
                                    R.string.bookcase_favorite_empty_comic
                                }
                                CartoonType.VIDEO_CARTOONTYPE -> {
                                    R.string.bookcase_favorite_empty_video
                                }
                                CartoonType.FICTION -> {
                                    R.string.bookcase_favorite_empty_book
                                }
                                CartoonType.AUDIO -> {
                                    R.string.bookcase_favorite_empty_audio_book
                                }
                                else -> throw IllegalStateException("Un handle cartoonType: $cartoonType")
                            }
                            EmptyPlaceholderItem(
                                icon = R.drawable.base_ui_bookcase_empty_icon,
                                tips = tips,
                                action = R.string.bookcase_all_empty_button_text
                            )

                        } else {
                            EmptyPlaceholderItem(
                                icon = R.drawable.bookcase_not_login,
                                tips = R.string.bookcase_all_login_favorite_hint,
                                action = R.string.bookcase_all_login_button_text
                            )
                        }
                        items.add(placeholder)
                        adapter.notifyDataSetChanged()
                        // Recommendations are loaded only for an empty list.
                        viewModel.getRecommends(cartoonType, requireContext())
                    }
                    updateCallbackState()
                }
            }
        }
    }

    class FavoriteDiffCallback(
        val oldList: List<Any>,
        val newList: List<Any>
    ) : DiffUtil.Callback() {
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            // Rows of different kinds never match. The placeholder never matches anything, so it
            // is always removed and re-added.
            return if (oldItem is ComicFavoriteItem && newItem is ComicFavoriteItem) {
                oldItem == newItem
            } else if (oldItem is FolderFavoriteItem && newItem is FolderFavoriteItem) {
                oldItem == newItem
            } else {
                false
            }
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return if (oldItem is ComicFavoriteItem && newItem is ComicFavoriteItem) {
                oldItem.favorite.cartoonId == newItem.favorite.cartoonId
            } else if (oldItem is FolderFavoriteItem && newItem is FolderFavoriteItem) {
                oldItem.content.folder.folderKey == newItem.content.folder.folderKey
            } else {
                false
            }
        }

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            // Payload 4 for any changed favorite. Payload 11 only when a folder's updateFlag
            // changed. null means a full rebind.
            return if (oldItem is ComicFavoriteItem && newItem is ComicFavoriteItem) {
                4
            } else if (oldItem is FolderFavoriteItem && newItem is FolderFavoriteItem
                && oldItem.content.folder.updateFlag != newItem.content.folder.updateFlag
            ) {
                11
            } else {
                null
            }
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun getOldListSize(): Int {
            return oldList.size
        }
    }

    companion object {
        /**
         * Each entry holds a title resource and a TabType. The array index is the tab position.
         */
        private val tabTypesZh = arrayOf(
            intArrayOf(R.string.base_res_cmui_all_comic_title, TabType.TYPE_COMIC),
            intArrayOf(R.string.base_res_cmui_all_book_title, TabType.TYPE_FICTION),
            intArrayOf(R.string.base_res_cmui_all_video_title, TabType.TYPE_VIDEO),
            intArrayOf(R.string.base_res_cmui_all_audio_book_title, TabType.TYPE_AUDIO)
        )

        /**
         * English builds show only comic and video, so positions are 0..1 and the tags are 0 and
         * 2.
         */
        private val tabTypesEn = arrayOf(
            intArrayOf(R.string.base_res_cmui_all_comic_title, TabType.TYPE_COMIC),
            intArrayOf(R.string.base_res_cmui_all_video_title, TabType.TYPE_VIDEO)
        )
    }

    override fun scrollToTop() {
        // The scroll is skipped when this page is not the visible one.
        if(userVisibleHint) {
            binding?.bookCaseFragmentRecycler?.smoothScrollToPosition(0)
        }
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        arguments?.let {
            tabPosition = it.getInt(
                "position",
                if (AppConfig.isBookApp()) TabType.TYPE_FICTION else TabType.TYPE_COMIC
            )
            // The position is clamped to the tab count of the build: 0..1 for English, 0..3
            // otherwise.
            if (DiscountConfig.isEnglish()) {
                if (tabPosition < 0) {
                    tabPosition = 0
                } else if (tabPosition > 1) {
                    tabPosition = 1
                }
            } else if (tabPosition < 0) {
                tabPosition = 0
            } else if (tabPosition > TabType.TYPE_AUDIO) {
                tabPosition = TabType.TYPE_AUDIO
            }

            // Only the default position is replaced by the last tab the user chose. An explicit
            // other position passed in arguments wins.
            if (tabPosition == if (AppConfig.isBookApp()) TabType.TYPE_FICTION else TabType.TYPE_COMIC) {
                tabPosition = if (DiscountConfig.isEnglish()) when (PreferenceUtils.getInt(
                        "english_favorite_selected_type",
                        if (AppConfig.isBookApp()) TabType.TYPE_FICTION else TabType.TYPE_COMIC
                    )
                ) {
                    // The stored value is a TabType, not an index. For English, video (2) sits at
                    // index 1. Any other stored value throws.
                    0 -> 0
                    2 -> 1
                    else -> {
                        throw IllegalStateException("un handle this type")
                    }
                } else when (PreferenceUtils.getInt(
                        "favorite_selected_type",
                        if (AppConfig.isBookApp()) TabType.TYPE_FICTION else TabType.TYPE_COMIC
                    )
                ) {
                    // Chinese tabs are listed in TabType order, so the stored type equals the
                    // index.
                    0 -> 0
                    1 -> 1
                    2 -> 2
                    3 -> 3
                    else -> {
                        throw IllegalStateException("un handle this type")
                    }
                }
            }
        }
        val typeList = when (DiscountConfig.appTypeConfig) {
            AppTypeConfig.EN -> tabTypesEn
            AppTypeConfig.ZH -> tabTypesZh
            else -> {
                throw IllegalStateException("un handle this appTypeConfig: ${DiscountConfig.appTypeConfig}")
            }
        }
        typeList.forEachIndexed { index, tabItem ->
            val tab = LayoutInflater.from(requireContext())
                .inflate(R.layout.bookcase_type_item_layout, binding!!.bookCaseFragmentItemLayout, false) as TextView
            tab.setText(tabItem[0])
            tab.tag = tabItem[1]
            // cartoonType is taken from the tag at tabPosition, not from tabPosition itself. This
            // matters for English, where index 1 holds type 2.
            tab.isSelected = index == tabPosition
            tab.setOnClickListener(tabClickListener)
            binding!!.bookCaseFragmentItemLayout.addView(tab)
            if (index == tabPosition) {
                cartoonType = tabItem[1]
            }
        }
        viewModel = ViewModelProvider(this)[FavoriteViewModel::class.java]
        // The first load starts before the adapter and binders are set up below.
        refresh(cartoonType)
        viewModel.itemsLiveData.observe(viewLifecycleOwner) {
            updateItems(it)
        }
        viewModel.recommendsLiveData.observe(viewLifecycleOwner) {
            updateRecommends(it)
        }

        adapter.register(ComicFavoriteItem::class, ComicFavoriteViewBinder { view ->
            val item = view.tag as FavoriteItem
            Bundle().apply {
                putString("feature_name", "collect")
                putString("content_type", StatHelper.getContentType(cartoonType.toCartoonType()))
                putInt("cartoon_id", item.cartoonId)
                SpmHelper.reportClick("bookcase.item.0", this)
            }

            // item.type uses the 1..4 codes from toCartoonType. Other values skip marking as read
            // but still open the detail page.
            when (item.type) {
                1 -> ComicFavoriteSource.markRead(item.cartoonId)
                2 -> VideoFavoriteSource.markRead(item.cartoonId)
                3 -> BookFavoriteSource.markRead(item.cartoonId)
                4 -> AudioBookFavoriteSource.markRead(item.cartoonId)
                else -> {}
            }
            DeepLinkRouter.open(
                requireContext(),
                (requireActivity() as BaseActivity)
                    .getDetailUri(item.cartoonId, item.type, true),
                SpmHelper.buildSpm("bookcase.item.0")
            )
            EventTracker.trackItemClick(
                requireContext(),
                "collect",
                StatHelper.getContentType(cartoonType.toCartoonType()),
                item.cartoonId
            )
        })
        adapter.register(FolderFavoriteItem::class, FolderFavoriteViewBinder {
            if (!x0_2.z()) {
                SpmReportManager.reportClick(
                    SpmHelper.buildSpm("bookcase.favorite_folder.0"),
                    bundleOf(
                        "folder_key" to it,
                        "content_type" to StatHelper.getContentType(cartoonType.toCartoonType())
                    )
                )
                parentFragmentManager.commit {
                    add(
                        FavoriteFolderPageDialogFragment().apply {
                            arguments = bundleOf(
                                "FOLDER_KEY" to it,
                                "OPEN_FOLDER_NAME_EDIT_KEY" to false
                            )
                        }, "favorite_folder"
                    )
                }
            }
        })
        adapter.register(EmptyPlaceholderItem::class, RecommendViewBinder({
            if (AccountManager.isLogin()) {
                Bundle().apply {
                    putString("feature_name", "collect")
                    putString("content_type", StatHelper.getContentType(cartoonType.toCartoonType()))
                    SpmHelper.reportClick("bookcase.go_and_see.0", this)
                }
                DeepLinkRouter.open(requireContext(), "example.app://category", null)
                EventTracker.trackGoSeeClick(
                    requireContext(),
                    "collect",
                    StatHelper.getContentType(cartoonType.toCartoonType())
                )
            } else {
                Bundle().apply {
                    putString("feature_name", "collect")
                    putString("content_type", StatHelper.getContentType(cartoonType.toCartoonType()))
                    SpmHelper.reportClick("bookcase.login_tips.0", this)
                }
                LoginDialogHelper.show(childFragmentManager, LoginResultListener())
            }
        }, { view ->
            val item = view.tag as BookcaseRecommendItem
            Bundle().let { bundle ->
                bundle.putString("feature_name", "collect")
                bundle.putString("content_type", StatHelper.getContentType(cartoonType.toCartoonType()))
                // Recommendations without a url open the detail page by id. Ones with a url are
                // opened as a link and reported with -1 for type and id.
                if (item.url.isNullOrEmpty()) {
                    bundle.putInt("result_cartoon_id", item.cartoonId)
                    bundle.putString("result_content_type", StatHelper.getContentType(cartoonType))
                    bundle.putInt("position", view.getTag(R.id.item_adapter_position) as Int)
                    SpmHelper.reportClick("bookcase.recommend.item", bundle)
                    DeepLinkRouter.open(
                        requireContext(),
                        (requireActivity() as BaseActivity).getDetailUri(
                            item.cartoonId,
                            item.cartoonType,
                            false
                        ),
                        SpmHelper.buildSpm("bookcase.recommend.item")
                    )
                    EventTracker.trackRecommendClick(
                        requireContext(),
                        "collect",
                        StatHelper.getContentType(cartoonType.toCartoonType()),
                        StatHelper.getContentType(item.cartoonType),
                        item.cartoonId
                    )
                } else {
                    bundle.putString("url", item.url)
                    bundle.putInt("position", view.getTag(R.id.item_adapter_position) as Int)
                    SpmHelper.reportClick("bookcase.recommend.item", bundle)
                    DeepLinkRouter.open(
                        requireContext(),
                        item.url!!,
                        SpmHelper.buildSpm("bookcase.recommend.item")
                    )
                    EventTracker.trackRecommendClick(
                        requireContext(),
                        "collect",
                        StatHelper.getContentType(cartoonType.toCartoonType()),
                        StatHelper.getContentType(-1),
                        -1
                    )
                }
            }
        }))
        // Three columns. FavoriteSpanSizeLookup decides which rows span wider.
        val layoutManager = GridLayoutManager(requireContext(), 3)
        layoutManager.spanSizeLookup = FavoriteSpanSizeLookup(this)
        binding!!.bookCaseFragmentRecycler.layoutManager = layoutManager
        adapter.setItems(items)
        binding!!.bookCaseFragmentRecycler.adapter = adapter
        // The drag helper is attached after the adapter is set, because its callback reads
        // positions from it.
        dragViewToFolderHelper = DragViewToFolderHelper(FavoriteDragViewCallback()).also {
            it.attachToRecyclerView(binding!!.bookCaseFragmentRecycler)
        }
    }

    private fun updateItems(list: List<Any>) {
        items.clear()
        items.addAll(list)
    }

    private fun updateRecommends(list: List<Any>) {
        pendingItems.clear()
        pendingItems.addAll(list)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered here and removed in onDetach, so the receiver lives as long as the
        // attachment.
        LocalBroadcastManager.getInstance(context).registerReceiver(folderSyncReceiver, IntentFilter().also {
            it.addAction("broadcast_action_favorite_sync_finish")
            it.addAction("broadcast_action_login_history_sync_finish")
        })
        // Only a parent fragment implementing BookCaseFragmentCallback is accepted. Any other
        // parent throws at attach.
        if (parentFragment is BookCaseFragmentCallback) {
            bookcaseFragmentCallback = parentFragment as BookCaseFragmentCallback
        } else {
            throw IllegalArgumentException("$parentFragment must implement BookCaseFragmentCallback")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        val inflate =
            inflater.inflate(R.layout.bookcase_fragment_new_favorite_layout, viewGroup, false)
        // i always holds the last id looked up, so the exception below names the view that was
        // missing.
        var i = R.id.book_case_fragment_item_layout
        val linearLayout = ViewBindings.findChildViewById<LinearLayout>(inflate, i)
        if (linearLayout != null) {
            i = R.id.book_case_fragment_recycler
            val recyclerView = ViewBindings.findChildViewById<RecyclerView>(inflate, i)
            if (recyclerView != null) {
                // The root FrameLayout is passed twice: once as the binding root and once as
                // bookCaseFragmentRoot, the drag container.
                val root = inflate as FrameLayout
                val newFavoriteFragment =
                    BookcaseNewFavoriteBinding(
                        root,
                        linearLayout,
                        recyclerView,
                        root
                    )
                binding = newFavoriteFragment
                return root
            }
        }
        throw NullPointerException(
            "Missing required view with ID: " + inflate.resources.getResourceName(
                i
            )
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The same Companion.hashCode() id as in onResume and the tab switch, so every resume
        // pairs with this destroy.
        SpmReportManager.onPageDestroy(Companion.hashCode(), getPageName())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the view is not held after it is destroyed. Binding access after this point
        // throws.
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(folderSyncReceiver)
    }

    override fun onPause() {
        super.onPause()
        SpmReportManager.onPagePause(getPageName(), Bundle())
    }

    override fun onResume() {
        super.onResume()
        updateCallbackState()
        // Sync runs only when logged in and a change was flagged. The toast is shown once, then
        // its flag is cleared.
        if (AccountManager.isLogin()) {
            if (FavoriteSyncLogic.needSync) {
                FavoriteSyncLogic.sync()
                if (FavoriteSyncLogic.showSyncToast) {
                    ToastUtils.e(getString(R.string.base_res_cmui_all_sycn_cloud_favorite))//提示同步云端数据
                    FavoriteSyncLogic.showSyncToast = false
                }
            }
        }
        SpmReportManager.onPageResume(Companion.hashCode(), getPageName(), Bundle())
    }
}
