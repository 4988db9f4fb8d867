/*
 * Shows one content type's search results as a paged list, and falls back to recommendations when
 * the page opens with no results. Data comes from an activity-scoped SearchViewModel shared by
 * every page, so each observer drops results whose type differs from this page's contentType.
 * Reaching the bottom of the list calls loadMore, which sends pageNumber to the view model; the
 * reply comes back through onMoreAction and onMoreResult, which append to items and set hasMore.
 * The MultiTypeAdapter holds the same items list, so each change to items is followed by an
 * adapter refresh.
 */
package com.sysato.comic.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.rank.BaseFragment
import com.sysato.comic.apps.BaseDialogActivity
import com.sysato.comic.search.model.BaseSearchItem
import com.sysato.comic.search.model.SearchMoreItemResult
import com.sysato.comic.search.model.SearchMoreResult
import com.sysato.comic.search.model.SearchRecommendItem
import com.sysato.comic.search.model.SearchRecommendResult
import databinding.FragmentSearchPageBinding
import extras.PageSource
import app.list.status.showEmpty
import app.list.status.showErrorMore
import app.list.status.showLoading
import app.result.CancelInfo
import app.user.UserPrefs
import app.ui.list.ErrorMoreItem
import app.ui.list.ErrorMoreItemAdapter
import app.ui.list.GridSpanItem
import app.ui.list.GridSpanItemAdapter
import app.ui.list.TitleItem
import app.navigate.ContentTypeNames
import app.comic.util2.SpmReporter
import app.search.SearchRouter
import app.search.SearchViewModel
import app.search.ui.BaseSearchAdapter
import app.search.ui.PlaceholderAdapter
import app.search.ui.PlaceholderItem
import app.search.ui.SearchMoreAdapter
import app.search.ui.SearchRecommendAdapter
import app.search.ui.SearchSectionAdapter
import app.search.ui.SearchTitleAdapter
import app.result.Action
import com.drakeet.multitype.MultiTypeAdapter

class SearchPageFragment : BaseFragment(), PageSource {

    companion object {
        /**
         * Only type and searchWord go into the arguments bundle; the initial list and the
         * page-select callback are set straight on fields, so they exist only on the instance
         * built here.
         */
        fun newInstance(
            type: Int,
            searchWord: String,
            list: ArrayList<Any>,
            selectPage: (Int) -> Unit
        ): SearchPageFragment {
            val fragment = SearchPageFragment()
            val arg = Bundle()
            arg.putInt("type", type)
            arg.putString("search_word", searchWord)
            fragment.arguments = arg
            fragment.initialItems = list
            fragment.listener = selectPage
            return fragment
        }
    }

    /**
     * Compared with the type on every view model result, because the shared view model delivers
     * results for all pages to each observer.
     */
    private var contentType = 0
    private lateinit var searchWord: String
    /**
     * Set by loadMore and cleared by onMoreAction, so repeated scroll events don't send a second
     * request while one is pending.
     */
    private var isLoading = false
    /**
     * Kept only to look up a clicked recommendation's index for click reporting.
     */
    private var recommendItems: List<SearchRecommendItem>? = null
    private var listener: ((Int) -> Unit)? = null
    private var _binding: FragmentSearchPageBinding? = null
    private val binding: FragmentSearchPageBinding
        get() = _binding!!

    private lateinit var viewModel: SearchViewModel
    private val adapter = MultiTypeAdapter()
    private var initialItems: ArrayList<Any>? = null
    private val items = ArrayList<Any>()
    /**
     * Starts true; set false once a page comes back empty or items reaches the reported total,
     * which stops scroll-triggered loads.
     */
    private var hasMore = true
    /**
     * Page index sent with the next request, and incremented only after a non-empty page arrives.
     */
    private var pageNumber: Int = 0

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        contentType = arguments?.getInt("type") ?: 0
        searchWord = arguments?.getString("search_word") ?: ""
        // Observers are attached before any request below is sent, so the first reply is not
        // missed.
        initViewModel()
        items.clear()

        if (initialItems.isNullOrEmpty()) {
            adapter.showEmpty()
            requestRecommend()
        } else {
            items.addAll(initialItems!!)
            // The supplied list counts as the first page, so the next request asks for page 1
            // rather than page 0.
            pageNumber = 1
            // hasMore starts true, so on a fresh instance this branch shows the loading row.
            if (hasMore) {
                adapter.showLoading()
            } else {
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Hands the search word and content type to the PageSource caller under the keys "search_word"
     * and "content_type".
     */
    override fun getExtras(): Bundle = Bundle().apply {
        putString("search_word", searchWord)
        putInt("content_type", contentType)
    }

    override fun getSpmId(): String {
        return SpmReporter.buildMainSpm("search_result.0.0")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The getter of binding throws outside the span between onCreateView and onDestroyView,
        // since _binding is null there.
        _binding = FragmentSearchPageBinding.inflate(inflater, container, false);
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(context)
            adapter = this@SearchPageFragment.adapter

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // canScrollVertically(1) is false once the list can't scroll further down, so
                    // a request starts only at the bottom, with more pages left and none pending.
                    if (hasNoContentItems() && !recyclerView.canScrollVertically(1) && hasMore && !isLoading)
                        loadMore()
                }
            })

            this@SearchPageFragment.adapter.register(TitleItem::class.java, SearchSectionAdapter())
            this@SearchPageFragment.adapter.register(GridSpanItem::class.java, GridSpanItemAdapter())
            // The error row's retry repeats loadMore with the same pageNumber.
            this@SearchPageFragment.adapter.register(ErrorMoreItem::class.java, ErrorMoreItemAdapter {
                loadMore()
            })

            // 搜索推荐开始
            this@SearchPageFragment.adapter.register(PlaceholderItem::class.java, PlaceholderAdapter())
            this@SearchPageFragment.adapter.register(SearchRecommendItem::class.java, SearchRecommendAdapter {
                // The clicked view carries its recommendation item in its tag; a missing view or
                // tag ends the click quietly.
                val clickedView = it ?: return@SearchRecommendAdapter
                val item = clickedView.tag as? SearchRecommendItem ?: return@SearchRecommendAdapter
                val context = clickedView.context
                if (context is BaseDialogActivity) {
                    val actionUrl = item.action_url
                    // With no action URL but both id and type present, the target URL is built
                    // from id and type by the hosting activity; otherwise any non-null action URL
                    // is opened directly.
                    if (actionUrl.isNullOrEmpty() && item.id != null && item.type != null) {
                        SpmReporter.reportClick(
                            "search_result.search_recommend.item",
                            bundleOf(
                                "cartoon_id" to item.id,
                                "content_type" to ContentTypeNames.nameOf(item.type),
                                "position" to findRecommendPositionById(item.id!!)
                            )
                        )

                        SearchRouter.openUri(
                            clickedView.context,
                            context.buildUrlByType(item.id!!, item.type!!, true),
                            SpmReporter.buildMainSpm("search_result.search_recommend.item")
                        )
                        return@SearchRecommendAdapter
                    }
                    if (actionUrl != null) {
                        SpmReporter.reportClick(
                            "search_result.search_recommend.item",
                            bundleOf(
                                "url" to actionUrl,
                                "position" to findRecommendPositionByUrl(actionUrl)
                            )
                        )
                        SearchRouter.openUri(
                            clickedView.context,
                            actionUrl,
                            SpmReporter.buildMainSpm("search_result.search_recommend.item")
                        )
                    }
                }
            })
            // 搜索推荐结束

            this@SearchPageFragment.adapter.register(BaseSearchItem.SearchItem::class.java, BaseSearchAdapter())
            this@SearchPageFragment.adapter.register(BaseSearchItem.SearchTitle::class.java, SearchTitleAdapter())
            // The callback gets an adapter position, which indexes items directly because the
            // adapter shares that list.
            this@SearchPageFragment.adapter.register(BaseSearchItem.SearchMoreButton::class.java, SearchMoreAdapter {
                val item = items[it] as? BaseSearchItem.SearchMoreButton ?: return@SearchMoreAdapter
                val context = this@SearchPageFragment.context ?: return@SearchMoreAdapter
                val actionUrl = item.action_url
                if (!actionUrl.isNullOrEmpty()) {
                    SpmReporter.reportClick(
                        "search_result.more_btn.0",
                        bundleOf("data_type" to contentType, "url" to item.action_url)
                    )
                    SearchRouter.openUri(context, item.action_url, "search_result.more_btn.0")
                } else {
                    // A missing more_type ends the click; otherwise the type goes to the
                    // page-select callback so the host can switch to that page.
                    val type: Int = item.more_type?.toInt() ?: return@SearchMoreAdapter
                    SpmReporter.reportClick(
                        "search_result.more_btn.0",
                        bundleOf("data_type" to contentType, "more_type" to type)
                    )
                    listener?.invoke(type)
                }
            })

            // Assigns the same list object, not a copy, so later changes to items show after a
            // notify call.
            this@SearchPageFragment.adapter.items = items
        }
    }

    private fun loadMore() {
        adapter.showLoading()
        isLoading = true
        // Sends the current pageNumber; the reply comes back through the suggestion observer.
        viewModel.searchBooks(searchWord, contentType, pageNumber)
    }

    private fun requestRecommend() {
        // Recommendations are requested with the user's sex and the "search_page" source, and
        // their reply comes back through the searchResult observer.
        viewModel.loadComicList(contentType, UserPrefs.getUserSex(context), "search_page")
    }

    /**
     * Returns the first index whose id matches, or 0 when nothing matches or no recommendations
     * have loaded, so a miss reports position 0.
     */
    private fun findRecommendPositionById(id: Int): Int {
        val list = recommendItems ?: return 0
        for (i in list.indices) {
            val item = list[i]
            if (item.id?.toInt() == id) {
                return i
            }
        }

        return 0
    }

    /**
     * Matches by action URL in the same way, also falling back to 0.
     */
    private fun findRecommendPositionByUrl(url: String?): Int {
        val list = recommendItems ?: return 0
        for (i in list.indices) {
            val item = list[i]
            if (item.action_url == url) {
                return i
            }
        }

        return 0
    }

    private fun initViewModel() {
        // Scoped to the activity, so every page shares one instance and the observers below
        // receive results for other content types too.
        with(ViewModelProvider(requireActivity()).get(SearchViewModel::class.java)) {
            viewModel = this

            searchResult.observe(viewLifecycleOwner, ::onRecommendResult)
            suggestion.observe(viewLifecycleOwner, ::onMoreAction)
        }
    }

    private fun onRecommendResult(result: SearchRecommendResult?) {
        if (result != null && result.type == contentType) {
            appendRecommendItems(result);
        }
    }

    private fun onMoreAction(action: Action?) {
        // Ignore results that belong to another content type
        if (action is Action.SuccessState && (action.data as SearchMoreResult).type != contentType) return
        if (action is Action.Cancelled && (action.value as CancelInfo).value != contentType) return

        // Any action that passes the type filter clears isLoading, even when it is neither success
        // nor cancel.
        isLoading = false
        if (action is Action.SuccessState) {
            onMoreResult((action.data as SearchMoreResult).data)
        } else if (action is Action.Cancelled) {
            adapter.showErrorMore()
        }
    }

    // True unless the list starts with the state item shown before any results
    private fun hasNoContentItems(): Boolean {
        // items is never null, so only the empty check and the first element's type decide the
        // result.
        return items.isNullOrEmpty() || items[0] !is TitleItem
    }

    private fun onMoreResult(result: SearchMoreItemResult?) {
        val last = items.lastOrNull()
        // A trailing GridSpanItem is removed before appending, e.g. [A, B, GridSpan] plus [C, D]
        // becomes [A, B, C, D].
        if (last is GridSpanItem)
            items.remove(last)
        if (result == null || result.data.isNullOrEmpty()) {
            // An empty or null page leaves pageNumber unchanged and stops further loads.
            hasMore = false
        } else {
            pageNumber++
            items.addAll(result.data!!)
            // Counts every entry in items against total_count, e.g. 20 entries with a total of 45
            // keep hasMore true; a null total gives 0, so hasMore becomes false.
            hasMore = items.size < (result.total_count ?: 0)
            if (hasMore)
                adapter.showLoading()
            else
                adapter.notifyDataSetChanged()
        }
        adapter.notifyDataSetChanged()
    }

    private fun appendRecommendItems(result: SearchRecommendResult) {
        // Recommendations are added only when items holds exactly one TitleItem; any other state,
        // such as results already present, ignores them.
        if (items.size == 1 && items[0] is TitleItem) {
            recommendItems = result.recommendItem
            // A placeholder row goes before the recommendations, so the first recommendation sits
            // at items index 2.
            items.add(PlaceholderItem())
            items.addAll(result.recommendItem)
            adapter.notifyDataSetChanged()
        }
    }
}
