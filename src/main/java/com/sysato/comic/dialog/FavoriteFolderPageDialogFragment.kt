/*
 * Shows one favorite folder as a full-screen dialog with a three-column grid, and supports an edit
 * mode for selecting, deleting, moving and adding items, renaming the folder, and drag-to-remove.
 * Folder data comes from FavoriteFolderViewModel through observeFolders into the shared items
 * list, which is diffed into the adapter. User actions write through the repository objects inside
 * coroutines, usually followed by refreshFolder and FavoriteSyncTask.markPendingSync. The
 * adapter's lambdas read the shared items, selectedIds, editMode and dragPosition state. The
 * binding exists only between onCreateView and onDestroyView, and observation starts in
 * onActivityCreated, after onViewCreated has wired the views.
 */
package com.sysato.comic.dialog

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.channel.adapter.SelectableItemAdapter
import com.drakeet.multitype.MultiTypeAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.apps.BaseDialogActivity
import com.sysato.comic.bookcase.R
import com.sysato.comic.db.favorite.audio.FavoriteAudioDao
import com.sysato.comic.db.favorite.book.FavoriteBookRepository2
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository
import com.sysato.comic.db.favorite.folder.FavoriteFolderRepository
import bookcase.binding.BookcaseSearchBinding
import app.util2.DensityUtil
import dimension.DimensionUtils
import app.counter.ItemDragHelper
import app.favorites.FavoriteItemSortData
import app.favorite.WatchHistoryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.folder.Folder
import app.folder.FolderContent
import app.navigation.BookcaseRouter
import extras.PageSource
import extras.SpmReportManager
import app.dormenix.FavoriteSyncTask
import app.time.Clock
import app.comic.util2.KeyboardUtils2
import app.comic.util2.SpmReporter
import app.comic.util2.TextFormatUtils

class FavoriteFolderPageDialogFragment : DialogFragment(), PageSource {
    companion object {
        /**
         * Both values go into the arguments bundle, so onCreate can read them back when the
         * fragment is recreated without this factory.
         */
        fun newInstance(folderKey: String, openFolderNameEdit: Boolean): FavoriteFolderPageDialogFragment {
            val dialog = FavoriteFolderPageDialogFragment()
            val bundle = Bundle().apply {
                putString("FOLDER_KEY", folderKey)
                putBoolean("OPEN_FOLDER_NAME_EDIT_KEY", openFolderNameEdit)
            }
            dialog.arguments = bundle
            return dialog
        }
    }

    // 状态变量
    private lateinit var viewModel: FavoriteFolderViewModel
    /**
     * Stays null until observeFolders receives its first non-empty emission, so until then the add
     * and move buttons only send their click reports.
     */
    private var folder: Folder? = null
    /**
     * Set to true for one pending rename. observeFolders clears it the first time it opens the
     * editor, and onSaveInstanceState saves the cleared value so a recreation does not open the
     * editor again.
     */
    private var openFolderNameEdit = false
    private var binding: BookcaseSearchBinding? = null
    private var editMode = false
    private var nameEditing = false
    /**
     * Stays "" when no key was supplied; onActivityCreated then dismisses the dialog.
     */
    private var folderKey = ""

    private val adapter = MultiTypeAdapter()
    private val items = ArrayList<FavoriteItemSortData>() // 当前显示的数据列表
    private val selectedIds = ArrayList<Int>()  // 当前选中的 ID 集合
    /**
     * Holds -1 when nothing is being dragged. The adapter compares each cell position against it
     * to draw the dragged state.
     */
    private var dragPosition = -1  // 当前正在拖拽的 item 位置
    private val decoration = GridSpacingDecoration()  // 布局间距装饰器：网格间距。

    /**
     * With an id it drops just that entry; with no argument it empties the whole selection, as
     * onEditClick does when toggling edit mode.
     */
    private fun removeSelection(id: Int? = null) {
        if (id != null) {
            selectedIds.remove(id)
        } else {
            selectedIds.clear()
        }
    }

    private fun showBottomBars() {
        val binding = requireBinding()
        binding.contentLayout.visibility = View.VISIBLE
        binding.actionLayout.visibility = View.VISIBLE
        // The selection bar starts 64dp below its resting place and the action bar 96dp below;
        // both slide up to zero together over 400ms.
        val selectAnim = ObjectAnimator.ofFloat(binding.contentLayout, "translationY", DimensionUtils.dpToPx(64), 0f).apply {
            duration = 400
        }
        val actionAnim = ObjectAnimator.ofFloat(binding.actionLayout, "translationY", DimensionUtils.dpToPx(96), 0f).apply {
            duration = 400
        }
        AnimatorSet().apply {
            playTogether(selectAnim, actionAnim)
        }.start()
    }

    private fun updateButtonStates() {
        // All six views follow one flag, so the selection state shows on the delete controls
        // (actionIcon/actionText/countText) and the move controls
        // (emptyLayout/emptyMessage/clearIcon) alike.
        val enabled = hasSelection()
        requireBinding().actionIcon.isEnabled = enabled
        requireBinding().actionText.isSelected = enabled
        requireBinding().countText.isSelected = enabled
        requireBinding().emptyLayout.isEnabled = enabled
        requireBinding().emptyMessage.isSelected = enabled
        requireBinding().clearIcon.isSelected = enabled
    }

    private fun setEditMode(enabled: Boolean) {
        editMode = enabled
        // Entering edit mode shows the rename bar and reveals the bottom bars. Leaving it hides
        // them and closes any open name editor with confirm=true, which saves a typed non-blank
        // name.
        if (enabled) {
            requireBinding().searchBar.visibility = View.VISIBLE
            requireBinding().titleText.text = resources.getString(R.string.w)
            updateButtonStates()
            showBottomBars()
        } else {
            requireBinding().searchBar.visibility = View.GONE
            requireBinding().titleText.text = resources.getString(R.string.folder_edit)
            hideBottomBars()
            setNameEditing(false, true)
        }
        // Every cell is rebound with payload 2, so each one reads the new editMode through the
        // adapter's lambda.
        adapter.notifyItemRangeChanged(0, adapter.itemCount, 2)
    }

    fun setNameEditing(editing: Boolean, confirm: Boolean = false) {
        nameEditing = editing
        // Opening copies the shown name into the input and puts the caret after its last
        // character, e.g. at index 5 for a five-character name.
        if (editing) {
            requireBinding().searchInput.visibility = View.VISIBLE
            val current = requireBinding().footerMessage.text
            requireBinding().searchInput.setText(current)
            requireBinding().searchInput.requestFocus()
            requireBinding().searchInput.setSelection(current?.length ?: 0)
            KeyboardUtils2.showKeyboard(context, requireBinding().searchInput)
        } else {
            requireBinding().searchInput.visibility = View.GONE
            // Only a confirmed close saves. The input is trimmed, so "  Comics " becomes "Comics",
            // while input of only spaces trims to "" and leaves the name unchanged. The input is
            // cleared only on confirm.
            if (confirm) {
                val text = requireBinding().searchInput.text?.toString()?.trim()
                if (!text.isNullOrEmpty() && !text.isBlank()) {
                    requireBinding().footerMessage.text = text
                    val f = folder
                    if (f != null) {
                        // A copy with the new name and timestamp is saved in the background, and
                        // the local folder is replaced right away, so later reads see the new name
                        // before the write completes.
                        val update = f.copy(name = text, updatedAt = Clock.now())
                        viewLifecycleOwner.lifecycleScope.launch {
                            FavoriteFolderRepository.updateFolder(update)
                            FavoriteSyncTask.markPendingSync()
                        }
                        folder = update
                    }
                }
                requireBinding().searchInput.setText("")
            }
            KeyboardUtils2.hideKeyboard(context, requireBinding().searchInput)
        }
    }

    private fun setBottomBarVisible(visible: Boolean) {
        if (visible) {
            requireBinding().footerPrimaryIcon.visibility = View.VISIBLE
            requireBinding().footerSecondaryIcon.visibility = View.VISIBLE
        } else {
            requireBinding().footerPrimaryIcon.visibility = View.GONE
            requireBinding().footerSecondaryIcon.visibility = View.GONE
        }
    }

    private fun setHighlight(enabled: Boolean) {
        // Color 0 is fully transparent, which removes the highlight.
        requireBinding().searchLayout.setBackgroundColor(
            if (enabled) ContextCompat.getColor(requireBinding().searchLayout.context, R.color.drag_remove) else 0
        )
    }

    private fun requireBinding(): BookcaseSearchBinding = binding!!

    /**
     * 判断是否已选。
     */
    private fun isIdSelected(id: Int): Boolean = selectedIds.contains(id)

    private fun hasSelection(): Boolean = selectedIds.size > 0

    private fun hideBottomBars() {
        val binding = requireBinding()
        // Mirror of showBottomBars: the bars slide down by 64dp and 96dp. They are moved only by
        // translation, so their visibility stays VISIBLE.
        val selectAnim = ObjectAnimator.ofFloat(binding.contentLayout, "translationY", 0f, DimensionUtils.dpToPx(64)).apply {
            duration = 400
        }
        val actionAnim = ObjectAnimator.ofFloat(binding.actionLayout, "translationY", 0f, DimensionUtils.dpToPx(96)).apply {
            duration = 400
        }
        AnimatorSet().apply {
            playTogether(selectAnim, actionAnim)
        }.start()
    }

    private fun observeFolders() {
        viewModel = ViewModelProvider(this).get(FavoriteFolderViewModel::class.java)
        // Collection is tied to the fragment's lifecycleScope, not to viewLifecycleOwner.
        lifecycleScope.launch {
            viewModel.getFolderByKey(folderKey).collect { data ->
                if (data == null || data.data.items.isEmpty()) {
                    // A missing folder or a folder with no items re-enables auto sync, removes the
                    // folder record if it is empty, and closes the dialog.
                    FavoriteSyncTask.setAutoSyncAllowed(true)
                    FavoriteFolderRepository.removeFolderIfEmpty(folderKey)
                    dismissAllowingStateLoss()
                } else {
                    folder = data.data.folder
                    requireBinding().footerMessage.text = data.data.folder.name
                    if (openFolderNameEdit) {
                        openFolderNameEdit = false
                        setEditMode(true)
                        setNameEditing(true)
                        // Showing the keyboard is retried after the input has been laid out. The
                        // binding check covers a view destroyed before the posted block runs.
                        requireBinding().searchInput.post {
                            if (binding != null) {
                                KeyboardUtils2.showKeyboard(context, requireBinding().searchInput)
                            }
                        }
                    }
                    val newItems = data.data.items
                    val oldItems = ArrayList(items)
                    // The diff runs off the main thread against a snapshot of the current list.
                    // While it runs, a drag removal can change items.
                    val diffResult = withContext(Dispatchers.Default) {
                        DiffUtil.calculateDiff(FolderDiffCallback(newItems, oldItems), true)
                    }
                    // If items still matches the snapshot, the computed diff is valid and is
                    // dispatched. Otherwise the adapter is fully refreshed, because the diff no
                    // longer describes what the adapter shows.
                    val unchanged = items == oldItems
                    items.clear()
                    items.addAll(newItems)
                    if (unchanged) diffResult.dispatchUpdatesTo(adapter) else adapter.notifyDataSetChanged()
                    // 只保留仍在新列表中的已选 ID
                    val selected = ArrayList<Int>()
                    // Keeps only the selected ids that are still in the new data. For example, a
                    // selection of [4, 7] with new ids [7, 9] becomes [7], so moved or removed
                    // items cannot stay selected.
                    selectedIds.forEach { id ->
                        if (newItems.map { it.data.id }.contains(id)) {
                            selected.add(id)
                        }
                    }
                    selectedIds.clear()
                    selectedIds.addAll(selected)
                    updateButtonStates()
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // An empty key means no folder was given. The dismissal is posted, and observeFolders
        // still runs below.
        if (folderKey.isEmpty()) {
            dismissAllowingStateLoss()
        }
        observeFolders()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request code 51 matches onAddClick. Each returned id becomes a FolderContent entry
            // for this folder, stamped with the current time.
            51 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val ids = data?.getIntegerArrayListExtra("ids")
                    if (!ids.isNullOrEmpty()) {
                        viewLifecycleOwner.lifecycleScope.launch {
                            ids.map { FolderContent(it, folderKey, Clock.now()) }
                                .let { FavoriteFolderRepository.saveFolders(it) }
                            FavoriteFolderRepository.refreshFolder(folderKey)
                            FavoriteSyncTask.markPendingSync()
                        }
                    }
                }
            }
            // Request code 50 matches onMoveClick. The selected ids are saved under the returned
            // target key. The current folder is removed if that left it empty, and both folders
            // are refreshed. The local folderKey shadows the field, so the field is reached
            // through the qualified this.
            50 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val folderKey = data?.getStringExtra("folder_key")
                    if (folderKey != null) {
                        viewLifecycleOwner.lifecycleScope.launch {
                            selectedIds.map { FolderContent(it, folderKey, Clock.now()) }
                                .let { FavoriteFolderRepository.saveFolders(it) }
                            FavoriteFolderRepository.removeFolderIfEmpty(this@FavoriteFolderPageDialogFragment.folderKey)
                            FavoriteFolderRepository.refreshFolder(this@FavoriteFolderPageDialogFragment.folderKey)
                            FavoriteFolderRepository.refreshFolder(folderKey)
                            // The selection is cleared only after the saves, so the list mapped
                            // above is not emptied while in use.
                            selectedIds.clear()
                            updateButtonStates()
                            FavoriteSyncTask.markPendingSync()
                        }
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.a)

        // Saved state takes precedence over the arguments, so a recreated dialog keeps the cleared
        // openFolderNameEdit value rather than the original argument.
        if (savedInstanceState != null) {
            folderKey = savedInstanceState.getString("FOLDER_KEY", "")
            openFolderNameEdit = savedInstanceState.getBoolean("OPEN_FOLDER_NAME_EDIT_KEY")
        } else {
            folderKey = arguments?.getString("FOLDER_KEY") ?: ""
            openFolderNameEdit = arguments?.getBoolean("OPEN_FOLDER_NAME_EDIT_KEY") ?: false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("FOLDER_KEY", folderKey)
        outState.putBoolean("OPEN_FOLDER_NAME_EDIT_KEY", openFolderNameEdit)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val dialogWindow = dialog?.window
        dialogWindow?.decorView?.setPadding(0, 0, 0, 0)
        val attrs = dialogWindow?.attributes
        // -1 is MATCH_PARENT, so the dialog window fills the screen; the padding of zero above
        // removes the default inset.
        attrs?.width = -1
        attrs?.height = -1
        dialogWindow?.attributes = attrs
        binding = BookcaseSearchBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireBinding().searchLayout.setOnClickListener(::onFooterClick)
        // The adapter shows the same items list that observeFolders and the drag callback change,
        // and each change is followed by an explicit notify call.
        adapter.items = items
        // The four lambdas tell each cell whether it is being dragged, whether edit mode is on and
        // whether its id is selected, and they pass clicks back to onItemClick.
        adapter.register(FavoriteItemSortData::class.java, SelectableItemAdapter(
            { pos -> pos == dragPosition },
            { editMode },
            { id -> isIdSelected(id) },
            { pos, data -> onItemClick(data, pos) }
        ))
        val recyclerView = requireBinding().searchResults
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(decoration)

        val dragHelper = ItemDragHelper(DragCallback(), 1)
        dragHelper.attachTo(recyclerView)

        // Applies the current editMode to freshly created views, which hides or shows the search
        // bar and bottom bars and sets the title text.
        setEditMode(editMode)
        val binding = requireBinding()
        binding.titleText.setOnClickListener(::onEditClick)
        binding.actionLayout.setOnClickListener(::onAddClick)
        binding.searchBar.setOnClickListener(::onFolderNameEditClick)
        binding.searchInput.setOnEditorActionListener(::onEditorAction)
        binding.actionIcon.setOnClickListener(::onDeleteClick)
        binding.emptyLayout.setOnClickListener(::onMoveClick)
    }

    /**
     * 处理列表项点击事件 —— 根据编辑模式执行选择或跳转。
     */
    private fun onItemClick(item: FavoriteItemSortData, pos: Int) {
        // In edit mode a tap toggles the item's selection. Otherwise the tap opens the item
        // through the hosting BaseDialogActivity, which must be the host or the cast throws.
        if (editMode) {
            val id = item.data.id
            if (isIdSelected(id)) {
                removeSelection(id)
            } else {
                selectedIds.add(id)
            }
            updateButtonStates()
        } else {
            (requireActivity() as BaseDialogActivity).let { act ->
                BookcaseRouter.openUrlWithSpmId(
                    requireContext(),
                    act.buildUrlByType(item.data.id, item.data.type, true),
                    SpmReporter.buildMainSpm("favorite_folder.item.0")
                )
            }
            lifecycleScope.launch {
                // After opening, one repository call is made per item type (1 to 4), then the
                // folder is refreshed. Other types skip straight to the refresh.
                when (item.data.type) {
                    1 -> FavoriteComicRepository.refreshComic(item.data.id)
                    2 -> WatchHistoryRepository.clearNewMark(item.data.id)
                    3 -> FavoriteBookRepository2.refreshBook(item.data.id)
                    4 -> FavoriteAudioDao.removeAudio(item.data.id)
                }
                FavoriteFolderRepository.refreshFolder(folderKey)
            }
            SpmReportManager.reportClick(
                SpmReporter.buildMainSpm("favorite_folder.item.0"),
                bundleOf(
                    "folder_key" to folderKey,
                    "content_type" to TextFormatUtils.getContentTypeName(folder?.type ?: 0),
                    "cartoon_id" to item.data.id
                )
            )
        }
    }

    private fun onFooterClick(view: View) {
        // While a name is being edited, leaving asks for confirmation. The positive button closes
        // without saving the typed name; the negative button keeps the dialog open.
        if (nameEditing) {
            AlertDialog.Builder(requireBinding().searchLayout.context)
                .setTitle(com.sysato.comic.base.ui.R.string.Q)
                .setMessage(R.string.folder_name_unsaved)
                .setPositiveButton(com.sysato.comic.base.ui.R.string.f, ::onConfirmDelete)
                .setNegativeButton(R.string.favorite_folder_cancel, ::onCancelDelete)
                .show()
        } else {
            dismissAllowingStateLoss()
        }
    }

    override fun getSpmId(): String = SpmReporter.buildMainSpm("favorite_folder.0.0")
    override fun getExtras(): Bundle = bundleOf("folder_key" to folderKey)

    // 点击编辑
    private fun onEditClick(view: View) {
        // The selection is emptied on every toggle, so entering edit mode always starts with no
        // selected items.
        removeSelection()
        setEditMode(!editMode)
        SpmReportManager.reportClick(
            SpmReporter.buildMainSpm("favorite_folder.edit.0"),
            bundleOf("folder_key" to folderKey)
        )
    }

    // 点击添加
    private fun onAddClick(view: View) {
        folder?.let {
            BookcaseRouter.addFavoriteFolder(
                this@FavoriteFolderPageDialogFragment,
                it.type,
                it.key,
                51
            )
        }
        SpmReportManager.reportClick(
            SpmReporter.buildMainSpm("favorite_folder.add.0"),
            bundleOf("folder_key" to folderKey)
        )
    }

    private fun onFolderNameEditClick(view: View) {
        setNameEditing(!nameEditing)
        SpmReportManager.reportClick(
            SpmReporter.buildMainSpm("favorite_folder.folder_name_edit.0"),
            bundleOf("folder_key" to folderKey)
        )
    }

    private fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the IME Done action saves and closes the editor. Returning false for other actions
        // leaves them to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            setNameEditing(false, true)
            return true
        }
        return false
    }

    // 点击删除
    private fun onDeleteClick(view: View) {
        // The steps run in order inside one coroutine, so selectedIds is passed to
        // resetFolderKeysInChunks before it is cleared.
        viewLifecycleOwner.lifecycleScope.launch {
            FavoriteFolderRepository.resetFolderKeysInChunks(selectedIds)
            FavoriteFolderRepository.removeFolderIfEmpty(folderKey)
            FavoriteFolderRepository.refreshFolder(folderKey)
            selectedIds.clear()
            updateButtonStates()
            FavoriteSyncTask.markPendingSync()
        }
        SpmReportManager.reportClick(
            SpmReporter.buildMainSpm("favorite_folder.delete.0"),
            bundleOf("folder_key" to folderKey)
        )
    }

    // 点击移动
    private fun onMoveClick(view: View) {
        folder?.let {
            BookcaseRouter.moveFavoriteFolder(
                this@FavoriteFolderPageDialogFragment,
                it.key,
                it.type,
                50
            )
        }
        SpmReportManager.reportClick(
            SpmReporter.buildMainSpm("favorite_folder.move.0"),
            bundleOf("folder_key" to folderKey)
        )
    }

    private fun onConfirmDelete(dialog: DialogInterface, which: Int) {
        dismissAllowingStateLoss()
    }

    private fun onCancelDelete(dialog: DialogInterface, which: Int) {
    }

    /**
     * DiffUtil 回调：比较新旧列表的差异，以便做精确的动画刷新。
     */
    inner class FolderDiffCallback(
        private val newData: List<FavoriteItemSortData>,
        private val oldData: List<FavoriteItemSortData>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldData.size
        override fun getNewListSize() = newData.size
        override fun areContentsTheSame(oldPos: Int, newPos: Int) = oldData[oldPos].data == newData[newPos].data
        override fun areItemsTheSame(oldPos: Int, newPos: Int) = oldData[oldPos].data.id == newData[newPos].data.id
        override fun getChangePayload(oldPos: Int, newPos: Int): Any = 3
    }

    // 拖拽过程中的回调。
    inner class DragCallback : ItemDragHelper.DragCallback {
        // 是否拖到了移除区域。
        private fun isDragToRemove(e: MotionEvent): Boolean {
            // A drag counts as a removal once the event's y coordinate is below the pixel value of
            // -56dp. That means the finger is more than 56dp above the origin of the event's
            // coordinate space.
            return e.y < DimensionUtils.dpToPx(-56)
        }

        override fun canDrag(vh: RecyclerView.ViewHolder): Boolean {
            return true
        }

        // 在移除区域松手时，从列表中移除该项。
        override fun canDragOut(fromPosition: Int, pointerId: Int, e: MotionEvent): Boolean {
            // On release in the removal zone, the item is removed from the list and the selection
            // before being persisted. The grid updates at once, and returning true reports the
            // drop as a removal.
            if (isDragToRemove(e)) {
                val removed = items.removeAt(fromPosition)
                removeSelection(removed.data.id)
                updateButtonStates()
                adapter.notifyItemRemoved(fromPosition)
                viewLifecycleOwner.lifecycleScope.launch {
                    FavoriteFolderRepository.resetFolderKeysInChunks(listOf(removed.data.id))
                    FavoriteSyncTask.markPendingSync()
                }
                SpmReportManager.reportExpose(
                    SpmReporter.buildMainSpm("favorite_folder.drag.remove"),
                    bundleOf("folder_key" to folderKey)
                )
                return true
            }
            return false
        }

        override fun onDragStarted(fromPosition: Int, e: MotionEvent) {
            // Auto sync stays off from drag start until onDragEnd turns it back on.
            FavoriteSyncTask.setAutoSyncAllowed(false)
            dragPosition = fromPosition
            // 局部刷新该项的拖拽状态
            adapter.notifyItemChanged(fromPosition, 1)
            setBottomBarVisible(true)
            SpmReportManager.reportExpose(
                SpmReporter.buildMainSpm("favorite_folder.drag.0"),
                bundleOf("folder_key" to folderKey)
            )
        }

        // 生成跟随手指移动的封面视图
        override fun prepareHolderContainer(vh: RecyclerView.ViewHolder, container: FrameLayout) {
            // getOrNull returns early when the holder has no valid adapter position, such as -1,
            // and nothing is added to the container.
            val item = items.getOrNull(vh.adapterPosition) ?: return
            if (vh is SelectableItemAdapter.SelectableViewHolder) {
                // The floating cover is inflated and sized to the cell's cover view, so it matches
                // the cell's cover size while following the finger.
                val dragView = LayoutInflater.from(vh.itemView.context).inflate(R.layout.k, container, false) as SimpleDraweeView
                dragView.setImageURI(item.data.imgUrl)
                val layoutParams = dragView.layoutParams
                layoutParams.width = vh.binding.coverView.width
                layoutParams.height = vh.binding.coverView.height
                container.addView(dragView, layoutParams)
            }
        }

        override fun onDragMoved(fromPosition: Int, e: MotionEvent): Boolean {
            // The background highlight tracks whether the finger is over the removal zone on each
            // move.
            val dragToRemove = isDragToRemove(e)
            setHighlight(dragToRemove)
            return dragToRemove
        }

        override fun onHoverChanged(source: RecyclerView.ViewHolder?, target: RecyclerView.ViewHolder?, e: MotionEvent) {
        }

        override fun createReturnAnimation(dragView: View): AnimationSet {
            // The highlight is cleared before the dragged view fades from full opacity to
            // invisible over 400ms.
            setHighlight(false)
            return AnimationSet(true).apply {
                addAnimation(AlphaAnimation(1f, 0f).apply { duration = 400 })
            }
        }

        override fun getDragContainer(): ViewGroup {
            return requireBinding().searchLayout
        }

        override fun onDragEnd(fromPosition: Int, removed: Boolean, canceled: Boolean, e: MotionEvent) {
            FavoriteSyncTask.setAutoSyncAllowed(true)
            // A removed item has no cell left to redraw, so only a kept item's cell is redrawn.
            dragPosition = -1
            if (!removed) {
                adapter.notifyItemChanged(fromPosition, 1)
            }
            setBottomBarVisible(false)
            setHighlight(false)
            // Once the drag ends, the folder is removed and the dialog closed if the last item was
            // dragged out; otherwise the folder is refreshed.
            viewLifecycleOwner.lifecycleScope.launch {
                if (items.isNotEmpty()) {
                    FavoriteFolderRepository.refreshFolder(folderKey)
                } else {
                    FavoriteFolderRepository.removeFolderIfEmpty(folderKey)
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     * 内部类：RecyclerView 网格间距装饰器（3列）。
     */
    inner class GridSpacingDecoration : RecyclerView.ItemDecoration() {
        private val topOffset = DensityUtil.dpToPx(16f)
        private val sideOffset = DensityUtil.dpToPx(16f)
        private val gap = DensityUtil.dpToPx(5f)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Positions outside the current items, including -1 for a view being removed, get no
            // offsets.
            val pos = parent.getChildAdapterPosition(view)
            if (pos < 0 || pos >= items.size) return
            // Column 0 gets the full side offset on the left, column 1 gets half on each side (shr
            // 1, so 48px becomes 24px), and column 2 gets the full offset on the right.
            when (pos % 3) {
                0 -> {
                    outRect.left = sideOffset
                    outRect.right = 0
                }
                1 -> {
                    outRect.left = sideOffset shr 1
                    outRect.right = sideOffset shr 1
                }
                else -> {
                    outRect.left = 0
                    outRect.right = sideOffset
                }
            }
            // Every cell gets the top offset above it and the small gap below it, so rows are
            // separated by the top offset plus the gap.
            outRect.top = topOffset
            outRect.bottom = gap
        }
    }
}
