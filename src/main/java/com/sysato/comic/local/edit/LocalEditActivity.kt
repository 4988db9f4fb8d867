/*
 * Shows local books in a three-column grid where the user toggles a selection flag on each book,
 * either by tapping it or through the select-all button. Deleting asks for confirmation and then
 * hands the selected books to the view model. The activity's items list is shared by reference
 * with the adapter and is refilled by ItemsCollector each time the view model's store emits.
 * initViews must run before observeViewModel because the collector calls updateSelectAll, which
 * reads the lateinit selectAll view.
 */
package com.sysato.comic.local.edit

import binder.FolderDao
import app.activity.BaseToolbarActivity
import app.util2.DensityUtil
import app.comic.util2.SpmReporter
import app.list.status.ListStatusAdapter
import app.viewmodel.LocalDataViewModel
import app.summary.BookSummary as LocalEditItem
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.layouts.dialog.DialogMessageConfirmView
import com.sysato.comic.local.R
import com.bravovio.comic.base.res.R.color
import com.bravovio.comic.base.res.R.string
import extras.PageSource
import kotlinx.coroutines.launch

/**
 * One tag ties showDialog, createDialogView and dismissDialog to the same confirmation dialog.
 */
private const val CONFIRM_DELETE_DIALOG = "CONFIRM_DELETE_DIALOG"

/**
 * 本地漫画编辑删除页面
 */
class LocalEditActivity : BaseToolbarActivity(), PageSource {

    private lateinit var selectAll: TextView
    private lateinit var delete: TextView
    private lateinit var recycler: RecyclerView

    private lateinit var viewModel: LocalDataViewModel

    /**
     * Internal so ItemsCollector can call notifyDataSetChanged after replacing the items.
     */
    internal val adapter = ListStatusAdapter()
    /**
     * The isSelected flags on these entries are the only selection state; the adapter reads this
     * same list after initAdapter assigns it.
     */
    internal val items = arrayListOf<LocalEditItem>()

    override fun getSpmId(): String =
        SpmReporter.buildMainSpm("local_edit.0.0")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleRes(R.string.local_edit_title)
        setContentView(R.layout.activity_local_edit)
        initViews()
        observeViewModel()
        initAdapter()
    }

    private fun initViews() {
        selectAll = findViewById(R.id.select_all)
        selectAll.setOnClickListener { onSelectAllClick(it) }
        delete = findViewById(R.id.delete)
        delete.setOnClickListener { onDeleteClick(it) }
        recycler = findViewById(R.id.recycler)
        recycler.apply {
            // The item decoration below assumes exactly three columns; changing the span count
            // means changing its modulo and fractions too.
            layoutManager = GridLayoutManager(this@LocalEditActivity, 3)
            adapter = this@LocalEditActivity.adapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {

                private val spacing = DensityUtil.dpToPx(10f)
                private val bottomSpacing = DensityUtil.dpToPx(20f)

                // Spreads the horizontal spacing evenly over the three columns
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Each cell gives up two thirds of the spacing in total, so every gap is the
                    // same. With spacing 30 px the columns get left/right offsets of 0/20, 10/10
                    // and 20/0, which makes both gaps 20+10=30 px. A view without an adapter
                    // position (-1) matches no branch and keeps the zero sides set by super.
                    when (recycler.getChildAdapterPosition(view) % 3) {
                        0 -> {
                            outRect.left = 0
                            outRect.right = (spacing * 2 / 3)
                        }
                        1 -> {
                            outRect.left = (spacing / 3)
                            outRect.right = (spacing / 3)
                        }
                        2 -> {
                            outRect.left = (spacing * 2 / 3)
                            outRect.right = 0
                        }
                    }
                    outRect.top = 0
                    // Only the bottom offset separates rows, so the first row has no top gap.
                    outRect.bottom = bottomSpacing
                }

            })
        }
    }

    private fun observeViewModel() {
        // The provider is scoped to this activity, so the view model outlives configuration
        // changes.
        viewModel = ViewModelProvider(this).get(LocalDataViewModel::class.java)
        // Collection runs in lifecycleScope and is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            viewModel.getStore().collect(ItemsCollector(this@LocalEditActivity))
        }
    }

    private fun initAdapter() {
        adapter.items = items
        adapter.register(LocalEditItem::class.java, FolderDao {
            // The clicked view's tag holds the book, which is matched by id against items; every
            // entry with that id flips its flag.
            val book = it.tag as LocalEditItem
            items.forEachIndexed { index, item ->
                if (item.id == book.id) {
                    item.isSelected = !item.isSelected
                    // The payload 1 asks for a partial rebind of just this cell.
                    adapter.notifyItemChanged(index, 1)
                }
            }
            // Recomputed from the flags, so selecting the last unselected book by hand also
            // switches the button to its cancel state.
            updateSelectAll()
        })
    }

    private fun onSelectAllClick(v: View) {
        // The button's own selected state tracks whether everything is selected; updateSelectAll
        // keeps it in step.
        val isSelected = v.isSelected
        if (isSelected) {
            v.isSelected = false
            clearSelection()
            selectAll.setText(getString(string.select_all))
            selectAll.setTextColor(resources.getColor(color.text_normal))
        } else {
            v.isSelected = true
            selectAllItems()
            selectAll.setText(string.cancel_select_all)
            selectAll.setTextColor(resources.getColor(color.text_highlight))
        }
    }

    private fun onDeleteClick(v: View) {
        // With nothing selected the tap does nothing and no dialog appears.
        if (items.any { it.isSelected }) {
            showDialog(CONFIRM_DELETE_DIALOG)
        }
    }

    override fun createDialogView(dialogTag: String?): View {
        if (dialogTag == CONFIRM_DELETE_DIALOG) {
            val view = DialogMessageConfirmView(this)
            view.setMessage(string.delete_confirm_message)
            view.setCancelText(string.cancel)
            view.setConfirmText(string.confirm)
            view.setConfirmClickListener { onConfirmDelete(it) }
            view.setCancelClickListener { onCancelDelete(it) }
            return view
        }
        return super.createDialogView(dialogTag)
    }

    private fun onConfirmDelete(v: View) {
        dismissDialog(CONFIRM_DELETE_DIALOG)
        // Only the selection is handed over; items stays as it is until the store emits a new
        // list.
        val selections = arrayListOf<LocalEditItem>()
        for (item in items) {
            if (item.isSelected) {
                selections += item
            }
        }
        viewModel.deleteItems(selections)
    }

    private fun onCancelDelete(v: View) {
        dismissDialog(CONFIRM_DELETE_DIALOG)
    }

    private fun selectAllItems() {
        // Only entries whose flag actually changes are rebound, which avoids redrawing the whole
        // grid.
        items.forEachIndexed { index, item ->
            if (!item.isSelected) {
                item.isSelected = true
                adapter.notifyItemChanged(index, 1)
            }
        }
    }

    private fun clearSelection() {
        items.forEachIndexed { index, item ->
            if (item.isSelected) {
                item.isSelected = false
                adapter.notifyItemChanged(index, 1)
            }
        }
    }

    // An empty list never counts as fully selected
    private fun isAllSelected(): Boolean {
        if (items.size == 0) {
            return false
        }
        for (item in items) {
            if (!item.isSelected) {
                return false
            }
        }
        return true
    }

    /**
     * Called after every emission and every tap, so the button state is always derived from items
     * and never toggled blindly.
     */
    internal fun updateSelectAll() {
        val allSelected = isAllSelected()
        if (!allSelected) {
            selectAll.isSelected = false
            selectAll.setText(getString(string.select_all))
            selectAll.setTextColor(resources.getColor(color.text_normal))
        } else {
            selectAll.isSelected = true
            selectAll.setText(string.cancel_select_all)
            selectAll.setTextColor(resources.getColor(color.text_highlight))
        }
    }

}
