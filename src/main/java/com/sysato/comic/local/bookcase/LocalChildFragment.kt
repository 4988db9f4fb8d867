/*
 * Shows locally imported books in a three-column grid, with an add tile always placed last. The
 * view model's books flow is collected for the life of the view. Each emission is diffed against
 * the shown list off the main thread, dispatched to the adapter and then copied into that list.
 * The adapter reads dataList directly, so the list and the adapter notifications must change
 * together. Tapping a book records it through sortBooks and opens it. Tapping the add tile opens
 * the system document picker, and a successful pick is passed to importBook. After each change of
 * the list, the parent ChangeListener is told whether any book is shown.
 */
package com.sysato.comic.local.bookcase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.ButtonClickDelegate
import adapter.ItemClickDelegate
import app.util2.DensityUtil
import app.comic.util2.Logger
import app.comic.util2.SpmReporter
import app.dialog4.CancelableDialogFragment
import app.list.status.ListStatusAdapter
import app.listener2.ChangeListener
import app.local.ImportViewModel
import app.rank.BaseFragment
import app.search.model.SortRecord
import app.session.ElapsedTimeTracker
import model.BookcaseAddItem
import app.bookcase.BookcaseLocalFile
import databinding.LocalChildBinding
import contract.LocalFileOpener
import contract.TitleProvider
import extras.PageSource
import extras.SpmReportManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LocalChildFragment : BaseFragment(), TitleProvider,
    PageSource {
    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: LocalChildBinding? = null
    private val binding get() = _binding!!
    /**
     * Assigned in setupViewModelObservers during onViewCreated.
     */
    private lateinit var viewModel: ImportViewModel
    /**
     * Set in onAttach, which throws unless the parent fragment implements ChangeListener.
     */
    private lateinit var bookcaseFragmentCallback: ChangeListener
    private val adapter = ListStatusAdapter()
    /**
     * This is the same list object as adapter.items, so every change to it is paired with
     * notifyDataSetChanged or a dispatched diff.
     */
    private val dataList = mutableListOf<Any>()
    /**
     * Scratch list rebuilt on each emission as the books followed by one add tile. It is only
     * copied into dataList after the diff has been dispatched.
     */
    private val latestItems = mutableListOf<Any>()

    /**
     * Builds the dialog that the loading observer shows under TAG_SHOW_LOADING_DIALOG_KEY; making
     * it non-cancelable keeps it up until loading turns false.
     */
    override fun createFragment(name: String?, args: Bundle?, view: View?): Fragment {
        return if ("show_loading" == name) {
            CancelableDialogFragment().apply { isCancelable = false }
        } else super.createFragment(name, args, view)
    }

    override fun enable(): Boolean {
        return false
    }

    override fun getSpmId(): String = "local"

    @Suppress("deprecation")
    override fun onActivityResult(req: Int, res: Int, data: Intent?) {
        super.onActivityResult(req, res, data)
        // Scheduled for every result, whatever the request code or outcome, to re-enable the
        // tracker that the add-tile click disabled.
        binding.root.postDelayed({ resetSuppressFlag() }, 2000L)
        // A cancelled pick, another request code or a result with no URI imports nothing.
        if (req == REQ_CODE_OPEN_DOC && res == Activity.RESULT_OK && data != null) {
            data.data?.let { uri ->
                viewModel.importBook(uri)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A null parent also fails the `is` check and throws.
        parentFragment.let {
            if (it is ChangeListener) {
                bookcaseFragmentCallback = it
            } else throw IllegalArgumentException("$parentFragment must implement BookCaseFragmentCallback")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        _binding = LocalChildBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        SpmReportManager.hidePage(getTitle(), getExtras())
    }

    override fun onResume() {
        super.onResume()
        // Re-sends the current book state to the parent each time this page becomes visible again.
        updateCallbackState()
        SpmReportManager.enterPage(hashCode(), getTitle(), getExtras())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        registerItemHandlers()
        // Shows only the add tile until the first books emission arrives. Done before the books
        // are collected: a first emission can come at once, and its diff reads dataList off the
        // main thread.
        resetItemsWithAddButton()
        setupViewModelObservers()
    }

    private fun setupRecyclerView() {
        // The span count of 3 must match the `% 3` column test in the decoration below.
        binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val dpLeft = DensityUtil.dpToPx(10f)
            private val dpBottom = DensityUtil.dpToPx(20f)

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Split the horizontal gap evenly across the three grid columns
                when (binding.recyclerView.getChildAdapterPosition(view) % 3) {
                    // With dpLeft = 30 px, the columns get (0, 20), (10, 10) and (20, 0). Every
                    // cell loses 20 px, so all widths stay equal, and each gap between columns is
                    // 30 px.
                    0 -> {
                        outRect.left = 0
                        outRect.right = dpLeft * 2 / 3
                    }

                    1 -> {
                        outRect.left = dpLeft / 3
                        outRect.right = dpLeft / 3
                    }

                    2 -> {
                        outRect.left = dpLeft * 2 / 3
                        outRect.right = 0
                    }
                }
                // Each cell gets dpBottom of space below it and none above.
                outRect.top = 0
                outRect.bottom = dpBottom
            }
        })
    }

    private fun setupViewModelObservers() {
        // Scoped to this fragment, so the view model survives view recreation while the fragment
        // lives.
        viewModel = ViewModelProvider(this)[ImportViewModel::class.java]

        viewModel.errorMessageData.observe(viewLifecycleOwner) {
            Toast.makeText(requireContext(), it!!, Toast.LENGTH_SHORT).show()
        }
        viewModel.loadingStateData.observe(viewLifecycleOwner) {
            // True adds the non-cancelable dialog built by createFragment; false removes it.
            if (it!!) showFragment(TAG_SHOW_LOADING_DIALOG_KEY) else removeFragment(TAG_SHOW_LOADING_DIALOG_KEY)
        }
        // Collection is cancelled when the view is destroyed, so no emission touches a cleared
        // binding or adapter.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getBooks().collect { bookList ->
                latestItems.run {
                    clear()
                    addAll(bookList)
                    add(BookcaseAddItem())
                }

                // Runs on Dispatchers.Default with move detection. It reads dataList and
                // latestItems there, and the collector stays suspended until it returns, so
                // neither list changes mid-diff. For example, old [A, add] and new [B, A, add]
                // give one insert at 0.
                val diffResult = withContext(Dispatchers.Default) {
                    DiffUtil.calculateDiff(
                        BookDiffCallback(dataList, latestItems),
                        true
                    )
                }
                // Notifications go out first, then dataList is replaced in the same main-thread
                // step, before the RecyclerView lays out again.
                diffResult.dispatchUpdatesTo(adapter)

                dataList.run {
                    clear()
                    addAll(latestItems)
                }
                // Called only after dataList holds the new items, so the size check sees them.
                updateCallbackState()
            }
        }
    }

    private fun registerItemHandlers() {
        // Must run before resetItemsWithAddButton and before the first emission, because the
        // adapter reads dataList by reference.
        adapter.items = dataList
        adapter.register(BookcaseLocalFile::class.java, ItemClickDelegate { view ->
            SpmReporter.reportClick("$E0_PAGE_KEY.item.0", getExtras())
            (view.tag as BookcaseLocalFile).run {
                viewModel.sortBooks(SortRecord(path, System.currentTimeMillis()))
                LocalFileOpener.doFileWebView(requireContext(), path)
            }
        })
        adapter.register(BookcaseAddItem::class.java, ButtonClickDelegate {
            SpmReporter.reportClick("$E0_PAGE_KEY.add.0", getExtras())
            // Stays disabled until resetSuppressFlag runs 2 seconds after a picker result.
            ElapsedTimeTracker.isEnabled = false
            openDocumentPicker()
        })
    }

    private fun resetItemsWithAddButton() {
        dataList.run {
            clear()
            add(BookcaseAddItem())
        }
        // Full refresh, because the list was replaced without a diff.
        adapter.notifyDataSetChanged()
    }

    private fun openDocumentPicker() {
        try {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                // Accepts any MIME type; the import itself decides what it can handle.
                type = "*/*"
            }
            startActivityForResult(intent, REQ_CODE_OPEN_DOC)
        } catch (e: Exception) {
            // A failure to launch the picker is caught and logged, so the click does not crash.
            Logger.errorMessage(TAG_LOG_KEY, "e: $e")
        }
    }

    private fun updateCallbackState() {
        // The add tile is always present, so a size above 1 means at least one book. Before the
        // first emission, or with no books, the size is 1 and false is sent.
        if (dataList.size > 1) bookcaseFragmentCallback.onStateChanged(3, true)
        else bookcaseFragmentCallback.onStateChanged(3, false)
    }

    override fun getTitle(): String = SpmReporter.buildMainSpm("$E0_PAGE_KEY.0.0")

    companion object {
        private const val E0_PAGE_KEY = "local_child"
        private const val REQ_CODE_OPEN_DOC = 0x7E5
        private const val TAG_LOG_KEY = "LocalChildFragment"
        private const val TAG_SHOW_LOADING_DIALOG_KEY = "show_loading"
    }

    private class BookDiffCallback(
        private val oldList: List<Any>,
        private val newList: List<Any>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        /**
         * Books match by key, two add tiles always match, and items of different types never
         * match.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return when {
                oldItem is BookcaseLocalFile && newItem is BookcaseLocalFile ->
                    oldItem.key == newItem.key

                oldItem is BookcaseAddItem && newItem is BookcaseAddItem -> true
                else -> false
            }
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return when {
                // Contents count as equal when the paths match, so a changed path redraws the cell
                // in place.
                oldItem is BookcaseLocalFile && newItem is BookcaseLocalFile ->
                    oldItem.path == newItem.path

                oldItem is BookcaseAddItem && newItem is BookcaseAddItem -> true
                else -> return false
            }
        }

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return when {
                oldItem is BookcaseLocalFile && newItem is BookcaseLocalFile -> {
                    when (oldItem.key != newItem.key) {
                        true -> "KEY_HISTORY_INDEX"
                        else -> null
                    }
                }

                else -> null
            }
        }
    }

    /**
     * Runs from the delayed post in onActivityResult.
     */
    private fun resetSuppressFlag() {
        ElapsedTimeTracker.isEnabled = true
    }
}
