/*
 * Shows one user's watched comics in a vertical RecyclerView, with the layout also holding a total
 * TextView. onActivityCreated registers a ComicItem binder, whose callback opens a route carrying
 * the chosen type and the user id, and an EndItem binder that opens a category link. It then gives
 * the view model a fresh LiveData, observes it with WatchedObserver and requests the data. The
 * binding exists only between onCreateView and onDestroyView.
 */
package com.sysato.comic.apps.fragments.person

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.sysato.comic.apps.fragments.person.binder.PersonCenterEmptyBinder
import com.sysato.comic.apps.fragments.person.binder.PersonCenterWatchedBinder
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatched
import com.sysato.comic.apps.fragments.person.viewmodel.PersonCenterWatchedViewModel
import com.sysato.comic.mine.R
import comic.ComicItem
import databinding.MineFragmentPersonCenterWatchedBinding
import listitem.EndItem
import navigation.Navigator
import observer.WatchedObserver
import recycler.EpisodeListAdapter
import route.RouteRequest
import router.Router
import stat.IPageInfo
import state.UiState
import tracker.TrackerUtils
import views.ViewLookup

class PersonCenterWatchedFragment : BaseFragment(), IPageInfo {
    companion object

    private var binding: MineFragmentPersonCenterWatchedBinding? = null
    /**
     * Defaults to 0 when the arguments or the key are missing; the same value feeds the fetch, the
     * binder and the route.
     */
    private val userId: Int by lazy {arguments?.getInt("user_id", 0) ?: 0}
    private lateinit var viewModel: PersonCenterWatchedViewModel
    /**
     * This callback uses the lateinit viewModel directly, so it fails if invoked before
     * onActivityCreated.
     */
    private val adapter = EpisodeListAdapter({ viewModel.getWatchedData(userId) }, 2)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.mine_fragment_person_center_watched, container, false)
        // id tracks the lookup in progress, so the exception below names the missing view:
        // watched_list if the list is absent, watched_total if only the total is.
        var id = R.id.watched_list
        val watchedList = ViewLookup.findChildViewById<RecyclerView>(view, id)
        if (watchedList != null) {
            id = R.id.watched_total
            val watchedTotal = ViewLookup.findChildViewById<TextView>(view, id)
            if (watchedTotal != null) {
                // Throws ClassCastException if the layout root is not a ConstraintLayout.
                val root = view as ConstraintLayout
                binding = MineFragmentPersonCenterWatchedBinding(root, watchedList, watchedTotal)
                return root
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter.register(ComicItem::class, PersonCenterWatchedBinder(userId) { type: Int ->
            context?.let {
                val request = RouteRequest(it, "manga://app/person/center/watched")
                request.putParam("type", type.toString())
                request.putParam("user_id", userId.toString())
                Router.start(request)
            }
        })
        // EndItem rows get a click action here, unlike the recently watched screen, which passes
        // null.
        adapter.register(EndItem::class, PersonCenterEmptyBinder { Navigator.open(context, "truecolor.manga://category", null) })
        binding!!.watchedList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding!!.watchedList.adapter = adapter
        // ViewModelProvider(this) keeps the same view model across view recreation, but each pass
        // installs a new LiveData and refetches.
        viewModel = ViewModelProvider(this)[PersonCenterWatchedViewModel::class.java]
        // The view model keeps the same LiveData both as its mutable source and as the exposed one
        val liveData = MutableLiveData<UiState<PersonCenterWatched>>()
        viewModel.mutableWatchedData = liveData
        viewModel.watchedData = liveData
        // Observed with viewLifecycleOwner, so results stop once the view is destroyed.
        viewModel.watchedData.observe(viewLifecycleOwner, WatchedObserver(this, adapter))
        // Runs after the observer is registered, so the first result has a receiver.
        viewModel.getWatchedData(userId)
    }

    override fun getPageName(): String {
        return TrackerUtils.pageId("person_center_watched.0.0")
    }

    override fun getPageArgs(): Bundle {
        return Bundle()
    }

    override fun enable(): Boolean {
        return true
    }
}
