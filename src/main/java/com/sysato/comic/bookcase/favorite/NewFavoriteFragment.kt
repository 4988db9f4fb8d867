/*
 * Shows the user's favorites as a three-column grid under a row of content-type tabs, and lets a
 * favorite be dragged onto a folder or onto another favorite to file it. onActivityCreated picks
 * the starting tab from the clamped argument or the saved choice, builds the tabs, registers the
 * three row binders and attaches the drag helper. refresh then collects the view model's favorite
 * flow for the chosen type and diffs each emission into items; when the list is empty it puts in
 * an empty-page row and asks for recommendations. items is the one list that the grid, the diff,
 * the drag callback and the span check all read, so each edit to it is followed by the matching
 * adapter notification. cartoonType and the report page id change together: the tab listener
 * closes the old page id before it changes cartoonType and opens the new one after.
 */
package com.sysato.comic.bookcase.favorite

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
import app.account2.UserSession
import app.bookcase.recommend.BookcaseRecommendViewModel
import app.bookcase.ui.BookcaseItemAdapter
import app.bookcase.ui.FavoriteEmptyAdapter
import app.channel.adapter.SectionAdapter
import app.comic.util2.ClickThrottle
import app.comic.util2.FastLoginDialogHelper
import app.comic.util2.FolderKeyGenerator
import app.comic.util2.SelectedTabPrefs
import app.comic.util2.SpmReporter
import app.comic.util2.TextFormatUtils
import app.dormenix.FavoriteSyncTask
import app.favorite.WatchHistoryRepository
import app.favorites.FavoriteFolderItem
import app.favorites.FavoriteFolderSortData
import app.favorites.FavoriteItem
import app.favorites.FavoriteItemSortData
import app.folder.Folder
import app.folder.FolderContent
import app.font.LanguageUtils
import app.navigation.BookcaseRouter
import app.time.Clock
import com.blankj.utilcode.util.ToastUtils
import com.drakeet.multitype.MultiTypeAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.apps.BaseDialogActivity
import com.sysato.comic.bookcase.R
import com.sysato.comic.bookcase.favorite.model.BookcaseRecommendItem
import com.sysato.comic.bookcase.favorite.model.FavoriteEmptyData
import com.sysato.comic.db.favorite.audio.FavoriteAudioDao
import com.sysato.comic.db.favorite.book.FavoriteBookRepository2
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository
import com.sysato.comic.db.favorite.folder.FavoriteFolderRepository
import com.sysato.comic.dialog.FavoriteFolderPageDialogFragment
import com.sysato.comic.helper.DragViewToFolderHelper
import com.sysato.comic.interf.BookCaseFragmentCallback
import extras.SpmReportManager
import app.auth.AppConfig
import databinding.BookcaseNewFavoriteBinding
import extras.PageSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import scroll.ScrollToTopable
import track.EventTracker
import ui.FavoriteSpanSizeLookup

/**
 * onAttach throws unless the parent fragment implements BookCaseFragmentCallback, and item clicks
 * cast the host activity to BaseDialogActivity.
 */
class NewFavoriteFragment : androidx.fragment.app.Fragment(), ScrollToTopable, PageSource {
    /** The type tab shown (a TabType). */
    var cartoonType = 0
        private set
    /**
     * An index into the tab row, not a TabType: in English index 1 is the video tab. It stays -1
     * when there are no arguments, and then no tab is selected and cartoonType stays 0.
     */
    private var tabPosition = -1
    private var binding: BookcaseNewFavoriteBinding? = null
    /**
     * Rows in grid order: FavoriteItemSortData, FavoriteFolderSortData, or a single
     * FavoriteEmptyData when there are no favorites. It is handed to the adapter in
     * onActivityCreated and is later edited in place.
     */
    private val items = ArrayList<Any>()
    /**
     * Holds a copy of the latest flow emission, used as the diff's new side while items still
     * holds the old rows.
     */
    private val pendingItems = ArrayList<Any>()
    private lateinit var bookcaseFragmentCallback: BookCaseFragmentCallback
    private lateinit var viewModel: BookcaseRecommendViewModel
    private val adapter = MultiTypeAdapter()
    private var dragViewToFolderHelper: DragViewToFolderHelper? = null
    /**
     * Only one favorite flow is collected at a time; each refresh cancels the previous collection
     * before it starts its own.
     */
    private var refreshJob: Job? = null
    /**
     * Kept here because setDragState can arrive before the drag helper exists; onActivityCreated
     * applies it once the helper is built.
     */
    private var dragState = 0

    override fun enable(): Boolean {
        return false
    }

    override fun getSpmId(): String {
        // cartoonType holds a TabType value, and the CartoonType constants use the same numbers 0
        // to 3, so the match lines up. For example, fiction (1) gives
        // "bookcase_favorite_fiction.0.0". Any other value throws.
        return SpmReporter.buildMainSpm("bookcase_favorite${
            when (cartoonType) {
                CartoonType.COMIC -> "_comic"
                CartoonType.FICTION -> "_fiction"
                CartoonType.VIDEO_CARTOONTYPE -> "_video"
                CartoonType.AUDIO -> "_audio"
                else -> throw IllegalStateException("Un handle cartoonType: $cartoonType")
            }
        }.0.0")
    }

    override fun getExtras(): Bundle {
        return Bundle()
    }

    inner class FavoriteDragViewCallback : DragViewToFolderHelper.Callback {
        override fun canDrag(vh: RecyclerView.ViewHolder): Boolean {
            // Only favorites can be picked up, not folders or the empty row. The range check also
            // rejects NO_POSITION (-1) from a holder that is no longer bound.
            return vh.adapterPosition in items.indices && items[vh.adapterPosition] is FavoriteItemSortData
        }

        override fun createExitAnimation(dragView: View): AnimationSet? {
            return null
        }

        override fun onDragStart(position: Int, event: MotionEvent) {
            // Sync stays off from drag start until onDragEnd turns it back on, whether or not the
            // drag ends in a drop.
            FavoriteSyncTask.setSyncEnabled(false)
            adapter.notifyItemChanged(position, 2)
            SpmReporter.reportEvent(SpmReporter.buildMainSpm("bookcase.drag.0"), null)
        }

        override fun bindDragView(vh: RecyclerView.ViewHolder, container: FrameLayout) {
            // The cast holds because canDrag only lets FavoriteItemSortData rows start a drag.
            // Holders of another class get no floating view.
            val dateBean = vh.let { adapter.items[it.adapterPosition] } as FavoriteItemSortData
            (vh as? BookcaseItemAdapter.BookcaseItemViewHolder)?.let {
                val imageView = LayoutInflater.from(it.itemView.context)
                    .inflate(R.layout.bookcase_favorite_drag_item_view, container, false)
                        as SimpleDraweeView
                imageView.setImageURI(dateBean.data.imgUrl)
                val layoutParams = imageView.layoutParams
                // The floating copy takes the cover's on-screen size, so the lifted image matches
                // the cell it came from.
                layoutParams.width = it.coverView.width
                layoutParams.height = it.coverView.height
                container.addView(imageView, layoutParams)
            }
        }

        override fun getContainer(): ViewGroup {
            // The float is drawn over the whole fragment root. This throws if it is called after
            // onDestroyView has cleared the binding.
            return binding!!.bookCaseFragmentRoot
        }

        override fun onDragMove(event: MotionEvent): Boolean {
            return false
        }

        override fun shouldCancel(position: Int, event: MotionEvent): Boolean {
            return false
        }

        override fun onDragEnd(position: Int, isOverTarget: Boolean, isDropped: Boolean, event: MotionEvent) {
            FavoriteSyncTask.setSyncEnabled(true)
            // A drop already sends its own payloads in onDrop, so this one goes out only when the
            // drag ends without a drop.
            if (!isDropped) {
                adapter.notifyItemChanged(position, 3)
            }
        }

        override fun onDrop(
            target: RecyclerView.ViewHolder?,
            drag: RecyclerView.ViewHolder?,
            parameter: MotionEvent
        ) {
            if (drag != null) {
                // Each holder gets its own payload, which its binder interprets; a null holder
                // gets nothing.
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
            // selectedPosition is the row under the finger and dragPosition is the row being
            // dragged, so targetItem is the dragged favorite and dropItem is the row it lands on.
            val targetItem = items[dragPosition]
            if (targetItem !is FavoriteItemSortData) {
                // Only favorites are ever dragged (see canDrag), so this branch makes no change
                // and still reports true.
                return true
            }
            val dropItem = items[selectedPosition]
            when (dropItem) {
                is FavoriteFolderSortData -> {
                    // The folder gets a new contents list made of its old items plus the dragged
                    // favorite, sorted in descending order by the items' own ordering.
                    val newList = ArrayList(dropItem.data.items)
                    newList.add(targetItem)
                    newList.sortDescending()
                    dropItem.data.contents = newList
                    adapter.notifyItemChanged(selectedPosition, 10)

                    // The folder row is updated before the dragged row is removed, so
                    // selectedPosition still points at the folder when it is notified.
                    items.removeAt(dragPosition)
                    adapter.notifyItemRemoved(dragPosition)

                    // The database writes run on the view's lifecycle scope, while the grid has
                    // already changed above without waiting for them.
                    viewLifecycleOwner.lifecycleScope.launch {
                        FavoriteFolderRepository.saveContent(
                            FolderContent(
                                targetItem.data.id,
                                dropItem.data.folder.key,
                                Clock.now()
                            )
                        )
                        val folder = dropItem.data.folder
                        // The folder is flagged as new only when it was not flagged already and
                        // the added favorite carries the flag; otherwise the stored folder is left
                        // as it is.
                        if (folder.isShowNew != 1 && targetItem.data.isShowNew == 1) {
                            FavoriteFolderRepository.updateFolder(folder.copy(isShowNew = 1))
                        }
                        // Marks the change for the next cloud sync, which onResume starts when the
                        // user is logged in.
                        FavoriteSyncTask.markPendingSync()
                    }
                    SpmReporter.reportEvent(
                        SpmReporter.buildMainSpm("bookcase.drag.to_folder"), bundleOf(
                            "folder_key" to dropItem.data.folder.key
                        )
                    )
                }
                is FavoriteItemSortData -> {
                    val context = requireContext()
                    // The new folder takes a generated key, the default name, and the drop row's
                    // type, times and new-flags. The dragged row's values are used only for the
                    // isShowNew check below.
                    val f = Folder(
                        FolderKeyGenerator.computeFolderKey(context),
                        getString(R.string.bookcase_favorite_folder_default_name),
                        dropItem.data.type,
                        dropItem.updatedAt,
                        dropItem.recentDate,
                        dropItem.isNew,
                        dropItem.data.isShowNew,
                        Clock.now()
                    )
                    val contents = ArrayList<FavoriteItemSortData>()
                    contents.add(targetItem)
                    contents.add(dropItem)
                    contents.sortDescending()
                    // The drop row becomes the folder, marked as selected, and then the dragged
                    // row goes. For example, dragging row 2 onto row 5 changes row 5 first; after
                    // the removal the folder sits at row 4.
                    items[selectedPosition] = FavoriteFolderSortData(
                        f.isNew,
                        f.updatedAt,
                        f.recentDate,
                        FavoriteFolderItem(f, contents)
                    ).apply {
                        data.isSelected = true
                    }
                    adapter.notifyItemChanged(selectedPosition)
                    items.removeAt(dragPosition)
                    adapter.notifyItemRemoved(dragPosition)
                    viewLifecycleOwner.lifecycleScope.launch {
                        // As with an existing folder, the isShowNew flag is set to 1 when the
                        // dragged favorite carries it and the drop favorite does not.
                        if (f.isShowNew != 1 && targetItem.data.isShowNew == 1) {
                            FavoriteFolderRepository.insertFolder(f.copy(isShowNew = 1))
                        } else {
                            FavoriteFolderRepository.insertFolder(f)
                        }
                        // Both favorites are linked to the new key with the current time, after
                        // the folder row itself is inserted.
                        FavoriteFolderRepository.saveFolders(
                            arrayListOf(
                                FolderContent(
                                    dropItem.data.id,
                                    f.key,
                                    Clock.now()
                                ),
                                FolderContent(
                                    targetItem.data.id,
                                    f.key,
                                    Clock.now()
                                )
                            )
                        )
                        FavoriteSyncTask.markPendingSync()
                        // The folder page opens with its name editor, so the user can rename the
                        // default-named folder straight away. The page opens only after the writes
                        // above have run.
                        val dialog = FavoriteFolderPageDialogFragment().apply {
                            arguments = bundleOf(
                                "FOLDER_KEY" to f.key,
                                "OPEN_FOLDER_NAME_EDIT_KEY" to true
                            )
                        }
                        parentFragmentManager.commit {
                            add(dialog, "favorite_folder")
                        }
                    }
                    SpmReporter.reportEvent(
                        SpmReporter.buildMainSpm("bookcase.drag.folder_create"), bundleOf(
                            "folder_key" to f.key
                        )
                    )
                }
            }
            // Every path returns true, including a drop row of any other type, which is left
            // untouched.
            return true
        }

    }

    // Registered for the sync broadcasts, but takes no action on them.
    private val folderSyncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }

    /**
     * Selection is visual: every tab is cleared and then the tapped one is marked.
     */
    private val tabClickListener = View.OnClickListener { it ->
        binding!!.bookCaseFragmentItemLayout.let {
            for (i in 0 until it.childCount) {
                it.getChildAt(i).isSelected = false
            }
        }
        it.isSelected = true
        // Tabs without an integer tag only change the selection. Each tab built in
        // onActivityCreated carries its TabType here.
        it.tag?.let { rawCartoonType ->
            SpmReportManager.hidePage(getSpmId(), Bundle())
            SpmReportManager.removePage(Companion.hashCode(), getSpmId())
            cartoonType = rawCartoonType as Int

            val bundle = bundleOf("feature_name" to "collect")
            bundle.putString("content_type", TextFormatUtils.getContentTypeName(cartoonType.toCartoonType()))
            SpmReporter.reportClick("bookcase.content_type.0", bundle)

            // The choice is saved under a separate key for English, because English shows only two
            // tabs (see onActivityCreated's mapping).
            cartoonType.let { selectedType ->
                refresh(selectedType)
                if (LanguageUtils.isEnglish()) {
                    SelectedTabPrefs.setEnglishFavoriteSelectedType(selectedType)
                } else {
                    SelectedTabPrefs.setFavoriteSelectedType(selectedType)
                }
                EventTracker.trackTabClick(
                    requireContext(),
                    "collect",
                    TextFormatUtils.getContentTypeName(selectedType.toCartoonType())
                )
            }

            // Opens the page under the new id, which pairs with the hide and remove above.
            SpmReportManager.enterPage(Companion.hashCode(), getSpmId(), Bundle())
        }
    }

    /**
     * Maps a TabType to the content code used by the view model, the reports and item.type. For
     * example, TYPE_FICTION 1 gives 3 and TYPE_VIDEO 2 gives 2. Any other value throws.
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
        // The tab counts as having content when there are two or more rows, or a single row that
        // is a favorite or a folder. An empty list or the lone empty-page row counts as no
        // content.
        if (items.size > 1) {
            bookcaseFragmentCallback.setTabHasContent(1, true)
        } else if (items.size == 1 && (items[0] is FavoriteItemSortData || items[0] is FavoriteFolderSortData)
        ) {
            bookcaseFragmentCallback.setTabHasContent(1, true)
        } else {
            bookcaseFragmentCallback.setTabHasContent(1, false)
        }
    }

    /**
     * Tab ids, stored in each tab's tag and in the saved choice; toCartoonType turns them into
     * content codes.
     */
    object TabType {
        const val TYPE_COMIC = 0//收藏漫画
        const val TYPE_FICTION = 1//收藏小说
        const val TYPE_VIDEO = 2//收藏短剧
        const val TYPE_AUDIO = 3//收藏有声剧
    }

    /**
     * Shares its numbers with TabType, which lets getSpmId and refresh match cartoonType against
     * these names.
     */
    object CartoonType {
        const val COMIC = 0//漫画
        const val FICTION = 1//小说
        const val VIDEO_CARTOONTYPE = 2//短剧
        const val AUDIO = 3//有声剧
    }

    private fun refresh(type: Int) {
        // Collection starts only once the fragment is started, by which point onActivityCreated
        // has registered the binders and set the adapter.
        lifecycleScope.launchWhenStarted {
            refreshJob?.cancel()
            refreshJob = launch {
                viewModel.createFavoriteFlow(type.toCartoonType()).collect { list ->
                    pendingItems.clear()
                    pendingItems.addAll(list)
                    // The diff runs off the main thread. Its result is dispatched back in the
                    // collector's context, before items is replaced with the new list.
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
                    // With no favorites, the empty row replaces the diff's result through a full
                    // reload, and recommendations are requested for it.
                    if (items.isEmpty()) {
                        items.clear()
                        // Logged-in users get a hint that depends on the type and a browse button;
                        // everyone else gets a login hint and a login button.
                        val placeholder = if (UserSession.hasAccessToken()) {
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
                            FavoriteEmptyData(
                                iconRes = R.drawable.base_ui_bookcase_empty_icon,
                                hintRes = tips,
                                buttonTextRes = R.string.bookcase_all_empty_button_text
                            )

                        } else {
                            FavoriteEmptyData(
                                iconRes = R.drawable.bookcase_not_login,
                                hintRes = R.string.bookcase_all_login_favorite_hint,
                                buttonTextRes = R.string.bookcase_all_login_button_text
                            )
                        }
                        items.add(placeholder)
                        adapter.notifyDataSetChanged()
                        // The result comes back through the view model's LiveData and is placed
                        // into the empty row by updateRecommends.
                        viewModel.loadRecommends(cartoonType, 1)
                    }
                    // Recomputed after every emission, including the empty case, so the parent's
                    // content state follows the list.
                    updateCallbackState()
                }
            }
        }
    }

    /**
     * Favorites match by id and folders by key. Any other pair, including the empty row, never
     * matches, so such rows are removed and inserted instead of changed.
     */
    class FavoriteDiffCallback(
        val oldList: List<Any>,
        val newList: List<Any>
    ) : DiffUtil.Callback() {
        /**
         * Matching rows compare by equals, so any field difference turns into a change with a
         * payload.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return if (oldItem is FavoriteItemSortData && newItem is FavoriteItemSortData) {
                oldItem == newItem
            } else if (oldItem is FavoriteFolderSortData && newItem is FavoriteFolderSortData) {
                oldItem == newItem
            } else {
                false
            }
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return if (oldItem is FavoriteItemSortData && newItem is FavoriteItemSortData) {
                oldItem.data.id == newItem.data.id
            } else if (oldItem is FavoriteFolderSortData && newItem is FavoriteFolderSortData) {
                oldItem.data.folder.key == newItem.data.folder.key
            } else {
                false
            }
        }

        /**
         * DiffUtil asks for a payload only when items match but their contents differ. Favorites
         * always get 4; folders get 11 only when isShowNew differs, and any other folder change
         * gets null, which means a full rebind.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return if (oldItem is FavoriteItemSortData && newItem is FavoriteItemSortData) {
                4
            } else if (oldItem is FavoriteFolderSortData && newItem is FavoriteFolderSortData
                && oldItem.data.folder.isShowNew != newItem.data.folder.isShowNew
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
        /** The cloud-sync notice is shown once a process. */
        private var showSyncToast = true

        @JvmStatic
        fun newInstance(position: Int): NewFavoriteFragment = NewFavoriteFragment().apply {
            arguments = bundleOf("position" to position)
        }

        /**
         * Each row holds a title string and a TabType, in display order; the row index is what
         * tabPosition refers to.
         */
        private val tabTypesZh = arrayOf(
            intArrayOf(R.string.base_res_cmui_all_comic_title, TabType.TYPE_COMIC),
            intArrayOf(R.string.base_res_cmui_all_book_title, TabType.TYPE_FICTION),
            intArrayOf(R.string.base_res_cmui_all_video_title, TabType.TYPE_VIDEO),
            intArrayOf(R.string.base_res_cmui_all_audio_book_title, TabType.TYPE_AUDIO)
        )

        /**
         * English shows only comic and video, so tab index 1 means TYPE_VIDEO (2).
         */
        private val tabTypesEn = arrayOf(
            intArrayOf(R.string.base_res_cmui_all_comic_title, TabType.TYPE_COMIC),
            intArrayOf(R.string.base_res_cmui_all_video_title, TabType.TYPE_VIDEO)
        )
    }

    fun getFeatureName(): String = "collect"

    /** A TabType as the data layer's and reports' content type code. */
    fun mapTabType(type: Int): Int = type.toCartoonType()

    /**
     * Writes to the fragment passed in, not to this one. It only has an effect before that
     * fragment's onActivityCreated.
     */
    fun setFragmentPosition(fragment: NewFavoriteFragment, position: Int) {
        fragment.arguments = bundleOf("position" to position)
    }

    /** Shows the type tab at [position], as a tap on it does. */
    fun selectTab(position: Int) {
        binding?.bookCaseFragmentItemLayout?.getChildAt(position)?.performClick()
    }

    /**
     * The bookcase's app bar hands on its remaining scroll (0: collapsed): that much of the grid lies below the screen,
     * so the drag's bottom scroll band grows by it.
     */
    fun setDragState(state: Int) {
        // The value goes to the helper now if it exists; otherwise onActivityCreated applies it.
        dragState = state
        dragViewToFolderHelper?.edgeOffset = state
    }

    /** Rows that fill the grid's width: the empty page with its recommendations. */
    fun isFullSpan(position: Int): Boolean = items.getOrNull(position) is FavoriteEmptyData

    override fun scrollToTop() {
        // Only the visible tab scrolls, and only while its view exists.
        if(userVisibleHint) {
            binding?.bookCaseFragmentRecycler?.smoothScrollToPosition(0)
        }
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        arguments?.let {
            // Without a "position" argument the default is fiction in the book app and comic
            // otherwise.
            tabPosition = it.getInt(
                "position",
                if (AppConfig.isBookApp()) TabType.TYPE_FICTION else TabType.TYPE_COMIC
            )
            // Clamps to the tab count: 0 to 1 in English, 0 to 3 otherwise. For example, 7 becomes
            // 1 in English and 3 in other languages.
            if (LanguageUtils.isEnglish()) {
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

            // Only a position equal to the default is replaced by the saved choice, so an explicit
            // non-default position wins over the last tab tapped.
            if (tabPosition == if (AppConfig.isBookApp()) TabType.TYPE_FICTION else TabType.TYPE_COMIC) {
                tabPosition = if (LanguageUtils.isEnglish()) when (SelectedTabPrefs.getEnglishFavoriteSelectedType(
                        if (AppConfig.isBookApp()) TabType.TYPE_FICTION else TabType.TYPE_COMIC
                    )
                ) {
                    // The English saved value is a TabType: comic 0 is tab 0 and video 2 is tab 1.
                    // Any other saved value throws.
                    0 -> 0
                    2 -> 1
                    else -> {
                        throw IllegalStateException("un handle this type")
                    }
                } else when (SelectedTabPrefs.getFavoriteSelectedType(
                        if (AppConfig.isBookApp()) TabType.TYPE_FICTION else TabType.TYPE_COMIC
                    )
                ) {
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
        // Builds one tab per row in display order; cartoonType is taken from the row at
        // tabPosition.
        val typeList = if (LanguageUtils.isEnglish()) tabTypesEn else tabTypesZh
        typeList.forEachIndexed { index, tabItem ->
            val tab = LayoutInflater.from(requireContext())
                .inflate(R.layout.bookcase_type_item_layout, binding!!.bookCaseFragmentItemLayout, false) as TextView
            tab.setText(tabItem[0])
            tab.tag = tabItem[1]
            tab.isSelected = index == tabPosition
            tab.setOnClickListener(tabClickListener)
            binding!!.bookCaseFragmentItemLayout.addView(tab)
            if (index == tabPosition) {
                cartoonType = tabItem[1]
            }
        }
        // refresh is called here, but collection waits until the fragment is started (see
        // refresh).
        viewModel = ViewModelProvider(this)[BookcaseRecommendViewModel::class.java]
        refresh(cartoonType)
        viewModel.recommends.observe(viewLifecycleOwner) {
            updateItems(it)
        }
        viewModel.items.observe(viewLifecycleOwner) {
            updateRecommends(it)
        }

        // Each row type gets its own binder; rows of an unregistered type cannot be shown.
        adapter.register(FavoriteItemSortData::class, BookcaseItemAdapter { view ->
            val item = view.tag as FavoriteItem
            Bundle().apply {
                putString("feature_name", "collect")
                putString("content_type", TextFormatUtils.getContentTypeName(cartoonType.toCartoonType()))
                putInt("cartoon_id", item.id)
                SpmReporter.reportClick("bookcase.item.0", this)
            }

            // item.type uses the content codes from toCartoonType: 1 comic, 2 video, 3 fiction, 4
            // audio. Any other code skips the update but still opens the item.
            when (item.type) {
                1 -> FavoriteComicRepository.touchComic(item.id)
                2 -> WatchHistoryRepository.markReaded(item.id)
                3 -> FavoriteBookRepository2.touchBook(item.id)
                4 -> FavoriteAudioDao.touchAudio(item.id)
                else -> {}
            }
            // Assumes the host activity is a BaseDialogActivity; the cast throws otherwise.
            BookcaseRouter.openUrlWithSpmId(
                requireContext(),
                (requireActivity() as BaseDialogActivity)
                    .buildUrlByType(item.id, item.type, true),
                SpmReporter.buildMainSpm("bookcase.item.0")
            )
            EventTracker.trackItemClick(
                requireContext(),
                "collect",
                TextFormatUtils.getContentTypeName(cartoonType.toCartoonType()),
                item.id
            )
        })
        // The binder passes the folder key, which becomes the FOLDER_KEY argument of the folder
        // page.
        adapter.register(FavoriteFolderSortData::class, SectionAdapter {
            // Rapid repeat taps are dropped, so two folder pages are not opened on top of each
            // other.
            if (!ClickThrottle.isRapidClick()) {
                SpmReporter.reportClick(
                    SpmReporter.buildMainSpm("bookcase.favorite_folder.0"),
                    bundleOf(
                        "folder_key" to it,
                        "content_type" to TextFormatUtils.getContentTypeName(cartoonType.toCartoonType())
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
        adapter.register(FavoriteEmptyData::class, FavoriteEmptyAdapter({
            // The empty row's button browses categories when the user is logged in and shows the
            // quick login otherwise, matching the placeholder refresh chose.
            if (UserSession.hasAccessToken()) {
                Bundle().apply {
                    putString("feature_name", "collect")
                    putString("content_type", TextFormatUtils.getContentTypeName(cartoonType.toCartoonType()))
                    SpmReporter.reportClick("bookcase.go_and_see.0", this)
                }
                BookcaseRouter.openUrlWithSpmId(requireContext(), "example.app://category", null)
                EventTracker.trackGoSeeClick(
                    requireContext(),
                    "collect",
                    TextFormatUtils.getContentTypeName(cartoonType.toCartoonType())
                )
            } else {
                Bundle().apply {
                    putString("feature_name", "collect")
                    putString("content_type", TextFormatUtils.getContentTypeName(cartoonType.toCartoonType()))
                    SpmReporter.reportClick("bookcase.login_tips.0", this)
                }
                FastLoginDialogHelper.showFastLoginDialogAt(childFragmentManager)
            }
        }, { view ->
            val item = view.tag as BookcaseRecommendItem
            // A recommendation with no action URL opens by id and type. One that has a URL opens
            // it directly and is reported with id -1.
            Bundle().let { bundle ->
                bundle.putString("feature_name", "collect")
                bundle.putString("content_type", TextFormatUtils.getContentTypeName(cartoonType.toCartoonType()))
                if (item.actionUrl.isNullOrEmpty()) {
                    bundle.putInt("result_cartoon_id", item.id)
                    bundle.putString("result_content_type", TextFormatUtils.getContentTypeName(item.type))
                    // The binder must tag each recommendation view with its adapter position, or
                    // the cast throws.
                    bundle.putInt("position", view.getTag(R.id.item_adapter_position) as Int)
                    SpmReporter.reportClick("bookcase.recommend.item", bundle)
                    BookcaseRouter.openUrlWithSpmId(
                        requireContext(),
                        (requireActivity() as BaseDialogActivity).buildUrlByType(
                            item.id,
                            item.type,
                            false
                        ),
                        SpmReporter.buildMainSpm("bookcase.recommend.item")
                    )
                    EventTracker.trackRecommendClick(
                        requireContext(),
                        "collect",
                        TextFormatUtils.getContentTypeName(cartoonType.toCartoonType()),
                        TextFormatUtils.getContentTypeName(item.type),
                        item.id
                    )
                } else {
                    bundle.putString("url", item.actionUrl)
                    bundle.putInt("position", view.getTag(R.id.item_adapter_position) as Int)
                    SpmReporter.reportClick("bookcase.recommend.item", bundle)
                    BookcaseRouter.openUrlWithSpmId(
                        requireContext(),
                        item.actionUrl!!,
                        SpmReporter.buildMainSpm("bookcase.recommend.item")
                    )
                    EventTracker.trackRecommendClick(
                        requireContext(),
                        "collect",
                        TextFormatUtils.getContentTypeName(cartoonType.toCartoonType()),
                        TextFormatUtils.getContentTypeName(-1),
                        -1
                    )
                }
            }
        }))
        // Three columns; the span lookup gets this fragment so that the empty-page row can take
        // the full width.
        val layoutManager = GridLayoutManager(requireContext(), 3)
        layoutManager.spanSizeLookup = FavoriteSpanSizeLookup(this)
        binding!!.bookCaseFragmentRecycler.layoutManager = layoutManager
        // From here on, items is the adapter's data; the drag callback and refresh edit it and
        // then notify.
        adapter.items = items
        binding!!.bookCaseFragmentRecycler.adapter = adapter
        dragViewToFolderHelper = DragViewToFolderHelper(FavoriteDragViewCallback()).also {
            it.attachToRecyclerView(binding!!.bookCaseFragmentRecycler)
            // Applies any app-bar offset that arrived before the helper existed.
            it.edgeOffset = dragState
        }
    }

    private fun updateItems(list: List<Any>) {
        // Replaces the rows in place without an adapter notification.
        items.clear()
        items.addAll(list)
    }

    /** The recommendations go into the empty page's slots (its binder's payload 1). */
    private fun updateRecommends(list: List<BookcaseRecommendItem>) {
        // Only the first empty row is updated; with no empty row the list is ignored.
        val index = items.indexOfFirst { it is FavoriteEmptyData }
        if (index >= 0) {
            (items[index] as FavoriteEmptyData).recommendItems = list
            adapter.notifyItemChanged(index, 1)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered when the fragment attaches and unregistered in onDetach, so the receiver
        // lives as long as the attachment.
        LocalBroadcastManager.getInstance(context).registerReceiver(folderSyncReceiver, IntentFilter().also {
            it.addAction("broadcast_action_favorite_sync_finish")
            it.addAction("broadcast_action_login_history_sync_finish")
        })
        // The parent must implement the callback; otherwise attaching throws.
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
        // i tracks which view is being looked up, so the exception names the first missing id.
        var i = R.id.book_case_fragment_item_layout
        val linearLayout = ViewBindings.findChildViewById<LinearLayout>(inflate, i)
        if (linearLayout != null) {
            i = R.id.book_case_fragment_recycler
            val recyclerView = ViewBindings.findChildViewById<RecyclerView>(inflate, i)
            if (recyclerView != null) {
                val root = inflate as FrameLayout
                // The FrameLayout root fills both the root slot and the container slot that
                // getContainer uses for drag floats.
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
        // The page entry is removed only when the fragment is destroyed, while onPause only hides
        // it.
        SpmReportManager.removePage(Companion.hashCode(), getSpmId())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Any binding!! after this point throws; the nullable uses above skip their work instead.
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with the registration in onAttach.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(folderSyncReceiver)
    }

    override fun onPause() {
        super.onPause()
        SpmReportManager.hidePage(getSpmId(), Bundle())
    }

    override fun onResume() {
        super.onResume()
        // Recomputed on every resume, so the parent sees the current state even after changes made
        // elsewhere.
        updateCallbackState()
        if (UserSession.hasAccessToken()) {
            // Only logged-in users sync. Drops into folders set the pending flag, and returning
            // here pushes them.
            if (FavoriteSyncTask.isPendingSync()) {
                FavoriteSyncTask.requestSync()
                // The flag lives in the companion object, so the notice shows at most once per
                // process for all instances.
                if (showSyncToast) {
                    ToastUtils.showShort(getString(R.string.base_res_cmui_all_sycn_cloud_favorite))//提示同步云端数据
                    showSyncToast = false
                }
            }
        }
        SpmReportManager.enterPage(Companion.hashCode(), getSpmId(), Bundle())
    }
}
