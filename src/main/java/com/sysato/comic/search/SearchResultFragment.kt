/*
 * Runs one search for the word stored in its arguments and shows the grouped results as tabs. It
 * shows a loading view, asks the activity-scoped SearchViewModel to search, and handles wordSearch
 * updates in onSearchResult. A success for the current word may first open the result's action
 * url, and is then handed to the inner pager adapter, which builds one tab per result group plus
 * an optional trailing tab. An empty-state result shows an error view, and tapping it runs the
 * search again.
 */
package com.sysato.comic.search

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import app.rank.BaseFragment
import com.sysato.comic.search.model.BaseSearchItem
import com.sysato.comic.search.model.SearchResult
import com.sysato.comic.view.ScaledTextSpan
import com.sysato.comic.view.TabStyle
import app.search.SearchRouter
import app.search.SearchViewModel
import databinding.SearchResultBinding
import app.font.LanguageUtils
import app.comic.util2.SpmReporter
import app.result.Action

class SearchResultFragment : BaseFragment() {

    private var viewBinding: SearchResultBinding? = null
    private val binding: SearchResultBinding
        get() = viewBinding!!
    private lateinit var mViewModel: SearchViewModel
    /**
     * Filled from the arguments in onActivityCreated; an empty string when the argument is absent.
     * Results for any other word are ignored.
     */
    private var searchWord: String = ""

    private fun loadSearchResults() {
        // The loading view stays up until onSearchResult hides it or shows the error view.
        showLoadingState()
        mViewModel.searchComic(searchWord)
    }

    private fun hideStateViews() {
        binding.loadingView.visibility = View.GONE
        binding.errorView.visibility = View.GONE
    }

    private fun showErrorState() {
        binding.loadingView.visibility = View.GONE
        binding.errorView.visibility = View.VISIBLE
    }

    private fun showLoadingState() {
        binding.loadingView.visibility = View.VISIBLE
        binding.errorView.visibility = View.GONE
    }

    private fun observeViewModel() {
        mViewModel = ViewModelProvider(requireActivity()).get(SearchViewModel::class.java)
        mViewModel.wordSearch.observe(viewLifecycleOwner, ::onSearchResult)
    }

    private fun onSearchResult(action: Action?) {
        // Any other Action state leaves the loading and error views as they are.
        if (action is Action.SuccessState) {
            hideStateViews()
            val result = action.data as SearchResult
            // Ignore results that belong to an earlier search word
            if (result.searchWord == searchWord) {
                (result.action_url as String?)?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    SpmReporter.reportEvent(
                        "search_result.action.0",
                        bundleOf(
                            "url" to it,
                            "search_word" to searchWord
                        )
                    )
                    context?.let { context ->
                        SearchRouter.openUri(context, it, SpmReporter.buildMainSpm("search_result.action.0"))
                    }
                }
                // Null only if onViewCreated has not set the pager adapter.
                val adapter = binding.viewPager.adapter as? SearchResultPagerAdapter
                if (adapter != null) {
                    adapter.setSearchResult(action.data as SearchResult)
                    // Each new result rebuilds the tab views and goes back to the first tab.
                    binding.tabLayout.attachTabViews(adapter)
                    binding.viewPager.currentItem = 0
                }
            }
        } else if (action is Action.EmptyState2) {
            // The error view's click listener calls onRetryClick, which repeats the same search.
            showErrorState()
        }
    }

    private fun onRetryClick(view: View) {
        loadSearchResults()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        searchWord = arguments?.getString("search_word", "") ?: ""

        observeViewModel()

        // Started only after the observer is attached, so the result is not missed.
        loadSearchResults()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = SearchResultBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        binding.tabLayout.setTabStyle(TabStyle.STYLE_BLACK)
        // Pages are child fragments of this fragment, and only the page being shown is moved to
        // the resumed state.
        binding.viewPager.adapter = SearchResultPagerAdapter(childFragmentManager)
        binding.errorView.setOnClickListener { onRetryClick(it) }
    }

    private inner class SearchResultPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private var searchResult: SearchResult? = null
        override fun getItem(i: Int): Fragment {
            // Positions below the group count become result pages; the one position after them,
            // when it exists, gets the fragment built by SearchRouter.
            return if (i < (searchResult?.data?.size ?: 0)) {
                val list = ArrayList<Any>()
                val item = searchResult?.data?.get(i)
                item?.data?.let {
                    list.addAll(it)
                }
                // A missing entry falls back to type 3, an entry without a type to 0
                val pageType = if (item != null) item.type ?: 0 else 3
                // The callback lets a page jump to the first tab whose group has the selected
                // type; for group types [1, 2, 2], selecting 2 moves to tab 1, and an unmatched
                // type leaves the tab unchanged.
                SearchPageFragment.newInstance(pageType, searchWord, list) { selectedType ->
                    // Switch to the first tab of the selected type
                    for ((index, resultItem) in searchResult?.data?.withIndex()!!) {
                        if (resultItem.type == selectedType) {
                            binding.viewPager.currentItem = index
                            break
                        }
                    }
                }
            } else {
                SearchRouter.createSearchResultFragment(requireContext(), childFragmentManager, searchWord)
            }
        }

        fun setSearchResult(searchResult: SearchResult) {
            this.searchResult = searchResult
            // Makes the pager query getCount, getItem and getPageTitle again for the new result.
            notifyDataSetChanged()
        }

        // One extra trailing tab unless it is disabled
        override fun getCount(): Int {
            // Example: three groups give four tabs, or three when LanguageUtils.isRestricted() is
            // true; a null result or null data gives no tabs.
            return if (searchResult != null && searchResult?.data != null) {
                searchResult?.data!!.size + if (LanguageUtils.isRestricted()) 0 else 1
            } else 0
        }

        override fun getPageTitle(i: Int): CharSequence {
            return if (i < (searchResult?.data?.size ?: 0)) {
                // Example: title "News" with total_count 12 gives "News·12"; a missing count shows
                // as "0" and a missing title as an empty string.
                val resultItem = searchResult!!.data?.get(i)
                val count = (resultItem?.total_count ?: 0).toString()
                val title = resultItem?.title ?: ""
                val combined = "$title·$count"
                val spannable = SpannableString(combined)
                val scaledTextSpan = ScaledTextSpan(0.8f)
                // Shrink the count part of the title
                spannable.setSpan(
                    scaledTextSpan,
                    spannable.length - count.length,
                    spannable.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable
            } else resources.getString(R.string.search_tab_more)
        }
    }

    companion object {
        fun newInstance(searchWord: String): SearchResultFragment {
            val searchResultFragment = SearchResultFragment()
            val bundle = Bundle()
            // Stored under the same key that onActivityCreated reads back.
            bundle.putString("search_word", searchWord)
            searchResultFragment.arguments = bundle
            return searchResultFragment
        }
    }
}
