/*
 * Shows the search page's suggestion list: recent history words, hot words and recommended items,
 * all from the activity-scoped SearchViewModel. Three LiveData observers each cache one section
 * and call refreshItems, which rebuilds one flat list that a MultiTypeAdapter renders, with one
 * registered adapter per row class. Tapping a history or hot word hands that word to the view
 * model through setInput. Tapping a recommendation reports the click and opens a url through
 * SearchRouter. onActivityCreated must bind the view model before anything else runs, because the
 * loaders and the click handlers all use it.
 */
package com.sysato.comic.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.rank.BaseFragment
import com.sysato.comic.apps.BaseDialogActivity
import com.sysato.comic.search.model.SearchHotWordResult
import com.sysato.comic.search.model.SearchRecommendItem
import com.sysato.comic.search.model.SearchRecommendResult
import app.search.SearchRouter
import app.search.SearchViewModel
import databinding.SearchRecommendBinding
import extras.PageSource
import app.search.history.SearchHistoryItem as SearchHistory
import app.navigate.ContentTypeNames
import app.settings.UserSettings
import app.comic.util2.SpmReporter
import com.drakeet.multitype.MultiTypeAdapter
import app.search.ui.PlaceholderAdapter
import app.search.ui.PlaceholderItem
import app.search.ui.SearchHistoryAdapter
import app.search.ui.SearchHistoryItem
import app.search.ui.SearchRecommendAdapter
import app.search.ui.WordAdapter
import app.search.ui.WordList

class SearchRecommendFragment : BaseFragment(), PageSource {

    /**
     * Holds a value only between onCreateView and onDestroyView; reading binding outside that
     * window fails on the !! in its getter.
     */
    private var viewBinding: SearchRecommendBinding? = null
    private val binding: SearchRecommendBinding
        get() = viewBinding!!
    private val adapter: MultiTypeAdapter = MultiTypeAdapter()
    /**
     * Given to the adapter once in onActivityCreated; refreshItems refills this same list rather
     * than creating a new one.
     */
    private val items = ArrayList<Any>()
    private var historyWords: List<String> = emptyList()
    /**
     * Null until the first result arrives; refreshItems skips this section when it is null or
     * empty.
     */
    private var hotWords: List<String>? = null
    private var recommendItems: List<SearchRecommendItem>? = null
    /**
     * Assigned in observeViewModel, so the loaders and click lambdas may run only after that call.
     */
    private lateinit var mViewModel: SearchViewModel

    // Position of the recommended item with the given id, 0 when not found
    private fun indexOfId(id: Int): Int {
        // Linear scan where the first match wins, so a miss and a match at position 0 both give 0;
        // for ids [5, 7, 9], id 7 gives 1 and id 4 gives 0.
        recommendItems?.let {
            for (i in it.indices) {
                if (it[i].id == id) {
                    return i
                }
            }
        }
        return 0
    }

    // Position of the recommended item with the given url, 0 when not found
    private fun indexOfActionUrl(actionUrl: String): Int {
        recommendItems?.let {
            for (i in it.indices) {
                if (it[i].action_url == actionUrl) {
                    return i
                }
            }
        }
        return 0
    }

    private fun loadHotWords() {
        mViewModel.fetchHotWords()
    }

    private fun loadRecommendations() {
        // Requests page 1 only; the result arrives through searchResult and onRecommendResult.
        mViewModel.loadComicList(
            1,
            UserSettings.getUserGender(context),
            "search"
        )
    }

    private fun observeViewModel() {
        mViewModel = ViewModelProvider(requireActivity()).get(SearchViewModel::class.java)
        // Observers are tied to the view lifecycle, and LiveData hands a newly attached observer
        // its latest value, so a recreated view is refilled from data the activity-scoped view
        // model already holds.
        mViewModel.hotWords.observe(viewLifecycleOwner, ::onHotWordsResult)
        mViewModel.searchResult.observe(viewLifecycleOwner, ::onRecommendResult)
        mViewModel.initialConfig.observe(viewLifecycleOwner, ::onHistoryResult)
    }

    private fun onHotWordsResult(result: SearchHotWordResult) {
        val words = result.words
        if (!words.isNullOrEmpty()) {
            hotWords = result.words
            refreshItems()
        }
        // The keyword is posted even when the word list is empty, and an empty list keeps the
        // previous hot words.
        mViewModel.postMessage(result.keyword)
    }

    private fun onRecommendResult(result: SearchRecommendResult?) {
        // Only type 1 replaces the recommendations; null or any other type leaves the previous
        // list shown.
        if (result?.type == 1) {
            recommendItems = result.recommendItem
            refreshItems()
        }
    }

    private fun onHistoryResult(historyItems: List<SearchHistory>) {
        // The whole history is replaced, so an empty list removes the history row.
        historyWords = historyItems.map { it.word }
        refreshItems()
    }

    // Rebuilds the list: history, hot words, then a header followed by the recommendations
    private fun refreshItems() {
        // Example: history ["a"], hot words null and two recommendations give [SearchHistoryItem,
        // PlaceholderItem, rec1, rec2], four rows.
        items.clear()

        if (historyWords.isNotEmpty()) {
            items.add(SearchHistoryItem(historyWords))
        }

        hotWords?.let {
            if (it.isNotEmpty()) {
                items.add(WordList(it))
            }
        }

        recommendItems?.let {
            if (it.isNotEmpty()) {
                items.add(PlaceholderItem())
                items.addAll(it)
            }
        }

        // A full refresh is used because the list is rebuilt from scratch on each call.
        adapter.notifyDataSetChanged()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Must come first: mViewModel is lateinit and is used by the loaders and click callbacks
        // below.
        observeViewModel()

        binding.rvRecommend.layoutManager = LinearLayoutManager(context)
        binding.rvRecommend.adapter = adapter

        adapter.items = items

        // The first callback reports the tapped word and sets it as input; the second reports the
        // delete and clears the history.
        adapter.register(SearchHistoryItem::class.java, SearchHistoryAdapter(
            { word ->
                val bundle = Bundle()
                bundle.putString("search_word", word)
                SpmReporter.reportClick(
                    "search_recommend.search_history.item",
                    bundle
                )
                mViewModel.setInput(word)
            },
            {
                SpmReporter.reportClick(
                    "search_recommend.search_history.delete"
                )
                mViewModel.clearHistory()
            }
        ))
        adapter.register(WordList::class.java, WordAdapter { word ->
            val bundle = Bundle()
            bundle.putString("search_word", word)
            SpmReporter.reportClick("search_recommend.search_hot_word.item",
                bundle
            )
            mViewModel.setInput(word)
        })
        adapter.register(PlaceholderItem::class.java, PlaceholderAdapter())

        adapter.register(SearchRecommendItem::class.java, SearchRecommendAdapter {
            // The clicked item is read from the view's tag, not from an adapter position; a
            // missing tag, a tag of another class, or a context that is not a BaseDialogActivity
            // ends the click with nothing done.
            val contentView = it ?: return@SearchRecommendAdapter
            val tag = contentView.tag ?: return@SearchRecommendAdapter
            if (tag is SearchRecommendItem) {
                val context = contentView.context
                if (context is BaseDialogActivity) {
                    val recommendItem = tag
                    // Items with a url, or without id and type, open the url directly
                    if ((recommendItem.action_url?.isEmpty() == false) || recommendItem.id == null || recommendItem.type == null) {
                        // When id or type is null and action_url is also null, nothing is reported
                        // or opened; the position sent is looked up by url.
                        recommendItem.action_url?.let { url ->
                            SpmReporter.reportClick(
                                "search_recommend.search_recommend.item",
                                bundleOf("url" to url, "position" to indexOfActionUrl(url))
                            )
                            SearchRouter.openUri(contentView.context, url, SpmReporter.buildMainSpm("search_recommend.search_recommend.item"))
                        }
                    } else {
                        // Reached only when action_url is null or empty and both id and type are
                        // set, so the !! calls here cannot fail; for ids [5, 7] a tap on id 7
                        // reports position 1.
                        SpmReporter.reportClick(
                            "search_recommend.search_recommend.item",
                            bundleOf(
                                "cartoon_id" to recommendItem.id,
                                "content_type" to ContentTypeNames.nameOf(
                                    recommendItem.type!!
                                ),
                                "position" to indexOfId(recommendItem.id!!)
                            )
                        )
                        // The activity turns the id and type into the url to open.
                        val url = context.buildUrlByType(
                            recommendItem.id!!,
                            recommendItem.type!!,
                            true
                        )
                        SearchRouter.openUri(contentView.context, url, SpmReporter.buildMainSpm("search_recommend.search_recommend.item"))
                    }
                }
            }
        })

        // Both requests start after the observers are attached, so their results reach the
        // handlers above.
        loadHotWords()
        loadRecommendations()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = SearchRecommendBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference; the adapter, items and cached sections stay in the fragment.
        viewBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Page id used for this page's reports.
     */
    override fun getSpmId(): String = SpmReporter.buildMainSpm("search_recommend.0.0")

    companion object {
        fun create(): SearchRecommendFragment {
            return SearchRecommendFragment()
        }
    }
}
