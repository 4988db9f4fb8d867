/*
 * Shows one user's recently watched list in a vertical RecyclerView. onCreateView builds the
 * binding by hand, then onActivityCreated registers row binders, hands the view model a fresh
 * LiveData, observes it with WatchRecentlyObserver and requests the data for userId. Results reach
 * the adapter only through that observer.
 */
package com.sysato.comic.apps.fragments.person

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.sysato.comic.apps.fragments.person.binder.PersonCenterEmptyBinder
import com.sysato.comic.apps.fragments.person.binder.PersonCenterWatchRecentlyBinder
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchRecently
import com.sysato.comic.apps.fragments.person.viewmodel.PersonCenterWatchRecentlyViewModel
import com.sysato.comic.mine.R
import comic.WatchRecentlyItem
import databinding.MineFragmentPersonCenterWatchRecentlyBinding
import listitem.EndItem
import observer.WatchRecentlyObserver
import recycler.EpisodeListAdapter
import stat.IPageInfo
import state.UiState
import tracker.TrackerUtils
import views.ViewLookup

class PersonCenterWatchRecentlyFragment : BaseFragment(), IPageInfo {

    companion object

    private var binding: MineFragmentPersonCenterWatchRecentlyBinding? = null
    /**
     * A missing arguments bundle or missing key both give 0, which is passed on to the view model
     * unchanged.
     */
    private val userId: Int by lazy { arguments?.getInt("user_id", 0) ?: 0 }
    private lateinit var viewModel: PersonCenterWatchRecentlyViewModel
    /**
     * The adapter's callback reruns loadData, which reads the lateinit viewModel, so it must not
     * fire before onActivityCreated has assigned it.
     */
    private val adapter = EpisodeListAdapter({ loadData() }, 2)

    /**
     * Returns nothing; the answer arrives through the LiveData observed in onActivityCreated.
     */
    fun loadData() {
        viewModel.getWatchRecently(userId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.mine_fragment_person_center_watch_recently, container, false)
        val id = R.id.watch_recently_list
        val watchRecentlyList = ViewLookup.findChildViewById<RecyclerView>(view, id)
        // Fails fast, naming the missing view, instead of leaving binding null for the binding!!
        // calls later.
        if (watchRecentlyList == null) {
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        // Throws ClassCastException if the layout root is not a ConstraintLayout.
        val root = view as ConstraintLayout
        binding = MineFragmentPersonCenterWatchRecentlyBinding(root, watchRecentlyList)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Binders are registered before the adapter is attached, so WatchRecentlyItem and EndItem
        // rows have a binder at first layout.
        adapter.register(WatchRecentlyItem::class.java, PersonCenterWatchRecentlyBinder())
        adapter.register(EndItem::class.java, PersonCenterEmptyBinder(null))
        binding!!.watchRecentlyList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding!!.watchRecentlyList.adapter = adapter
        viewModel = ViewModelProvider(this)[PersonCenterWatchRecentlyViewModel::class.java]
        // The view model keeps the same LiveData both as its mutable source and as the exposed one
        val liveData = MutableLiveData<UiState<PersonCenterWatchRecently>>()
        viewModel.mutableWatchRecently = liveData
        viewModel.watchRecently = liveData
        // Tied to viewLifecycleOwner, so delivery stops once the view is destroyed and binding is
        // cleared.
        viewModel.watchRecently.observe(viewLifecycleOwner, WatchRecentlyObserver(this, adapter))
        // Called last, after viewModel and the observer exist, so the first result has a receiver.
        loadData()
    }

    override fun getPageName(): String {
        return TrackerUtils.pageId("person_center_recently.0.0")
    }

    override fun getPageArgs(): Bundle {
        return Bundle()
    }

    override fun enable(): Boolean {
        return true
    }
}
