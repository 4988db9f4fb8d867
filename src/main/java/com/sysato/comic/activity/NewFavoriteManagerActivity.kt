/*
 * Runs a three-column grid screen where the user picks favorite entries and favorite folders of
 * one tab and deletes them. onCreate reads the tab type, initView wires the grid, spacing and the
 * two selection adapters, and initData collects the favorites flow that fills the list. Chosen
 * item ids and folder keys live in two lists shared by the click handlers, select-all, the delete
 * path and the flow collector, which prunes them after each emission. Deleting goes through a
 * confirm dialog, removes items through the store for the tab, optionally removes the items inside
 * chosen folders, then removes the folders, and the visible list is updated by the next flow
 * emission.
 */
package com.sysato.comic.activity

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.BaseToolbarActivity
import app.channel.adapter.EditableAdapter
import app.channel.adapter.SelectableItemAdapter
import app.args.ActivityExtras
import app.dormenix.FavoriteSyncTask
import com.sysato.comic.bookcase.R.color
import com.sysato.comic.db.favorite.audio.FavoriteAudioDao
import com.sysato.comic.db.favorite.book.FavoriteBookRepository2
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository
import com.sysato.comic.db.favorite.folder.FavoriteFolderRepository
import bookcase.binding.RelativeListBinding
import app.dialog.ConfirmDialog
import extras.PageSource
import app.favorite.WatchHistoryRepository
import app.favorites.FavoriteFolderSortData
import app.favorites.FavoriteItemSortData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.bookcase.recommend.BookcaseRecommendViewModel
import app.comic.util2.SpmReporter.buildMainSpm
import com.sysato.comic.page.lifecycle.PageObserver as PageStatObserver
import app.list.status.ListStatusAdapter
import app.list.status.showNoMore
import app.ui.list.LoadingItem
import app.util2.DensityUtil

class NewFavoriteManagerActivity : BaseToolbarActivity(), PageSource {

    /**
     * Holds the mixed row list (favorite items, folders, loading and footer rows); the span
     * lookup, select-all and the diff all read its list directly.
     */
    private val adapter = ListStatusAdapter()
    private lateinit var binding: RelativeListBinding
    private lateinit var viewModel: BookcaseRecommendViewModel
    /**
     * Stays -1 until onCreate reads the extra; 0 to 3 are the tabs that deleteFavoriteItems and
     * mapTabType handle.
     */
    private var tabType = -1
    /**
     * Ids of checked FavoriteItemSortData rows; together with selectedKeys it decides whether the
     * delete button is enabled.
     */
    private val selectedIds = ArrayList<Int>()
    /**
     * Keys of checked folders; when non-empty the confirm dialog is created with its folder
     * option.
     */
    private val selectedKeys = ArrayList<String>()

    override fun getSpmId(): String = buildMainSpm("favorite_manage.0.0")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = RelativeListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra yields -1, and returning right after finish keeps initView and initData
        // from running with a tab they cannot map.
        tabType = ActivityExtras.getIntExtra(this, savedInstanceState, "type", -1)
        if (tabType == -1) {
            finish()
            return
        }

        initView()
        // The delete button starts disabled because nothing is selected yet.
        setIsDeleteBlueOrGrey(false)
        initData()
        lifecycle.addObserver(PageStatObserver(this, "15"))

    }

    private fun initView() {
        val topMargin = DensityUtil.dp(16f)
        val rightMargin = DensityUtil.dp(16f)
        val dividerVerticalMargin = DensityUtil.dp(5f)
        val leftSpace = rightMargin
        val maxLeftMargin = rightMargin
        val maxRightMargin = rightMargin

        val layoutManager = GridLayoutManager(this, 3)
        // A LoadingItem takes all 3 spans so it sits on its own full-width row; every other row
        // takes one column.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val item = adapter.list[position]
                if (item is LoadingItem) {
                    return 3
                }
                return 1
            }
        }
        binding.listView.layoutManager = layoutManager
        binding.listView.addItemDecoration(
            object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    itemView: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, itemView, parent, state)
                    val childAdapterPosition = parent.getChildAdapterPosition(itemView)
                    // Views being removed or not yet bound report -1 and get no offsets.
                    if (childAdapterPosition != -1) {
                        // The column comes from the adapter position mod 3, so the first column
                        // gets the full outer margin on the left, the last gets it on the right,
                        // and the middle splits it; with 16dp = 48px the middle gets 24px each
                        // side.
                        when {
                            childAdapterPosition % 3 == 0 -> {
                                outRect.left = maxLeftMargin
                                outRect.right = 0
                            }
                            childAdapterPosition % 3 == 1 -> {
                                outRect.left = leftSpace shr 1
                                outRect.right = maxRightMargin shr 1
                            }
                            else -> {
                                outRect.left = 0
                                outRect.right = maxRightMargin
                            }
                        }
                        outRect.top = topMargin
                        outRect.bottom = dividerVerticalMargin
                    }
                }
            }
        )

        binding.listView.adapter = adapter

        // Clicking a favorite item toggles its id in selectedIds and recomputes the delete button
        // state from both selection lists.
        adapter.register(FavoriteItemSortData::class.java, SelectableItemAdapter(selectionModeEnabled = {
            true
        }, checkedPredicate = { data ->
            selectedIds.contains(data)
        }, itemClickListener = { position, data ->
            if (selectedIds.contains(data.data.id)) {
                selectedIds.remove(data.data.id)
            } else {
                selectedIds.add(data.data.id)
            }
            setIsDeleteBlueOrGrey(selectedIds.size > 0 || selectedKeys.size > 0)
        }))
        // Folders are toggled by key in the same way, so a folder and its items are tracked
        // separately.
        adapter.register(
            FavoriteFolderSortData::class.java, EditableAdapter(
                { true },
                { key ->
                    selectedKeys.contains(key)
                },
                { key ->
                    if (selectedKeys.contains(key)) {
                        selectedKeys.remove(key)
                    } else {
                        selectedKeys.add(key)
                    }
                    setIsDeleteBlueOrGrey(selectedIds.size > 0 || selectedKeys.size > 0)
                }
            )
        )
        binding.subtitleView.setOnClickListener {
            onSelectAllClick(it)
        }
        binding.titleView.setOnClickListener {
            onDeleteClick(it)
        }
    }

    private fun onDeleteClick(view: View) {
        // Does nothing when no item and no folder is checked.
        if (selectedIds.size > 0 || selectedKeys.size > 0) {
            val factory = ConfirmDialog.factory
            val containDir = selectedKeys.size > 0
            // The dialog's isChecked flag is passed on as containdir, so the items inside selected
            // folders are deleted only when it is set.
            factory.create(containDir, { _, isChecked ->
                lifecycleScope.launch {
                    deleteFavoriteItems(selectedIds)
                    deleteSelectedAndRefresh(selectedKeys, isChecked)
                }
                setIsDeleteBlueOrGrey(false)
                binding.subtitleView.isSelected = false
                updateSelectAllButtonView()

                // 标记
                FavoriteSyncTask.markPendingSync()
            }, this::onDeleteConfirmed).show(supportFragmentManager, "delete_favorite")
        }
    }

    private fun onDeleteConfirmed(view: View) {

    }

    private fun onSelectAllClick(selectAllView: View) {
        // The select-all view's selected state is the toggle: a second tap clears both lists
        // instead of selecting again.
        if (selectAllView.isSelected) {
            selectAllView.isSelected = false
            selectedIds.clear()
            selectedKeys.clear()
        } else {
            selectAllView.isSelected = true
            selectedIds.clear()
            selectedKeys.clear()
            // Only FavoriteItemSortData and FavoriteFolderSortData rows are collected; loading and
            // footer rows are skipped.
            for (o in this.adapter.list) {
                when (o) {
                    is FavoriteItemSortData -> {
                        selectedIds.add(o.data.id)
                    }
                    is FavoriteFolderSortData -> {
                        selectedKeys.add(o.data.folder.key)
                    }
                }
            }
        }
        updateSelectAllButtonView()
        // Every row is marked changed so each adapter re-reads the checked predicates against the
        // updated lists.
        this.adapter.notifyItemRangeChanged(0, this.adapter.list.size, 5)
        setIsDeleteBlueOrGrey(selectedIds.size > 0 || selectedKeys.size > 0)
    }


    private fun initData() {
        viewModel = ViewModelProvider(this).get(BookcaseRecommendViewModel::class.java)
        // A non-empty recommendation list adds the no-more footer to the grid.
        viewModel.recommends.observe(this, Observer {
            // Recommendations in show the no-more footer.
            if (!it.isNullOrEmpty()) {
                adapter.showNoMore()
            }
        })

        lifecycleScope.launchWhenCreated {
            viewModel.createFavoriteFlow(tabType.mapTabType()).collect {
                // An empty emission means nothing is left to manage in this tab, so the screen
                // closes.
                if (it.isEmpty()) {
                    finish()
                } else {
                    // The diff is computed off the main thread; the old list is read before it is
                    // replaced because withContext suspends until the diff finishes.
                    val calculateDiff = withContext(Dispatchers.Default) {
                        DiffUtil.calculateDiff(FavoriteDiffCallback(it, adapter.list), true)
                    }
                    // The list contents are swapped before dispatchUpdatesTo so the adapter's
                    // counts match the new list when the diff notifications arrive.
                    adapter.list.clear()
                    adapter.list.addAll(it)
                    calculateDiff.dispatchUpdatesTo(adapter)
                    // Non-item rows add -1 so ids line up with row positions; e.g. selectedIds [4,
                    // 7] against a new list of item 4 and one folder gives ids [4, -1] and leaves
                    // selectedIds as [4].
                    var ids = arrayListOf<Int>()
                    for (i in it) {
                        if (i is FavoriteItemSortData) {
                            ids.add(i.data.id)
                        } else {
                            ids.add(-1)
                        }
                    }
                    var cacheIdsList = selectedIds.filter {
                        ids.contains(it)
                    }
                    selectedIds.clear()
                    selectedIds.addAll(cacheIdsList)


                    // The same pruning for folder keys, with an empty string for rows that are not
                    // folders.
                    var keys = arrayListOf<String>()
                    for (i in it) {
                        if (i is FavoriteFolderSortData) {
                            keys.add(i.data.folder.key)
                        } else {
                            keys.add("")
                        }
                    }

                    var keysCacheList = selectedKeys.filter {
                        keys.contains(it)
                    }
                    selectedKeys.clear()
                    selectedKeys.addAll(keysCacheList)
                }
            }
        }
    }

    private suspend fun deleteSelectedAndRefresh(
        selectedKeys: ArrayList<String>,
        containdir: Boolean
    ) {
        // When the folder option is set, the ids of every item inside each selected folder are
        // gathered from the current list and deleted first.
        if (containdir) {
            // 文件夹下的数据也要删除
            val folderDataIds = arrayListOf<Int>()
            adapter.list.forEach lit@{
                when (it) {
                    is FavoriteFolderSortData -> {
                        if (selectedKeys.contains(it.data.folder.key)) {
                            folderDataIds.addAll(
                                it.data.items.map {
                                    it.data.id
                                }
                            )
                            // return@lit only skips to the next row, acting like continue in
                            // forEach.
                            return@lit
                        }
                    }
                    else -> return@lit
                }
            }
            deleteFavoriteItems(folderDataIds)
        }
        // Folders are removed whether or not their contents were deleted.
        FavoriteFolderRepository.removeFoldersInChunks(selectedKeys)
    }

    /**
     * titleView serves as the delete button; enabled, clickable and text color all follow the
     * flag.
     */
    private fun setIsDeleteBlueOrGrey(isDelete: Boolean) {
        val deleteView = binding.titleView
        deleteView.isEnabled = isDelete
        deleteView.isClickable = isDelete
        if (isDelete) {
            deleteView.setTextColor(deleteView.resources.getColor(color.deleteEnabled))
        } else {
            deleteView.setTextColor(deleteView.resources.getColor(color.deleteDisabled))
        }
    }

    /**
     * The select-all label and color follow the view's selected state, so this must run after that
     * state changes.
     */
    private fun updateSelectAllButtonView() {
        if (binding.subtitleView.isSelected) {
            binding.subtitleView.setText(com.bravovio.comic.base.res.R.string.selectAllChecked)
            binding.subtitleView.setTextColor(
                resources.getColor(color.selectAllChecked)
            )
            return
        }
        binding.subtitleView.setText(com.bravovio.comic.base.res.R.string.selectAllUnchecked)
        binding.subtitleView.setTextColor(
            resources.getColor(color.selectAllUnchecked)
        )
    }

    /**
     * Maps the screen's tab index to the value createFavoriteFlow expects: 0 to 1, 1 to 3, 2 to 2,
     * 3 to 4; any other value throws IllegalStateException.
     */
    fun Int.mapTabType(): Int {
        return when (this) {
            0 -> {
                1
            }
            1 -> {
                3
            }
            2 -> {
                2
            }
            3 -> {
                4
            }
            else -> {
                error("Un handle tabType: $this")
            }
        }
    }

    private suspend fun deleteFavoriteItems(ids: ArrayList<Int>) {
        // The same ids go to a different store per tab; an unknown tab does nothing.
        when (tabType) {
            0 -> {
                FavoriteComicRepository.deleteComics(ids)
            }
            1 -> {
                FavoriteBookRepository2.dao.deleteBooks(ids)
            }
            2 -> {
                WatchHistoryRepository.saveComicDetailAll(ids)
            }
            3 -> {
                FavoriteAudioDao.deleteAudios(ids)
            }
            else -> Unit
        }
    }

    /**
     * The constructor takes the new list first and the old list second, which matches the call in
     * initData.
     */
    private class FavoriteDiffCallback(private val newData: List<Any>, private val oldData: List<Any>) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldData.size
        }

        override fun getNewListSize(): Int {
            return newData.size
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Contents always count as equal, so rows matched by id or key are moved or kept but
            // never rebound by the diff.
            return true
        }

        /**
         * Items match by id and folders by folder key; rows of different or other types never
         * match, so they are removed and inserted.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldData[oldItemPosition]
            val newItem = newData[newItemPosition]
            if (oldItem is FavoriteItemSortData && newItem is FavoriteItemSortData) {
                return oldItem.data.id == newItem.data.id
            } else if (oldItem is FavoriteFolderSortData && newItem is FavoriteFolderSortData) {
                return oldItem.data.folder.key == newItem.data.folder.key
            }
            return false
        }
    }
}
