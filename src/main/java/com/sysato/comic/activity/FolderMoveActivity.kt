/*
 * Lets the user pick a destination folder and hands its key back to the caller as an activity
 * result. onCreate reads the "type" and "key" extras and builds a three-column grid. It then
 * registers one adapter for the leading ClickableItem and one for FavoriteFolderSortData rows.
 * loadFolders fills the shared adapter list from FolderPickerViewModel. Each way of choosing (the
 * leading item, a folder cell, or a folder made in the create dialog) reports a click or log and
 * then ends in returnFolderKey, which sets RESULT_OK with "folder_key" and finishes.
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
import app.activity.BaseToolbarActivity
import app.activity.FolderPickerViewModel
import app.args.ActivityExtras
import app.util2.DensityUtil
import app.comic.util2.ClickThrottle
import app.comic.util2.SpmReporter
import app.channel.adapter.ClickableItem
import app.channel.adapter.ClickableItemAdapter
import app.channel.adapter.SimpleAdapter
import app.favorites.FavoriteFolderSortData
import app.list.status.ListStatusAdapter
import bookcase.binding.ImageTextBinding
import com.sysato.comic.bookcase.R
import com.sysato.comic.dialog.FavoriteFolderCreateDialogFragment
import extras.PageSource
import extras.SpmReportManager
import kotlinx.coroutines.launch

class FolderMoveActivity : BaseToolbarActivity(), PageSource {

    /**
     * One list feeds the grid, is rebuilt by loadFolders, and bounds the item decoration's
     * offsets.
     */
    private val adapter = ListStatusAdapter()

    private lateinit var binding: ImageTextBinding

    /**
     * -1 marks a missing "type" extra; onCreate finishes the activity in that case.
     */
    private var type: Int = -1
    private var key: String = ""

    private lateinit var viewModel: FolderPickerViewModel

    /**
     * Each column's left plus right inset adds up to 16dp (16+0, 8+8, 0+16), so all three cells
     * get the same width and the gaps between them are 8dp.
     */
    private val itemDecoration = object : RecyclerView.ItemDecoration() {

        private val offsetTop = DensityUtil.dpToPx(16f)
        private val offsetSide = DensityUtil.dpToPx(16f)
        private val offsetBottom = DensityUtil.dpToPx(5f)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            val position = parent.getChildAdapterPosition(view)
            // Views without a valid adapter position, such as NO_POSITION (-1) during removal,
            // keep the empty insets from super.
            if (position >= 0 && position < adapter.list.size) {
                //第一列
                val column = position % 3
                if (column == 0) {
                    outRect.left = offsetSide
                    outRect.right = 0
                } else if (column == 1) {
                    //中间列
                    outRect.left = offsetSide shr 1
                    outRect.right = offsetSide shr 1
                } else {
                    //最后列
                    outRect.left = 0
                    outRect.right = offsetSide
                }

                outRect.top = offsetTop
                outRect.bottom = offsetBottom
            }
        }
    }

    override fun getSpmId(): String = SpmReporter.buildMainSpm("favorite_folder_move.0.0")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ImageTextBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = getString(R.string.folder_move_title)

        type = ActivityExtras.getIntExtra(this, savedInstanceState, "type", -1)
        key = ActivityExtras.getStringExtra2(this, savedInstanceState, "key", "")
        // finish only schedules closing, so the setup below still runs in this call.
        if (type == -1)
            finish()

        binding.listView.apply {
            layoutManager = GridLayoutManager(this@FolderMoveActivity, 3)
            addItemDecoration(itemDecoration)
            adapter = this@FolderMoveActivity.adapter
        }
        // The leading entry stands for no particular folder and returns the fixed key "-1".
        adapter.register(ClickableItem::class.java, ClickableItemAdapter {
            SpmReportManager.reportClick(
                SpmReporter.buildMainSpm("favorite_folder_move.item.0"),
                bundleOf("folder_key" to "-1")
            )
            returnFolderKey("-1")
        })
        // The lambda's key is the clicked folder's key and shadows the key field.
        adapter.register(FavoriteFolderSortData::class.java, SimpleAdapter { key ->
            SpmReportManager.reportClick(
                SpmReporter.buildMainSpm("favorite_folder_move.item.0"),
                bundleOf("folder_key" to key)
            )
            returnFolderKey(key)
        })
        binding.layoutContainer.setOnClickListener {
            // Throttling keeps a burst of taps from adding several create dialogs.
            if (ClickThrottle.isRapidClick())
                return@setOnClickListener
            SpmReportManager.reportLog(
                SpmReporter.buildMainSpm("favorite_folder_move.create_folder.0")
            )
            // commitAllowingStateLoss lets the dialog be added even after state is saved; the
            // dialog's callback returns the new folder's key.
            supportFragmentManager
                .beginTransaction()
                .add(FavoriteFolderCreateDialogFragment.newInstance(type) {
                    returnFolderKey(it)
                }, "favorite_folder_create")
                .commitAllowingStateLoss()
        }
        loadFolders()
    }

    private fun loadFolders() {
        // ViewModelProvider(this) keeps the view model across configuration changes, and
        // lifecycleScope cancels the collection when the activity is destroyed.
        viewModel = ViewModelProvider(this).get(FolderPickerViewModel::class.java)
        lifecycleScope.launch {
            viewModel.observeFoldersExcluding(type, key)
                .collect {
                    // Each emission rebuilds the list with the ClickableItem at position 0, e.g.
                    // two folders give three cells.
                    adapter.list.clear()
                    adapter.list.add(ClickableItem())
                    adapter.list.addAll(it)
                    adapter.notifyDataSetChanged()
                }
        }
    }

    private fun returnFolderKey(key: String) {
        val data = Intent()
        data.putExtra("folder_key", key)
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
