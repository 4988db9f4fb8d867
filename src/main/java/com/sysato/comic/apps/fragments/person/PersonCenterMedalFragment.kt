/*
 * Shows a user's medals in a four-column grid and lets up to three be chosen for display.
 * onCreateView binds the views by hand. onActivityCreated then registers the medal row binder,
 * wires the grid, creates the view model's live data, attaches observers and requests the medals.
 * Row taps open the medal dialog through createFragment, and selection callbacks update
 * selectedMedals and the hint. The selected state of medalUsedBtn drives both toggleEditMode and
 * updateUsedHint.
 */
package com.sysato.comic.apps.fragments.person

import android.os.Bundle
import android.support.v4.media.e_2
import android.support.v4.media.session.a_2
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import com.blankj.utilcode.util.ToastUtils
import com.sysato.comic.apps.fragments.person.binder.PersonCenterMedalBinder
import com.sysato.comic.apps.fragments.person.entity.PersonCenterMedal
import com.sysato.comic.apps.fragments.person.entity.PersonCenterMedalItem
import com.sysato.comic.apps.fragments.person.viewmodel.PersonCenterMedalViewModel
import com.sysato.comic.apps.fragments.person.viewmodel.PersonCenterViewModel
import com.sysato.comic.kotlin.ApiPostResult
import com.sysato.comic.mine.R

import analytics.AnalyticsTracker
import ui.GridSpanSizeLookup
import ui.UiState
import base.BaseFragment
import stat.StatPage
import databinding.PersonCenterMedalBinding
import listener.MedalListObserver
import listener.SetUserMedalsObserver
import dialog.MedalDialogFragment
import recycler.EpisodeListAdapter

class PersonCenterMedalFragment : BaseFragment(), StatPage {
    var binding: PersonCenterMedalBinding? = null
    /**
     * Falls back to 0 when there are no arguments or no user_id key.
     */
    val userId by lazy {
        arguments?.getInt("user_id") ?: 0
    }
    /**
     * Its first lambda reloads the medal list through refreshMedals; rows for
     * PersonCenterMedalItem are registered in onActivityCreated, not here.
     */
    val adapter = EpisodeListAdapter({
        refreshMedals()
    }, 2)
    var isEditing = false
    /**
     * Medals chosen for display; the selection callback in onActivityCreated keeps it at no more
     * than three entries, and updateUsedHint reports its size.
     */
    val selectedMedals = arrayListOf<PersonCenterMedalItem>()
    lateinit var viewModel: PersonCenterMedalViewModel
    /**
     * Activity-scoped, so the same instance is shared with other fragments of that activity.
     */
    lateinit var personViewModel: PersonCenterViewModel

    override fun createFragment(tag: String, arg: Bundle?, view: View?): Fragment {
        return when (tag) {
            "show_medal_dialog" -> {
                // The bundle must be non-null here or this throws; a missing index falls back to
                // 0.
                val index = arg!!.getInt("index", 0)
                // Only medal rows are copied, so other item types in the adapter are left out of
                // the dialog's list.
                val data = arrayListOf<PersonCenterMedalItem>()
                adapter.items.forEach {
                    if (it is PersonCenterMedalItem) {
                        data.add(it)
                    }
                }
                MedalDialogFragment().apply {
                    arguments = Bundle().apply {
                        putParcelableArrayList("data", data)
                        putInt("defaultSelected", index)
                    }
                }
            }
            "show_loading" -> {
                e_2.f(false)
            }
            else -> {
                super.createFragment(tag, arg, view)
            }
        }
    }

    fun refreshMedals() {
        viewModel.getUserMedals(userId)
    }

    fun toggleEditMode() {
        if (binding!!.medalUsedBtn.isSelected) {
            // A selected button means editing: the label becomes the done text and every medal row
            // is flagged for edit mode.
            binding!!.medalUsedBtn.setText(R.string.mine_person_person_edit_name_menu_done)
            adapter.items.forEach {
                if (it is PersonCenterMedalItem) {
                    it.isEditMode = true
                }
            }
            // The flags are changed on the existing items, so a full rebind is needed for the rows
            // to redraw.
            adapter.notifyDataSetChanged()
        } else {
            binding!!.medalUsedBtn.setText(R.string.base_res_cmui_all_edit_text)
            adapter.items.forEach {
                if (it is PersonCenterMedalItem) {
                    it.isEditMode = false
                }
            }
            adapter.notifyDataSetChanged()
        }
    }

    fun updateUsedHint() {
        if (binding!!.medalUsedBtn.isSelected) {
            val usedStr = getString(
                R.string.mine_person_center_medal_used_number,
                selectedMedals.size
            )
            val text = getString(
                R.string.mine_person_center_medal_used_hint,
                usedStr
            )
            // The coloured span covers the last usedStr.length characters, so the formatted hint
            // must end with the count text; for a 12-character hint and a 3-character count,
            // characters 9 to 12 are coloured.
            val start = text.length - usedStr.length
            val end = text.length
            val span = SpannableString(text)
            span.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.base_ui_manka_green)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding!!.medalUsedHint.text = span
        } else {
            binding!!.medalUsedHint.text = getString(R.string.mine_person_center_medal_use_hint)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter.register(
            PersonCenterMedalItem::class,
            PersonCenterMedalBinder({ data ->
                var index = 0
                for (item in adapter.items) {
                    if (item is PersonCenterMedalItem && item.medalId == data.medalId) {
                        showDialog("show_medal_dialog", a_2.b("index", index))
                        break
                    }
                    index++
                }
            }, { data: PersonCenterMedalItem, b: Boolean ->
                if (data.status != 0) {
                    // Medals with status 0 are always refused with false; otherwise b says whether
                    // the row is being selected, and this when's Boolean goes back to the binder.
                    when {
                        b -> {
                            when {
                                // A fourth pick is refused with a toast, so the count stays at
                                // three.
                                selectedMedals.size >= 3 -> {
                                    //最多只能选择3个
                                    ToastUtils.e(getString(R.string.mine_person_center_medal_used_max_hint))
                                    false
                                }
                                else -> {
                                    selectedMedals.add(data)
                                }
                            }
                        }
                        else -> {
                            selectedMedals.remove(data)
                        }
                    }.apply {
                        // Runs after every branch, including the refused fourth pick, and apply
                        // leaves the Boolean result unchanged.
                        updateUsedHint()
                    }
                } else {
                    false
                }
            })
        )
        val layoutManager = GridLayoutManager(context, 4)
        layoutManager.spanSizeLookup = GridSpanSizeLookup(4, adapter)
        binding!!.medalList.layoutManager = layoutManager
        binding!!.medalList.adapter = adapter
        personViewModel = ViewModelProvider(requireActivity())
            .get(PersonCenterViewModel::class.java)
        viewModel = ViewModelProvider(this).get(PersonCenterMedalViewModel::class.java)
        // The view model's live data is created here before it is observed
        val userMedalsData = MutableLiveData<UiState<PersonCenterMedal>>()
        // Both the mutable and the read-only field get the same instance, so values set through
        // the mutable one reach the observers below.
        viewModel.mutableUserMedals = userMedalsData
        viewModel.userMedals = userMedalsData
        val setUserMedalsData = MutableLiveData<ApiPostResult>()
        viewModel.mutableSetUserMedals = setUserMedalsData
        viewModel.setUserMedals = setUserMedalsData
        // Observers are tied to the view lifecycle, so they stop at onDestroyView while the
        // fragment itself may live on.
        viewModel.userMedals.observe(viewLifecycleOwner, MedalListObserver(this, adapter))
        viewModel.setUserMedals.observe(viewLifecycleOwner, SetUserMedalsObserver(this, 0))
        // Requested last, once the adapter, grid and observers are ready to take the result.
        refreshMedals()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentView = inflater.inflate(R.layout.mine_fragment_person_center_medal, container, false)
        // missingId always holds the id of the lookup in progress, so the exception below names
        // the first required view not found.
        var missingId = R.id.medal_list
        val medalList = ViewBindings.findChildViewById<RecyclerView>(fragmentView, missingId)
        if (medalList != null) {
            missingId = R.id.medal_used_btn
            val medalUsedBtn = ViewBindings.findChildViewById<TextView>(fragmentView, missingId)
            if (medalUsedBtn != null) {
                missingId = R.id.medal_used_hint
                val medalUsedHint = ViewBindings.findChildViewById<TextView>(fragmentView, missingId)
                if (medalUsedHint != null) {
                    val root = fragmentView as ConstraintLayout
                    binding = PersonCenterMedalBinding(root, medalList, medalUsedBtn, medalUsedHint)
                    return root
                }
            }
        }
        val resourceName = fragmentView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the destroyed view is not held; any binding!! use after this point throws.
        binding = null
    }

    override fun enable() = true
    override fun getStatPageName() = AnalyticsTracker.pageId("person_center_medal.0.0")
    override fun getStatArgs() = Bundle()
}
