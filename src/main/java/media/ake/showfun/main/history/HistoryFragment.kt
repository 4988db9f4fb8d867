/*
 * Shows the watch history in a RecyclerView and lets the user pick entries to delete through an
 * edit panel. The fragment owns one mutable list, mItems, which the adapter reads directly. The
 * view model's historyItems LiveData refills that list, and the click handlers change each
 * HistoryItem's editing and selected flags in place and then notify the adapter. Edit mode has no
 * flag of its own: it is read from whether editPanel is visible. Views are bound in onViewCreated
 * before onActivityCreated wires the recycler, view model and adapter, so the lateinit panel
 * fields are set before any click can use them.
 */
package media.ake.showfun.main.history

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.storage.getCacheBoolean
import com.common.storage.putCacheBoolean
import lib.report.source.ReportSource
import lib.log.core.Logger
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import media.ake.showfun.analytics.Analytics
import media.ake.showfun.dialog.AppAlertDialogFragment
import media.ake.showfun.list.ItemAdapter
import media.ake.showfun.list.showContent
import media.ake.showfun.list.showEmpty
import media.ake.showfun.list.showLoading
import media.ake.showfun.main.R
import media.ake.showfun.main.guide.EditGuideDialogFragment
import media.ake.showfun.main.history.binder.HistoryItemBinder
import media.ake.showfun.main.history.model.HistoryItem
import media.ake.showfun.main.navigation.TabFragmentFactory
import media.ake.showfun.ui.R as UiR

@Keep
class HistoryFragment : Fragment(), ReportSource {

    private lateinit var mViewModel: HistoryViewModel
    /**
     * Created with the fragment and kept for its whole life; both lambdas passed to the
     * constructor are empty here.
     */
    private val mAdapter = ItemAdapter({}, {})
    /**
     * After initAdapter the adapter holds this same list object, so it is only ever changed in
     * place, and the adapter shows any change once it is notified.
     */
    private val mItems = mutableListOf<Any>()

    private lateinit var editPanel: ConstraintLayout
    private lateinit var cbAll: CheckBox
    private lateinit var clAll: ConstraintLayout
    private lateinit var clDelete: ConstraintLayout
    private lateinit var tvDelete: TextView
    private lateinit var clCancel: ConstraintLayout
    /**
     * Looked up again on each access instead of cached, so it only works while the view exists;
     * requireView throws before onCreateView or after the view is destroyed.
     */
    private val recycler get() = requireView().findViewById<RecyclerView>(R.id.recycler)
    private val toolbar get() = requireView().findViewById<Toolbar>(R.id.toolbar)

    companion object {
        private const val HISTORY_EDIT_GUIDE_SHOW_KEY = "history_edit_guide_show_key"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    /**
     * Runs after onViewCreated, so the toolbar and panel fields are already bound. The loading
     * state stays up until the observer first delivers, which LiveData does only once the view
     * lifecycle is started.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initViewModel()
        initAdapter()

        mAdapter.showLoading()
    }

    override fun onResume() {
        super.onResume()
        Logger.tag("edit_dialog").log("onResume()")
        // Show the edit guide until the dialog marks it as shown
        if (!getCacheBoolean(key = HISTORY_EDIT_GUIDE_SHOW_KEY, defaultValue = false)) {
            val guideDialogFragment = EditGuideDialogFragment {
                putCacheBoolean(key = HISTORY_EDIT_GUIDE_SHOW_KEY, value = true)
            }
            guideDialogFragment.show(childFragmentManager, "edit_guide")
        }
    }

    private fun initViewModel() {
        mViewModel = ViewModelProvider(this).get(HistoryViewModel::class.java)

        // Tied to viewLifecycleOwner, so the observer is removed with the view and added again
        // when the view is recreated. Each emission replaces the whole list. An empty result
        // switches to the empty state, and any other result switches to content with a full
        // refresh.
        mViewModel.historyItems.observe(viewLifecycleOwner, Observer {
            Logger.tag("HistoryFragment").log("Observer $it")
            mItems.clear()
            mItems.addAll(it)
            if (mItems.isEmpty()) {
                mAdapter.showEmpty()
            } else {
                mAdapter.showContent()
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun initAdapter() {
        mAdapter.items = mItems
        mAdapter.register(
            HistoryItem::class,
            HistoryItemBinder(View.OnClickListener {
                val historyItem = it.tag as HistoryItem
                if (historyItem.isEditing()) {
                    mItems.forEachIndexed { index, item ->
                        if (item is HistoryItem && historyItem.record().videoId() == item.record().videoId()) {
                            item.setSelected(!item.isSelected())
                            // Passes 1 as a payload, so RecyclerView hands it to the bind call for
                            // a partial rebind rather than a full one.
                            mAdapter.notifyItemChanged(index, 1)
                        }
                    }
                    updateAllChecked()
                } else {
                    val record = historyItem.record()

                    val args = Bundle()
                    args.putString("video_id", record.videoId())
                    Analytics.track("video_record.item.0", args)

                    TabFragmentFactory.openVideo(record.videoId())
                }
            }, View.OnLongClickListener {
                val historyItem = it.tag as HistoryItem
                mItems.forEachIndexed { _, i ->
                    if (i is HistoryItem) {
                        i.setEditing(true)
                        if (historyItem.record().videoId() == i.record().videoId()) {
                            i.setSelected(true)
                        }
                    }
                }
                mAdapter.notifyDataSetChanged()
                // Because edit mode is read from panel visibility, the enter event is reported
                // only for the long-press that opens the panel.
                if (!isEditMode()) {
                    enterEditMode()
                    Analytics.reportEvent("video_record.edit_panel.enter_edit_mode")
                }
                updateAllChecked()
                true
            })
        )
    }

    private fun initView() {
        recycler.setHasFixedSize(true)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.addItemDecoration(SpacingItemDecoration())
        recycler.adapter = mAdapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.title = getString(R.string.history_title)
        val activity = activity
        if (activity is AppCompatActivity) {
            activity.setSupportActionBar(toolbar)
            val drawable = ContextCompat.getDrawable(activity, UiR.drawable.ic_toolbar_back)
            drawable?.setColorFilter(ContextCompat.getColor(activity, android.R.color.white), PorterDuff.Mode.SRC_ATOP)
            activity.supportActionBar?.let {
                it.setHomeAsUpIndicator(drawable)
                it.setDisplayHomeAsUpEnabled(true)
            }
        }

        // The panel starts hidden, which also means edit mode starts off.
        editPanel = view.findViewById(R.id.cl_edit_panel)
        editPanel.visibility = View.GONE
        cbAll = view.findViewById(R.id.cb_all)
        cbAll.setOnClickListener(allClickListener)
        clAll = view.findViewById(R.id.cl_all)
        clDelete = view.findViewById(R.id.cl_delete)
        tvDelete = view.findViewById(R.id.tv_delete)
        clCancel = view.findViewById(R.id.cl_cancel)

        clAll.setOnClickListener(allClickListener)
        clDelete.setOnClickListener {
            // With nothing selected the button does nothing, which matches the grey label that
            // updateAllChecked gives it.
            if (isSelectedNone()) {
                return@setOnClickListener
            }
            AppAlertDialogFragment.Builder()
                .setActivity(requireActivity())
                .setContent(getString(R.string.main_edit_dialog_content_label))

                .addButtons(
                    AppAlertDialogFragment.Button.Builder(AppAlertDialogFragment.CONFIRM_BTN)
                        .setText(getString(R.string.dialog_ok))
                        .setListener(View.OnClickListener {
                            Analytics.reportClick("video_record.edit_delete_dialog.confirm")
                            // Sends the video ids of the selected items, in list order, to the
                            // view model. The items' editing and selected flags are not reset
                            // here.
                            mViewModel.deleteHistories(mItems.filterIsInstance<HistoryItem>().filter { item -> item.isSelected() }.map { item -> item.record().videoId() })
                            editPanel.visibility = View.GONE
                        })
                        .build(),
                    AppAlertDialogFragment.Button.Builder(AppAlertDialogFragment.CANCEL_BTN)
                        .setText(getString(R.string.dialog_cancel))
                        .setListener(View.OnClickListener {
                            Analytics.reportClick("video_record.edit_delete_dialog.cancel")
                        })
                        .build()
                )
                .show()
            // Reported when the dialog opens, before either dialog button is pressed.
            Analytics.reportClick("video_record.edit_panel.delete")
        }
        // Clears both flags on every HistoryItem and hides the panel, which leaves edit mode.
        clCancel.setOnClickListener {
            Analytics.reportClick("video_record.edit_panel.cancel")
            mItems.forEachIndexed { _, i ->
                if (i is HistoryItem) {
                    i.setEditing(false)
                    i.setSelected(false)
                }
            }
            mAdapter.notifyDataSetChanged()
            editPanel.visibility = View.GONE
        }
    }

    /**
     * is_cancel records the state before the toggle: true means this click is about to deselect
     * everything.
     */
    private val allClickListener = View.OnClickListener {
        val arg = Bundle()
        arg.putBoolean("is_cancel", isSelectedAll())
        Analytics.track("video_record.edit_panel.all", arg)

        allClick()
    }

    private fun isEditMode(): Boolean {
        return editPanel.visibility == View.VISIBLE
    }

    private fun enterEditMode() {
        editPanel.visibility = View.VISIBLE
    }

    /**
     * Works as a toggle. For example, with three items and one selected, isSelectedAll is false,
     * so all three become selected. Both branches refresh the range 0 to size with payload 1.
     */
    private fun allClick() {
        val selectedAll = isSelectedAll()
        if (selectedAll) {
            for (i in mItems) {
                if (i is HistoryItem) {
                    i.setSelected(false)
                }
            }
            mAdapter.notifyItemRangeChanged(0, mItems.size, 1)
        } else {
            for (i in mItems) {
                if (i is HistoryItem) {
                    i.setSelected(true)
                }
            }
            mAdapter.notifyItemRangeChanged(0, mItems.size, 1)
        }
        updateAllChecked()
    }

    /**
     * The checkbox mirrors the all-selected state. The delete label takes the disabled colour
     * exactly when nothing is selected.
     */
    private fun updateAllChecked() {
        cbAll.isChecked = isSelectedAll()
        tvDelete.setTextColor(
            if (isSelectedNone()) resources.getColor(R.color.base_ui_disable_color_dark) else resources.getColor(
                R.color.base_ui_body_color_dark
            )
        )
    }

    /**
     * Entries that are not HistoryItem are skipped. With no HistoryItem at all the loop never
     * returns early, so the result is true and the all checkbox shows as checked.
     */
    private fun isSelectedAll(): Boolean {
        for (i in mItems) {
            if (i is HistoryItem) {
                if (!i.isSelected()) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Also true for an empty list, so with no items both this and isSelectedAll hold at once.
     */
    private fun isSelectedNone(): Boolean {
        for (i in mItems) {
            if (i is HistoryItem && i.isSelected()) {
                return false
            }
        }
        return true
    }

    /**
     * Page id for reporting, built by Analytics.format.
     */
    override fun getSpmId(): String = Analytics.format("video_record.0.0")
}
