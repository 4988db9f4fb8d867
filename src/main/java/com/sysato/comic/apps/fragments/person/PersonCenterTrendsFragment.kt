/*
 * Lists a user's trends page by page in a vertical list. onCreateView binds the views by hand.
 * onActivityCreated creates the view model's live data, attaches TrendsObserver, registers the
 * trend and end-item row binders, wires the list with TrendScrollListener and loads page 0. The
 * page field is the shared cursor: refreshTrends always requests the current page, and the
 * adapter's first callback resets it to 0 before reloading.
 */
package com.sysato.comic.apps.fragments.person

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import com.sysato.comic.apps.fragments.person.binder.PersonCenterEmptyBinder
import com.sysato.comic.apps.fragments.person.binder.PersonCenterTrendBinder
import com.sysato.comic.apps.fragments.person.entity.PersonCenterTrends
import com.sysato.comic.apps.fragments.person.viewmodel.PersonCenterTrendViewModel
import com.sysato.comic.mine.R

import analytics.AnalyticsTracker
import ui.UiState
import footer.EndItem
import trend.PersonCenterTrendItem
import base.BaseFragment
import stat.StatPage
import databinding.PersonCenterTrendsBinding
import listener.TrendScrollListener
import listener.TrendsObserver
import recycler.EpisodeListAdapter

class PersonCenterTrendsFragment : BaseFragment(), StatPage {
    var binding: PersonCenterTrendsBinding? = null
    /**
     * Sent with every request and reset to 0 before the first load and by the adapter's first
     * callback. It lives on the fragment, so it survives view recreation.
     */
    var page = 0
    val userId by lazy {
        arguments?.getInt("user_id") ?: 0
    }
    lateinit var viewModel: PersonCenterTrendViewModel
    var isFirstLoad = true
    /**
     * The first lambda starts over from page 0; the second repeats the request for whatever page
     * is current.
     */
    val adapter = EpisodeListAdapter({
        page = 0
        refreshTrends()
    }, {
        refreshTrends()
    })

    fun refreshTrends() {
        viewModel.getTrends(userId, page)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(PersonCenterTrendViewModel::class.java)
        // The view model's live data is created here before it is observed
        val trendsData = MutableLiveData<UiState<PersonCenterTrends>>()
        // One instance fills both fields, so values set through the mutable field reach the
        // observer added next.
        viewModel.mutablePersonCenterTrends = trendsData
        viewModel.personCenterTrends = trendsData
        viewModel.personCenterTrends.observe(viewLifecycleOwner, TrendsObserver(this, adapter))
        adapter.register(
            PersonCenterTrendItem::class, PersonCenterTrendBinder()
        )
        // EndItem rows are drawn by the empty binder, constructed here with null.
        adapter.register(
            EndItem::class, PersonCenterEmptyBinder(null)
        )
        binding!!.trendList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding!!.trendList.adapter = adapter
        binding!!.trendList.addOnScrollListener(TrendScrollListener(this))
        // Reset so each new view starts from the first page even if an earlier view had advanced
        // page.
        page = 0
        refreshTrends()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentView = inflater.inflate(R.layout.mine_fragment_person_center_trends, container, false)
        // missingId tracks the lookup in progress so the exception names the missing view.
        var missingId = R.id.trend_like_label_container
        val trendLikeLabelContainer = ViewBindings.findChildViewById<LinearLayout>(fragmentView, missingId)
        if (trendLikeLabelContainer != null) {
            missingId = R.id.trend_like_label_title
            // The title view must exist but is not kept in the binding.
            if (ViewBindings.findChildViewById<TextView>(fragmentView, missingId) != null) {
                missingId = R.id.trend_list
                val trendList = ViewBindings.findChildViewById<RecyclerView>(fragmentView, missingId)
                if (trendList != null) {
                    val root = fragmentView as ConstraintLayout
                    binding = PersonCenterTrendsBinding(root, trendLikeLabelContainer, trendList)
                    return root
                }
            }
        }
        val resourceName = fragmentView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view isn't retained; later binding!! uses throw.
        binding = null
    }

    override fun enable() = true
    override fun getStatPageName() = AnalyticsTracker.pageId("person_center_trend.0.0")
    override fun getStatArgs() = Bundle()
}
