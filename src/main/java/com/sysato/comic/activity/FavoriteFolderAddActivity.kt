/*
 * Lets the user pick several favorite folders from a three-column grid and returns the chosen ids
 * to the caller. onCreate reads the required "type" extra, registers a selectable item binder
 * whose check state and clicks both go through selectedIds, and then starts observeFolders. That
 * flow refills the shared folders list on every emission and removes selected ids whose folder has
 * disappeared. The save button reports a click with the folder key, puts selectedIds in the result
 * intent under "ids", and finishes with RESULT_OK.
 */
package com.sysato.comic.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.args.ActivityExtras
import app.channel.adapter.SelectableItemAdapter
import bookcase.binding.TextRecyclerBinding
import com.sysato.comic.bookcase.R
import app.activity.BaseToolbarActivity
import app.activity.FavoriteFolderListViewModel
import extras.PageSource
import extras.SpmReportManager
import app.favorites.FavoriteItemSortData
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import com.drakeet.multitype.MultiTypeAdapter
import app.comic.util2.SpmReporter as SpmBuilder
import app.util2.DensityUtil

class FavoriteFolderAddActivity : BaseToolbarActivity(), PageSource {

    private lateinit var binding: TextRecyclerBinding
    /**
     * Ids of the checked folders. The click listener toggles membership, the binder reads it to
     * draw check state, and every folder emission prunes it.
     */
    private val selectedIds = ArrayList<Int>()
    /**
     * The same list instance is handed to adapter.items, so emit updates it in place and then
     * notifies the adapter rather than replacing the list.
     */
    private val folders = ArrayList<FavoriteItemSortData>()

    // Three columns: full gap on the outer edges, half gaps around the middle column
    private inner class FolderItemDecoration : RecyclerView.ItemDecoration() {
        private val offsetTop = DensityUtil.dpToPx(16f)
        private val offsetSide = DensityUtil.dpToPx(16f)
        private val offsetBottom = DensityUtil.dpToPx(5f)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            // Views without an adapter position, or beyond the current folder list, get no offsets
            // set here.
            if (position < 0 || position >= folders.size) {
                return
            }

            // Every column gets 16dp of horizontal offset in total, so the cells stay equal width.
            // At 32px for 16dp, position 4 (4 % 3 = 1) gets 16px on each side, position 3 gets
            // 32px on the left only, and position 5 gets 32px on the right only.
            when (position % 3) {
                0 -> {
                    outRect.left = offsetSide
                    outRect.right = 0
                }
                1 -> {
                    outRect.left = offsetSide shr 1
                    outRect.right = offsetSide shr 1
                }
                else -> {
                    outRect.left = 0
                    outRect.right = offsetSide
                }
            }

            outRect.top = offsetTop
            outRect.bottom = offsetBottom
        }
    }

    private var type = -1

    private var folderKey = ""

    private lateinit var viewModel: FavoriteFolderListViewModel

    private val adapter = MultiTypeAdapter()
    private val itemDecoration = FolderItemDecoration()

    /**
     * Keeps the binder in selection mode at all times, so every item shows a checkable state.
     */
    private object AlwaysTrueSupplier : () -> Boolean {
        override fun invoke() = true
    }

    private fun observeFolders() {
        viewModel = ViewModelProvider(this).get(FavoriteFolderListViewModel::class.java)
        lifecycleScope.launch {
            // Collection runs in lifecycleScope and is cancelled with the activity. Each emission
            // replaces the folders entirely before the stale selections are filtered.
            viewModel.observeFolders(type).collect(object : FlowCollector<List<FavoriteItemSortData>> {
                override suspend fun emit(value: List<FavoriteItemSortData>) {
                    folders.clear()
                    folders.addAll(value)
                    adapter.notifyDataSetChanged()

                    // Drop selections whose folder no longer exists
                    val ids = folders.map { it.data.id }
                    val filtered = selectedIds.filter { ids.contains(it) }
                    selectedIds.clear()
                    selectedIds.addAll(filtered)
                }
            })
        }
    }

    /**
     * The folder_key sent with the click matches the one getExtras supplies for page reporting.
     */
    private fun onSaveClick(view: View) {
        SpmReportManager.reportClick(
            SpmBuilder.buildMainSpm("favorite_folder_add.add.0"),
            bundleOf(Pair("folder_key", folderKey)))

        val intent = Intent()
        intent.putExtra("ids", selectedIds)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun getSpmId(): String = SpmBuilder.buildMainSpm("favorite_folder_add.0.0")

    override fun getExtras(): Bundle? {
        return bundleOf(Pair("folder_key", folderKey))
    }

    override fun enable(): Boolean {
        return super<PageSource>.enable()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TextRecyclerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitle(getString(R.string.favorite_folder_add_title))

        // type must be read before observeFolders, which queries folders by it. -1 means the
        // caller gave none, so the activity finishes.
        type = ActivityExtras.getIntExtra(this, savedInstanceState, "type", -1)
        folderKey = ActivityExtras.getStringExtra2(this, savedInstanceState, "key", "")

        if (type == -1) {
            finish()
        }

        adapter.items = folders
        // checkedPredicate reads selectedIds on each bind, so check marks reflect the list's
        // contents whenever an item is rebound.
        adapter.register(FavoriteItemSortData::class.java, SelectableItemAdapter(
                selectionModeEnabled = AlwaysTrueSupplier,
                checkedPredicate = { id: Int -> selectedIds.contains(id) },
                itemClickListener = { _: Int, data: FavoriteItemSortData ->
                    if (selectedIds.contains(data.data.id)) {
                        selectedIds.remove(data.data.id)
                    } else {
                        selectedIds.add(data.data.id)
                    }
                }))

        binding.recyclerView.run {
            layoutManager = androidx.recyclerview.widget.GridLayoutManager(context, 3)
            addItemDecoration(itemDecoration)
            setAdapter(this@FavoriteFolderAddActivity.adapter)
        }

        binding.textView.setOnClickListener(this::onSaveClick)

        // Started last, once type is set and the adapter and grid are ready to show the first
        // emission.
        observeFolders()
    }
}
