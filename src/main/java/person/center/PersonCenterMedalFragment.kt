/*
 * Shows a user's medals in a four-column grid and, when the viewer is the logged-in owner of that
 * profile, lets them pick up to three medals to display and save that choice. loadMedals asks
 * UserMedalViewModel for the medals, and the userMedals observer replaces the adapter list while
 * setupMedals seeds selectedMedals from items with is_show == 1 and decides whether the edit
 * toggle appears. Leaving edit mode calls submitSelection, which sends saveMedalOrder only when
 * the picks differ from the shown set. The setUserMedals result reaches handleSaveResult, which
 * reloads and pushes the picks to the activity-scoped PersonCenterViewModel. onActivityCreated
 * must set up the list and view models before loadMedals, because viewModel is lateinit.
 */
package person.center

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import app.account2.UserSession
import app.comic.util2.SpmReporter
import app.dialog.MedalPagerDialog
import app.dialog4.CancelableDialogFragment
import app.list.status.ListStatusAdapter
import app.mine.binding.ListWithCountsBinding
import app.mine.person.MedalAdapter
import app.rank.BaseFragment
import app.result.DataObserver
import app.result.GridSpanSizeLookup
import app.user.follow.PersonCenterViewModel
import app.user.follow.UserMedalViewModel
import com.blankj.utilcode.util.ToastUtils
import com.sysato.comic.apps.fragments.person.entity.PersonCenterMedal
import com.sysato.comic.apps.fragments.person.entity.PersonCenterMedalItem
import com.sysato.comic.apps.fragments.person.entity.PersonCenterUserInfoMedal
import com.sysato.comic.kotlin.ApiPostResult
import com.sysato.comic.mine.R
import extras.PageSource

/**
 * 勋章墙
 */
class PersonCenterMedalFragment : BaseFragment(), PageSource {

    companion object {
        /**
         * Stores userId under "user_id", the key the lazy userId property reads back.
         */
        fun newInstance(userId: Int): PersonCenterMedalFragment {
            val args = Bundle()
            args.putInt("user_id", userId)
            val fragment = PersonCenterMedalFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Read once on first use; missing arguments or a missing key both give 0.
     */
    private val userId by lazy { arguments?.getInt("user_id", 0) ?: 0 }

    /**
     * Non-null only between onCreateView and onDestroyView; getBinding() and the !! uses throw
     * outside that window.
     */
    private var binding: ListWithCountsBinding? = null

    /**
     * The lambda given to the adapter reloads the medals through loadMedals.
     */
    private val adapter = ListStatusAdapter({ loadMedals() })

    private lateinit var viewModel: UserMedalViewModel
    private lateinit var sharedViewModel: PersonCenterViewModel

    /**
     * Medals picked for display, in the order they were picked; editClickCallback caps it at
     * three, and this order is passed to saveMedalOrder.
     */
    private val selectedMedals = arrayListOf<PersonCenterMedalItem>()
    /**
     * True only while a save sent by submitSelection awaits its result; handleSaveResult ignores
     * any setUserMedals value that arrives while it is false, such as the latest value LiveData
     * delivers again when observing resumes.
     */
    private var savePending: Boolean = false

    private fun getBinding(): ListWithCountsBinding {
        return binding!!
    }

    private fun loadMedals() {
        viewModel.loadUserMedals(userId)
    }

    private fun initRecyclerView() {

        // A normal tap finds the medal by id in adapter.list and opens the pager dialog with that
        // position as "index".
        adapter.register(PersonCenterMedalItem::class.java, MedalAdapter(
            normalClickCallback = { medal ->
                for ((index, item) in adapter.list.withIndex()) {
                    if (item is PersonCenterMedalItem && item.id == medal.id) {
                        val bundle = Bundle().apply {
                            putInt("index", index)
                        }
                        showFragment("show_medal_dialog", bundle)
                        break
                    }
                }
            },
            editClickCallback = { medal, isSelected ->
                if (medal.status == 0) { //status 为 0 的勋章不能被选中
                    // Returning false tells MedalAdapter that the tap changed nothing, so the item
                    // keeps its state.
                    false
                } else {
                    val changed = if (isSelected) {
                        // With three medals already picked, a fourth tap shows the limit toast and
                        // returns false, so the count stays at three.
                        if (selectedMedals.size >= 3) {
                            val msg = getString(R.string.mine_medal_max)
                            ToastUtils.showShort(msg)
                            false
                        } else {
                            selectedMedals.add(medal)
                        }
                    } else {
                        // The result of remove reports whether the medal was in the list, so
                        // un-picking an unknown medal counts as no change.
                        selectedMedals.remove(medal)
                    }
                    // Runs for every tap on a selectable medal, including one rejected at the
                    // limit.
                    refreshSelectionText()
                    changed
                }
            }
        ))

        // Four columns; the adapter supplies the span lookup so items can span differently.
        val gridLayoutManager = GridLayoutManager(context, 4)
        gridLayoutManager.spanSizeLookup = GridSpanSizeLookup(4, adapter)
        binding!!.cacheList.layoutManager = gridLayoutManager
        binding!!.cacheList.adapter = adapter
    }

    private fun observeViewModel() {
        // Activity scope lets other screens in the same activity observe updateMedals; the medal
        // view model below is scoped to this fragment.
        sharedViewModel = ViewModelProvider(requireActivity()).get(PersonCenterViewModel::class.java)
        viewModel = ViewModelProvider(this).get(UserMedalViewModel::class.java)
        viewModel.initLiveData()

        viewModel.userMedals.observe(viewLifecycleOwner, object : DataObserver<PersonCenterMedal>(adapter) {
            override fun handleData(data: PersonCenterMedal) {
                // The list is cleared even when data.data is null, so a null payload shows an
                // empty grid. setupMedals runs before addAll, so selection flags are set before
                // the redraw.
                adapter.list.clear()
                data.data?.let {
                    setupMedals(it)
                    adapter.list.addAll(it)
                }
                adapter.notifyDataSetChanged()
            }
        })

        viewModel.setUserMedals.observe(viewLifecycleOwner, Observer {
            // The observer's value is cast to ApiPostResult? before handling.
            handleSaveResult(it as ApiPostResult?)
        })
    }

    private fun handleSaveResult(result: ApiPostResult?) {
        if (!savePending) return
        savePending = false
        // Closes the non-cancelable loading dialog opened by submitSelection.
        removeFragment("show_loading")
        if (result == null) {
            ToastUtils.showShort(getString(R.string.mine_medal_save_failed))
        } else if (result.isSuccess) {
            // Reloads so the grid reflects the saved is_show flags, then sends the submitted picks
            // to the shared view model.
            loadMedals()
            saveSelectedMedals()
            ToastUtils.showShort(getString(R.string.mine_medal_saved))
        } else {
            ToastUtils.showShort(getString(R.string.mine_medal_save_failed))
        }
    }

    //更新个人主页中展示的勋章
    private fun saveSelectedMedals() {
        // sharedViewModel is assigned only in observeViewModel.
        if (::sharedViewModel.isInitialized) {
            // Only id and image_url are carried over to the profile header model.
            val medals = selectedMedals.mapTo(ArrayList()) { PersonCenterUserInfoMedal(it.id, it.image_url) }
            sharedViewModel.updateMedals(medals)
        }
    }

    private fun submitSelection() {
        // Example: shown {A, B} and picked {A, B} sends nothing; picked {A} gives count 2 vs 1 and
        // saves; picked {A, C} finds B missing and saves. Picking the same medals in a new order
        // is not detected.
        var hasChanged = false
        var currentCount = 0
        adapter.list.forEach {
            if (it is PersonCenterMedalItem && it.is_show == 1) {
                currentCount++
                if (!selectedMedals.contains(it)) {
                    hasChanged = true
                    // return@forEach only skips to the next item; counting continues for the rest
                    // of the list.
                    return@forEach
                }
            }
        }

        if (hasChanged || currentCount != selectedMedals.size) {
            showFragment("show_loading")
            savePending = true
            viewModel.saveMedalOrder(selectedMedals, 3)
        }
    }

    /**
     * The toggle view's selected state is the edit-mode flag; both branches set isEditStatus on
     * every medal item and redraw the whole list.
     */
    private fun updateEditMode() {
        if (getBinding().txtCacheCount.isSelected) {
            getBinding().txtCacheCount.setText(R.string.mine_medal_done)
            adapter.list.forEach { item ->
                if (item is PersonCenterMedalItem) {
                    item.isEditStatus = true
                }
            }
            adapter.notifyDataSetChanged()
        } else {
            getBinding().txtCacheCount.setText(R.string.mine_medal_edit)
            adapter.list.forEach { item ->
                if (item is PersonCenterMedalItem) {
                    item.isEditStatus = false
                }
            }
            adapter.notifyDataSetChanged()
        }
    }

    private fun refreshSelectionText() {
        if (getBinding().txtCacheCount.isSelected) {
            // The formatted count is embedded in the selection text, and the span colors its last
            // count.length characters. That is the count only when the string puts it at the end.
            val count = getString(R.string.mine_medal_selected_count, selectedMedals.size)
            val allText = getString(R.string.mine_medal_selection, count)
            val start = allText.length - count.length
            val end = allText.length
            val spanText: Spannable = SpannableString(allText)
            spanText.setSpan(ForegroundColorSpan(resources.getColor(com.sysato.comic.base.ui.R.color.i)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            getBinding().txtCacheSize.text = spanText
        } else {
            getBinding().txtCacheSize.setText(R.string.mine_medal_hint)
        }
    }

    /**
     * Selection is rebuilt from server flags on every load, so unsaved picks are discarded by a
     * reload.
     */
    private fun setupMedals(medals: ArrayList<PersonCenterMedalItem>) {
        selectedMedals.clear()
        medals.forEach {
            if (it.is_show == 1) {
                it.isSelected = true
                selectedMedals.add(it)
            } else {
                it.isSelected = false
            }
        }

        refreshSelectionText()

        // The edit toggle appears only for a logged-in user viewing their own medals.
        if (UserSession.hasAccessToken() && UserSession.getInstance().userId == userId) {
            getBinding().txtCacheCount.visibility = View.VISIBLE
            // Applies the current toggle state to the freshly loaded items.
            updateEditMode()
            // Set again on every load, replacing the previous listener.
            getBinding().txtCacheCount.setOnClickListener { view ->
                onEditToggleClick(view)
            }
        } else {
            getBinding().txtCacheCount.visibility = View.GONE
        }
    }

    private fun onEditToggleClick(view: View) {
        // Flips first so updateEditMode and refreshSelectionText see the new mode; switching edit
        // mode off submits.
        view.isSelected = !view.isSelected
        updateEditMode()
        refreshSelectionText()
        if (!view.isSelected) {
            submitSelection()
        }
    }

    override fun createFragment(tag: String, args: Bundle?, view: View?): Fragment {
        if ("show_medal_dialog" == tag) {
            var offset = 0
            if (args != null) {
                // Missing args or index fall back to the first medal.
                offset = args.getInt("index", 0)
            }
            // The dialog pages over medal items only, in list order.
            val allMedals = arrayListOf<PersonCenterMedalItem>()
            adapter.list.forEach {
                if (it is PersonCenterMedalItem) {
                    allMedals.add(it)
                }
            }
            return MedalPagerDialog.factory.newInstance(allMedals, offset)
        } else if ("show_loading" == tag) {
            val fragment = CancelableDialogFragment()
            // The user cannot dismiss this dialog; handleSaveResult removes it.
            fragment.isCancelable = false
            return fragment
        }
        // Other tags are passed to the base class, and a null from it throws.
        return super.createFragment(tag, args, view)!!
    }

    override fun getSpmId(): String? {
        return SpmReporter.buildMainSpm("person_center_medal.0.0")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initRecyclerView()
        // Must run before loadMedals, which uses viewModel.
        observeViewModel()
        loadMedals()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ListWithCountsBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference; the adapter field outlives the view.
        binding = null
    }
}
