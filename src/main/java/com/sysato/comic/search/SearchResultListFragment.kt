/*
 * Shows one page of search results in a RecyclerView, seeded either from preset items or from
 * recommendations loaded through the activity-scoped SearchViewModel, and pages further results in
 * as the user scrolls to the bottom. Results reach the fragment through two LiveData streams; each
 * appends to mItems, advances page and refreshes the adapter. The shared flags loading and hasMore
 * keep the scroll listener from asking for a page while one is in flight or after an empty page
 * has ended the list. Clicks on recommendation and "more" rows report an analytics click and then
 * either open a route or hand a type code to moreTypeListener.
 */
package com.sysato.comic.search

import analytics.AnalyticsTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.sysato.comic.apps.BaseActivity
import com.sysato.comic.search.binder.SearchRecommendItemBinder
import com.sysato.comic.search.binder.SearchResultItemBinder
import com.sysato.comic.search.model.BaseSearchItem
import databinding.SearchListBinding
import itembinder.EndItemBinder
import itembinder.MoreItemBinder
import itembinder.SearchRecommendTitleItem
import itembinder.SearchRecommendTitleItemBinder
import itembinder.TipsItemBinder
import loadstate.ListLoadStateHelper
import preference.PreferenceHelper
import recommend.SearchRecommendItem
import request.RouteRequest
import router.Router
import state.EndItem
import state.ErrorItem
import state.LoadMoreBinder
import state.LoadingItem
import state.LoadingItemBinder
import statistics.StatPage
import u3.e_2

class SearchResultListFragment : BaseFragment(), StatPage {

    private var binding: SearchListBinding? = null
    private lateinit var mViewModel: SearchViewModel
    /**
     * Count of result pages received so far, passed as the page argument of the next load; it
     * becomes 1 after the first batch and rises by one for each non-empty page, so after the first
     * batch plus two more it is 3.
     */
    private var page = 0
    private var contentType = 0
    /**
     * Set in onActivityCreated, so buildArguments called before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mSearchWord: String
    /**
     * True from loadMore until searchMoreLiveData delivers, which keeps the scroll listener from
     * issuing a second request for the same page.
     */
    private var loading = false
    /**
     * Kept only to find a clicked recommendation's index for click reports.
     */
    private var recommendItems: List<SearchRecommendItem>? = null
    /**
     * Results supplied by the caller before onActivityCreated; when non-empty they replace the
     * recommendation request and count as the first page.
     */
    var searchItems: ArrayList<BaseSearchItem>? = null
    /**
     * Receives the moreType of a clicked "more" row that has no URL of its own.
     */
    var moreTypeListener: ((more_type: Int) -> Unit)? = null

    private val adapter: e_2 = e_2()
    val mItems: ArrayList<Any> = ArrayList()
    /**
     * Starts true, so the first batch shows a load-more footer; it turns false only when a further
     * page comes back empty.
     */
    private var hasMore = true

    override fun enable(): Boolean {
        return true
    }

    override fun getPageSpmId(): String {
        return AnalyticsTracker.getSpmId("search_result.0.0")
    }

    /**
     * Writes the word under "search_word" and the type under "content_type", while
     * onActivityCreated reads the type from "type".
     */
    override fun buildArguments(): Bundle {
        return Bundle().apply {
            putString("search_word", mSearchWord)
            putInt("content_type", contentType)
        }
    }

    // Shows the load-more footer and requests the next results.
    private fun loadMore() {
        ListLoadStateHelper.showLoadingMore(adapter)
        loading = true
        mViewModel.getSearchMoreList(mSearchWord, contentType, page)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        contentType = arguments?.getInt("type") ?: 0
        mSearchWord = arguments?.getString("search_word") ?: ""
        mViewModel =
            ViewModelProvider(requireActivity()).get(SearchViewModel::class.java)
        // The shared ViewModel may still hold results from an earlier fragment, and LiveData
        // redelivers its current value to a new observer, so these references let both observers
        // skip that value by identity.
        val staleRecommend = mViewModel.recommendLiveData.value
        val staleSearchMore = mViewModel.searchMoreLiveData.value
        mViewModel.recommendLiveData.observe(viewLifecycleOwner, Observer {
            if (it === staleRecommend) return@Observer
            recommendItems = it.first
            mItems.addAll(it.second)
            // The first batch counts as page one, so the first loadMore asks for page 1.
            page++
            if (hasMore) {
                ListLoadStateHelper.showLoadingMore(adapter)
            } else {
                adapter.notifyDataSetChanged()
            }
        })
        mViewModel.searchMoreLiveData.observe(viewLifecycleOwner, Observer {
            if (it === staleSearchMore) return@Observer
            // Drops the last entry, the footer that loadMore put up; MutableList.removeLast throws
            // NoSuchElementException if the list is empty.
            mItems.removeLast()
            loading = false
            // An empty page marks the end: an EndItem is appended once and hasMore turns false,
            // which stops the scroll listener from loading again.
            if (it.second.isNotEmpty()) {
                hasMore = true
                mItems.addAll(it.second)
                page++
                adapter.notifyDataSetChanged()
            } else {
                if (mItems.isNotEmpty() && mItems[0] is EndItem) {
                } else {
                    mItems.add(EndItem())
                    hasMore = false
                }
                adapter.notifyDataSetChanged()
            }
        })

        // The list starts empty each time the activity is created, so items from an earlier run
        // are not shown twice.
        mItems.clear()
        if (!searchItems.isNullOrEmpty()) {
            searchItems?.let {
                mItems.addAll(it)
            }
            // Preset items stand in for the first batch, so paging goes on from page 1 as it would
            // after a recommendation load.
            page = 1
            if (hasMore) {
                ListLoadStateHelper.showLoadingMore(adapter)
            } else {
                adapter.notifyDataSetChanged()
            }
        } else {
            // Observers are already attached at this point, so the result of this request reaches
            // the recommendLiveData handler; -1 is passed when no "user_sex" preference is stored.
            ListLoadStateHelper.showLoading(adapter)
            mViewModel.loadSearchRecommend(
                contentType, PreferenceHelper.getInt("user_sex", -1),
                "search_page"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.search_fragment_search_list_result, container, false)
        val recyclerId = R.id.search_result_recycler
        // A null lookup fails at once with an exception naming the missing resource rather than
        // leaving binding half built.
        val recycler: RecyclerView = f1.a_2.a(view, recyclerId)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(recyclerId)
            )
        val binding = SearchListBinding(view as ConstraintLayout, recycler)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter and dropping the binding keeps the fragment from holding the old
        // view hierarchy after it is destroyed.
        binding?.recycler?.adapter = null
        this.binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.recycler.run {
            this.layoutManager = LinearLayoutManager(
                this.context
            )
            this.adapter = this@SearchResultListFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int,
                ) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Load more once the bottom of the list is reached.
                    if (mItems.isNullOrEmpty() || mItems[0] !is EndItem) {
                        // canScrollVertically(1) is false only when the list cannot move further
                        // down, that is, at the bottom.
                        if (!recyclerView.canScrollVertically(1) && hasMore && !loading) {
                            loadMore()
                        }
                    }
                }
            })
        }

        adapter.g(EndItem::class.java, EndItemBinder())
        adapter.g(LoadingItem::class.java, LoadingItemBinder())
        // Tapping the error row retries the same page, since page only advances when results
        // arrive.
        adapter.g(ErrorItem::class.java, LoadMoreBinder {
            loadMore()
        })
        adapter.g(
            SearchRecommendTitleItem::class.java,
            SearchRecommendTitleItemBinder()
        )
        adapter.g(
            SearchRecommendItem::class.java,
            SearchRecommendItemBinder { view ->
                if (view == null) {
                    return@SearchRecommendItemBinder
                }
                // The row's tag must carry the SearchRecommendItem; any other tag makes the click
                // do nothing.
                val item = view.tag
                if (item == null || item !is SearchRecommendItem) {
                    return@SearchRecommendItemBinder
                }
                val activity = view.context
                if (activity is BaseActivity) {
                    // The deep-link branch runs when url is null or empty and both id and type are
                    // set; for example url "" with id and type present goes here, while a
                    // non-empty url or a missing id goes to the else branch.
                    if ((item.url?.isEmpty() != false) && (item.id != null && item.type != null)) {
                        // Index of the first recommendation with the same id, left at 0 when none
                        // matches.
                        var position = 0
                        val cartoonId = item.id
                        if (recommendItems != null) {
                            for (i in recommendItems!!.indices) {
                                val info = recommendItems!![i]
                                if (info.id != null && info.id == cartoonId) {
                                    position = i
                                    break
                                }
                            }
                        }
                        AnalyticsTracker.reportClick(
                            "search_result.search_recommend.item",
                            d0.a_2.a(
                                "cartoon_id" to item.id,
                                "content_type" to com.android.billingclient.api.f_2.c(item.type),
                                "position" to position
                            )
                        )
                        val deepLink =
                            activity.createUriByType(item.id, item.type, true)
                        val spmId =
                            AnalyticsTracker.getSpmId("search_result.search_recommend.item")
                        val intent = RouteRequest(view.context, deepLink)
                        if (!spmId.isNullOrEmpty()) {
                            intent.putExtra("from_spmid", spmId)
                        }
                        Router.open(intent)
                    } else {
                        val url = item.url
                        if (url != null) {
                            // Index of the first recommendation with the same url, left at 0 when
                            // none matches.
                            var position = 0
                            if (recommendItems != null) {
                                for (i in recommendItems!!.indices) {
                                    val info = recommendItems!![i]
                                    if (info.url == url) {
                                        position = i
                                        break
                                    }
                                }
                            }
                            AnalyticsTracker.reportClick(
                                "search_result.search_recommend.item",
                                d0.a_2.a(
                                    "url" to url,
                                    "position" to position
                                )
                            )
                            val spmId =
                                AnalyticsTracker.getSpmId("search_result.search_recommend.item")
                            val intent = RouteRequest(view.context, url)
                            if (!spmId.isNullOrEmpty()) {
                                intent.putExtra("from_spmid", spmId)
                            }
                            Router.open(intent)
                        }
                    }
                }
            })
        adapter.g(BaseSearchItem.SearchItem::class.java,
            SearchResultItemBinder())
        adapter.g(
            BaseSearchItem.TipsItem::class.java,
            TipsItemBinder()
        )
        adapter.g(BaseSearchItem.MoreItem::class.java, MoreItemBinder {
            // it is the adapter position, used directly as an index into mItems.
            val any = mItems[it]
            if (any is BaseSearchItem.MoreItem) {
                val context = context ?: return@MoreItemBinder
                val url = any.url
                // A row with its own URL is opened directly, and its moreType is ignored.
                if (!url.isNullOrEmpty()) {
                    val moreSpmId = "search_result.more_btn.0"
                    AnalyticsTracker.reportClick(
                        moreSpmId,
                        d0.a_2.a(
                            "data_type" to contentType,
                            "url" to any.url
                        )
                    )
                    val spmId = moreSpmId
                    val intent = RouteRequest(
                        context,
                        url
                    )
                    if (!spmId.isNullOrEmpty()) {
                        intent.putExtra("from_spmid", spmId)
                    }
                    Router.open(intent)
                    return@MoreItemBinder
                }
                // Without a URL the row needs a moreType; if that is null the click is dropped
                // with no report.
                val more_type = any.moreType ?: return@MoreItemBinder
                val moreSpmId = "search_result.more_btn.0"
                AnalyticsTracker.reportClick(
                    moreSpmId,
                    d0.a_2.a(
                        "data_type" to contentType,
                        "more_type" to more_type
                    )
                )
                moreTypeListener?.invoke(more_type)
            }
        })
        adapter.i(mItems)
    }

    companion object {

    }
}
