/*
 * Shows a tabbed ranking screen, with one pager page per rank type returned by RankViewModel.
 * onCreate wires the views and the observer, reads the requested type_id, then calls loadData,
 * which shows the loading view and asks the view model to fetch. Each result passes through
 * onRankResult. On success it fills the pager adapter, binds the tab strip and jumps to the tab
 * whose type matches typeId. On failure it shows headerView, and tapping headerView calls loadData
 * again.
 */
package com.sysato.comic.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import app.args.ActivityExtras
import com.sysato.comic.models.rank.RankTypeItem
import com.sysato.comic.models.rank.RankTypeResult
import com.sysato.comic.view.TabStyle
import extras.PageSource
import rank.RankViewModel
import app.rank.RankTabFragment
import app.comic.util2.SpmReporter
import com.sysato.comic.page.lifecycle.PageObserver as PageStatObserver
import ui.binding.RankBinding

class CartoonRankActivity : FloatButtonBaseActivity(), PageSource {

    private lateinit var binding: RankBinding
    private lateinit var mViewModel: RankViewModel
    private lateinit var mAdapter: RankPagerAdapter

    /**
     * The rank type to preselect, taken from the "type_id" extra or from saved state; -1 when
     * absent. onRankResult compares it with each item's type.
     */
    private var typeId = -1

    // Behavior 1: only the current fragment is resumed
    private class RankPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, 1) {
        /**
         * Stays null until the first successful result, so getCount returns 0 and the pager shows
         * no pages before then.
         */
        private var items: ArrayList<RankTypeItem>? = null

        fun setItems(items: ArrayList<RankTypeItem>?) {
            this.items = items
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return items?.size ?: 0
        }

        override fun getPageTitle(position: Int): CharSequence {
            return items?.get(position)?.title ?: ""
        }

        /**
         * Each page's fragment is built only from the item's type; a missing list yields a
         * fragment for type -1.
         */
        override fun getItem(position: Int): Fragment {
            val item = items?.get(position)
            return RankTabFragment.newInstance(item?.type ?: -1)
        }
    }

    /**
     * Both state views are hidden first, so on success only the pager remains visible, and on
     * failure showErrorView then brings back headerView alone.
     */
    private fun onRankResult(result: RankTypeResult) {
        hideStateViews()
        if (result.isSuccess) {
            mAdapter.setItems(result.data)
            binding.tabLayout.setViewPager(binding.viewPager)
            binding.tabLayout.setTabStyle(TabStyle.STYLE_BLACK)

            // Select the tab of the requested rank type, if present
            val data = result.data
            // The return is a non-local return from onRankResult, so the first matching type wins.
            // With no match, the pager keeps its current item.
            data?.forEachIndexed { index, rankTypeItem ->
                if (rankTypeItem.type == typeId) {
                    binding.viewPager.currentItem = index
                    return
                }
            }
        } else {
            showErrorView()
        }
    }

    /**
     * headerView also acts as the retry button (see setupViews), so it is the error view.
     */
    private fun showErrorView() {
        binding.loadingView.visibility = View.GONE
        binding.headerView.visibility = View.VISIBLE
    }

    private fun showLoadingView() {
        binding.loadingView.visibility = View.VISIBLE
        binding.headerView.visibility = View.GONE
    }

    private fun loadData() {
        showLoadingView()
        mViewModel.fetchRank()
    }

    private fun hideStateViews() {
        binding.loadingView.visibility = View.GONE
        binding.headerView.visibility = View.GONE
    }

    private fun setupViews() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        binding.headerView.setOnClickListener(this::onRetryClick)

        mAdapter = RankPagerAdapter(supportFragmentManager)
        binding.viewPager.adapter = mAdapter
    }

    private fun onRetryClick(view: View) {
        loadData()
    }

    private fun observeViewModel() {
        mViewModel = ViewModelProvider(this).get(RankViewModel::class.java)
        // Null results are skipped. LiveData delivers values only once the activity is started, so
        // typeId, which is read later in onCreate, is already set when onRankResult runs.
        mViewModel.rank.observe(this) { result -> result?.let(::onRankResult) }
    }

    override fun getSpmId(): String =
        SpmReporter.buildMainSpm("rank.0.0")

    override fun getExtras(): Bundle? {
        return super<PageSource>.getExtras()
    }

    override fun enable(): Boolean {
        return super<PageSource>.enable()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RankBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitle("")

        setupViews()
        observeViewModel()

        // Read after the observer is registered but before loadData, which is what starts the
        // fetch.
        typeId = ActivityExtras.getIntExtra(this, savedInstanceState, "type_id", -1)

        loadData()

        // Registers page statistics for this screen against its lifecycle.
        lifecycle.addObserver(PageStatObserver(this, "45"))
    }
}
