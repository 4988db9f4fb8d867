/*
 * Shows rank categories as a grid of tags above a pager of rank list pages, and keeps the two
 * selections in step. The rank types are requested once the activity is created. The result comes
 * back through EventBus subscribers on the main thread, which fill the tags, the title and the
 * pager adapter, or show the error header. Whenever the selected tab changes, or the fragment
 * resumes, a 2000 ms timer is restarted. The selected rank type id is reported only when that
 * timer runs out. The presenter is attached in onCreate and detached in onDestroy.
 */
package app.rank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import api.RequestCodes
import app.analytics.ShareTrackerHub
import app.api2.RankApi
import app.comic.util2.DateFormatter
import app.comic.util2.Logger
import app.comic.util2.SpmReporter
import app.refresh.RefreshResponse
import com.sysato.comic.apps.fragments.CartoonRankListFragment
import com.sysato.comic.rank.R
import com.bravovio.web.ServiceError
import extras.PageSource
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ui.binding.CategoryTagBinding

class RankTabFragment : BaseFragment(), PageSource {
    /**
     * Assigned in onViewCreated; getRankTypeResult relies on it being set before a result arrives.
     */
    private lateinit var mAdapter: RankPagerAdapter
    /**
     * Non-null only between onCreateView and onDestroyView, so the subscribers check it before
     * touching any view.
     */
    private var _binding: CategoryTagBinding? = null
    /**
     * Falls back to 1 when there are no arguments or the key is absent.
     */
    private val typeId by lazy {
        arguments?.getInt("type_id", 1) ?: 1
    }

    /**
     * Posted with a delay and cancelled on every selection change, so only a tab that stays
     * selected for the full 2000 ms is reported.
     */
    private val autoScrollRunnable = Runnable { reportUploadRank() }

    /**
     * Id of the rank type to report; 0 when the selected position has no rank type.
     */
    private var uploadRankType = 0

    override fun enable(): Boolean {
        return PageSource.Defaults.enableByDefault(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getRankTypeResult(response: RefreshResponse?) {
        if (_binding == null) return
        if (response != null && response.isSuccess && response.mRankTypes != null) {
            hideLoadingAndError()
            // Four tags per row, with rows from calcPageCount, e.g. 10 types give 3 rows.
            binding.tagPageView.setGridSize(4, calcPageCount(response.mRankTypes.size))
            binding.tagPageView.populateTags(toNameArray(response.mRankTypes), 0)
            binding.titleView.text = getString(
                R.string.firstString,
                DateFormatter.formatTimestamp(response.nextRefreshTime)
            )
            // The adapter setter calls notifyDataSetChanged, so this builds the pages.
            mAdapter.rankTypes = response.mRankTypes
        } else {
            showError()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so showLoading can reach the binding.
        loadRankList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        attachPresenter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = CategoryTagBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        detachPresenter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Stops a pending report while the fragment is not in the foreground.
        handler.removeCallbacks(autoScrollRunnable)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRequestError(error: ServiceError) {
        // Reacts only to failures of the ranking index request.
        if (RequestCodes.RANKING_INDEX == error.code && _binding != null) {
            showError()
        }
    }

    override fun onResume() {
        super.onResume()
        // Removing before posting keeps a single report queued.
        handler.removeCallbacks(autoScrollRunnable)
        handler.postDelayed(autoScrollRunnable, 2000L)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter = RankPagerAdapter(childFragmentManager)
        binding.viewPager.adapter = mAdapter
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                binding.tagPageView.updateIndicatorPosition(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                mAdapter.rankTypes?.get(position)?.let { rankType ->
                    uploadRankType = rankType.id
                } ?: run { uploadRankType = 0 }

                // Acts only when the tag view disagrees with the pager, so a swipe that already
                // matches the tag does not restart the report timer.
                if (binding.tagPageView.selectedPosition != position) {
                    binding.tagPageView.setTagSelected(position)
                    handler.removeCallbacks(autoScrollRunnable)
                    handler.postDelayed(autoScrollRunnable, 2000L)
                }
            }
        })
        binding.tagPageView.setTagSelectedListener { position ->
            onTagSelected(position)
        }
    }

    override fun getSpmId(): String? =
        SpmReporter.buildMainSpm("rank_type.0.0")
    override fun getExtras(): Bundle =
        bundleOf("id" to typeId)

    // Number of rows of four tags, rounded up
    private fun calcPageCount(count: Int): Int {
        // 9 types give 9 / 4 = 2 full rows plus 1 for the remainder, so 3.
        return count / 4 + if (count % 4 > 0) 1 else 0
    }

    private fun hideLoadingAndError() {
        binding.loadingView.visibility = View.GONE
        // headerView is the error view that showError reveals.
        binding.headerView.visibility = View.GONE
    }

    private fun loadRankList() {
        showLoading()
        RankApi.loadRankTypes(typeId, presenter)
    }

    private fun onTagSelected(position: Int) {
        mAdapter.rankTypes?.get(position)?.let { rankType ->
            uploadRankType = rankType.id
        } ?: run { uploadRankType = 0 }

        if (binding.viewPager.getCurrentItem() != position) {
            // false jumps straight to the page without a smooth scroll.
            binding.viewPager.setCurrentItem(position, false)
            handler.removeCallbacks(autoScrollRunnable)
            handler.postDelayed(autoScrollRunnable, 2000L)
        }
    }

    private fun reportUploadRank() {
        Logger.debug("PAGE_SHOW_UPLOAD", "run: UploadRankType $uploadRankType")
        // Skips tracking when the fragment is no longer attached.
        if (context != null) {
            ShareTrackerHub.trackRankingChannel(context, uploadRankType)
        }
    }

    private fun showError() {
        binding.loadingView.visibility = View.GONE
        binding.headerView.visibility = View.VISIBLE
    }

    private fun showLoading() {
        binding.loadingView.visibility = View.VISIBLE
        binding.headerView.visibility = View.GONE
    }

    // Also picks the first rank type as the one to report
    private fun toNameArray(list: ArrayList<RefreshResponse.RefreshItem>): Array<String?> {
        return Array(list.size) {
            val item = list[it]
            // Sets the first type as the one to report, before any page-selection callback fires.
            if (it == 0) uploadRankType = item.id
            return@Array item.name
        }
    }

    /**
     * Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible page is resumed.
     */
    private class RankPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, 1) {
        var rankTypes: ArrayList<RefreshResponse.RefreshItem>? = null
            set(mRankTypes) {
                field = mRankTypes
                // Makes getCount pick up the new list size.
                notifyDataSetChanged()
            }

        override fun getItem(position: Int): Fragment {
            return CartoonRankListFragment.newInstance(
                rankTypes?.get(position)?.id ?: 0
            )
        }

        override fun getCount(): Int {
            return rankTypes?.size ?: 0
        }
    }

    /**
     * Throws if it is used outside the view lifetime, so event handlers check _binding instead.
     */
    private val binding get() = _binding!!

    companion object {
        fun newInstance(typeId: Int): RankTabFragment {
            return RankTabFragment().also {
                // Stored under "type_id", the key typeId reads.
                it.arguments = bundleOf("type_id" to typeId)
            }
        }
    }
}
