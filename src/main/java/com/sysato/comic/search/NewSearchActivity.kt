/*
 * Runs a search screen with a text field, a drop-down of suggested words, and one fragment
 * container that switches between a suggestion page and a results page. While the field is
 * focusable, typing schedules an association lookup on SearchViewModel after a two-second pause.
 * The observed result fills the drop-down only if it still matches the field's text. Every search
 * path ends in performSearch: the button, the keyboard action, a tapped word, the view model's
 * input and the launching intent's extra. performSearch records history and swaps in the result
 * fragment.
 */
package com.sysato.comic.search

import app.comic.util2.AnalyticsEvents
import app.comic.util2.SpmReporter.buildMainSpm
import app.comic.util2.SpmReporter.reportEvent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.sysato.comic.activity.FloatButtonBaseActivity
import com.sysato.comic.search.db.SearchHistoryDatabase
import com.sysato.comic.search.model.SearchWordAssociationResult
import com.sysato.comic.view.CleanableEditText
import databinding.ActivityNewSearchBinding
import extras.PageSource
import app.search.history.SearchHistoryItem
import app.search.SearchViewModel

class NewSearchActivity : FloatButtonBaseActivity(), PageSource {

    /**
     * One instance is created with the activity and reused each time the suggestion page is shown
     * again.
     */
    private val suggestionFragment: SearchRecommendFragment =
        SearchRecommendFragment.create()
    private lateinit var binding: ActivityNewSearchBinding
    private lateinit var searchEditView: CleanableEditText
    /**
     * Default word from the view model's message; the search button falls back to it when the
     * field is empty.
     */
    private var hintWord: String? = null
    private lateinit var viewModel: SearchViewModel
    /**
     * Reads pendingQuery when it runs, not when it is posted, so it uses the text from the last
     * scheduleSuggestion call.
     */
    private val suggestionRunnable = Runnable {
        val q = pendingQuery
        if (q != null) {
            viewModel.loadAssociation(q)
        }
    }
    private var pendingQuery: String? = null

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNewSearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitle("")
        initViews()
        observeViewModel()
        // observeViewModel has to run before this search, because performSearch reaches
        // showResultPage, which calls viewModel.clearResults.
        showSuggestionPage()
        val existed = intent.getStringExtra("search_word")
        if (existed != null) {
            performSearch(existed.trim())
        }
    }

    private fun initViews() {
        searchEditView = findViewById(R.id.q)
        setSupportActionBar(findViewById<View>(R.id.x) as Toolbar?)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        initPushLayout()
        bindListeners()
        // With an empty field the hint word is searched and reported. If both are empty,
        // performSearch gets null or empty and shows the empty-word toast.
        binding.searchButton.setOnClickListener { v ->
            var query = searchEditView?.text?.toString()?.trim()
            if (query.isNullOrEmpty()) {
                if (!hintWord.isNullOrEmpty()) {
                    query = hintWord
                    reportEvent(
                        "search.default_word_search.0",
                        bundleOf("search_word" to query)
                    );
                }
            }
            performSearch(query)
        }
    }

    private fun bindListeners() {
        // The field starts non-focusable, so text set from code does not schedule suggestions
        // until the user touches it.
        searchEditView?.isFocusable = false
        // Returning false leaves the touch unconsumed, so the EditText still handles it normally
        // after focus is turned on.
        searchEditView?.setOnTouchListener { view, event ->
            searchEditView?.isFocusableInTouchMode = true
            searchEditView?.isFocusable = true
            searchEditView?.requestFocus()
            false
        }
        searchEditView.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                scheduleSuggestion(searchEditView?.text?.toString()?.trim())
            }
        }
        // Only the keyboard's search action is consumed here. Unlike the button, it has no
        // hint-word fallback.
        searchEditView.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val query: String? = searchEditView.text?.toString()?.trim()
                performSearch(query)
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }
        searchEditView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Non-empty text while focusable schedules a lookup with the untrimmed text. Cleared
            // text hides the drop-down and brings back the suggestion page.
            override fun onTextChanged(sec: CharSequence?, start: Int, before: Int, count: Int) {
                if (searchEditView.isFocusable) {
                    if (sec != null && sec.isNotEmpty()) {
                        scheduleSuggestion(sec.toString())
                    } else {
                        hideResults()
                        showSuggestionPage()
                    }
                } else {
                    hideResults()
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    private fun observeViewModel() {
        viewModel = ViewModelProvider(this).get(
            SearchViewModel::class.java
        )
        // Each guard hides the drop-down. A result is shown only if the field is focused, the
        // words are non-null and the trimmed text is non-empty.
        viewModel.association.observe(this, Observer<SearchWordAssociationResult?> { result ->
            if (!searchEditView.isFocused) {
                hideResults()
                return@Observer
            }
            if (result == null || result.words == null) {
                hideResults()
                return@Observer
            }
            val query: String? = searchEditView.text?.toString()?.trim()
            if (query.isNullOrEmpty()) {
                hideResults()
                return@Observer
            }
            // 结果值与用户输入一致性判断, 避免旧的值先返回
            if (query == result.searchWord) {
                showResultPanel()
                // The adapter and layout manager are created on the first shown result; later
                // results only replace the word list.
                val adapter =
                    binding.recyclerView.adapter as? SearchWordAdapter
                if (adapter != null) {
                    adapter!!.setWords(result.words)
                } else {
                    val newAdapter =
                        SearchWordAdapter()
                    binding.recyclerView.layoutManager = LinearLayoutManager(this)
                    binding.recyclerView.adapter = newAdapter
                    newAdapter.setWords(result.words)
                }
            }
        })
        // A word pushed through the view model's input runs a full search, like a tapped
        // suggestion.
        viewModel.input.observe(this, Observer { word -> performSearch(word!!.trim()) })
        viewModel.message.observe(this, Observer { message ->
            hintWord = if (message != null) message.trim() else null
            // A null or blank message leaves the string resource as the hint.
            searchEditView.hint = hintWord?.takeIf { it.isNotEmpty() } ?: getString(R.string.search_hint)
        })
    }

    private fun performSearch(query: String?) {
        if (query.isNullOrEmpty()) {
            ToastUtils.showShort(getString(R.string.search_empty_word))
            return
        }
        AnalyticsEvents.logSearch(query)
        //加入搜索记录
        searchEditView.isFocusable = false
        val dao = SearchHistoryDatabase.getInstance().getSearchDao()
        // Each search adds a history row stamped with the current time in milliseconds.
        dao.insert(SearchHistoryItem(query, System.currentTimeMillis()))
        KeyboardUtils.hideSoftInput(this)
        searchEditView.isFocusable = false
        searchEditView.setText(query)
        // Puts the cursor after the last character of the searched text.
        searchEditView.setSelection(query.length)
        showResultPage(query)
        hideResults()
    }

    /**
     * Debounces lookups: each call cancels the pending runnable and posts it again 2000 ms later.
     * For example, typing "a", "ab" and "abc" within two seconds gives one loadAssociation("abc").
     */
    private fun scheduleSuggestion(text: String?) {
        pendingQuery = text
        handler.removeCallbacks(suggestionRunnable)
        handler.postDelayed(suggestionRunnable, 2000);
    }


    private fun hideResults() {
        binding.resultPanel.visibility = View.GONE
    }

    private fun showSuggestionPage() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.h, suggestionFragment)
            .commit()
    }

    private fun showResultPage(q: String) {
        // Clears the view model's earlier results before a new result fragment replaces the
        // container.
        viewModel.clearResults()
        supportFragmentManager.beginTransaction()
            .replace(R.id.h, SearchResultFragment.newInstance(q))
            .commit()
    }

    private fun showResultPanel() {
        binding.resultPanel.visibility = View.VISIBLE
    }

    inner class WordViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {

        /**
         * Looked up once per holder, on first access, and then kept for rebinding.
         */
        val textView: TextView by lazy { itemView.findViewById<TextView>(R.id.m) }
    }

    inner class SearchWordAdapter : RecyclerView.Adapter<WordViewHolder>() {


        private var words: List<String?>? = null
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordViewHolder {
            val view = LayoutInflater.from(this@NewSearchActivity)
                .inflate(R.layout.search_word_item, parent, false)
            return WordViewHolder(view)
        }

        override fun onBindViewHolder(holder: WordViewHolder, position: Int) {
            // A null entry is shown as an empty row.
            holder.textView.text = words?.get(position) ?: ""
            // Tapping a row searches the trimmed word at that position, which also closes the
            // drop-down.
            holder.itemView.setOnClickListener { performSearch(words!![position]?.trim()) }
        }

        fun setWords(words: List<String?>?) {
            this.words = words
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return if (words != null) words!!.size else 0
        }
    }

    override fun closeWithAnimation() {
        // If the keyboard is open, the first close request only hides it, and the screen closes on
        // the next request.
        if (KeyboardUtils.isSoftInputVisible(this)) {
            KeyboardUtils.hideSoftInput(this)
            return
        }
        super.closeWithAnimation()
    }

    override fun getSpmId(): String {
        return buildMainSpm("search.0.0")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar's up arrow goes through the same keyboard-aware close as closeWithAnimation.
        if (id == android.R.id.home) {
            closeWithAnimation()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
