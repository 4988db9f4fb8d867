/*
 * Shows the ranks for one type. On activity creation it requests "ranking/index" with the type id.
 * The answer comes back through the EventBus subscribers on the main thread, either as a
 * RankChildTypeResult or as a RequestError. A good result fills the tag grid, the update-time text
 * and the adapter's list of rank types, so the pager has one child page per rank type; a failure
 * shows the error view. The tags and the pager are kept in step by the page change listener and by
 * the v3_2 object given to setTagSelectedListener. refreshTask is posted to the handler after
 * resume or a page change and removed on pause.
 */
package com.sysato.comic.apps.fragments

import analytics.AnalyticsTracker
import android.os.Bundle
import android.support.v4.media.session.a_2
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.d0_2
import androidx.viewpager.widget.ViewPager
import base.BaseFragment
import bundle.BundleUtils
import com.adcolony.sdk.m0_2
import com.chartboost.sdk.impl.v3_2
import com.sysato.comic.layouts.LoadingView
import com.sysato.comic.layouts.category.CategoryTagPageView
import com.sysato.comic.models.rank.RankChildTypeResult
import com.sysato.comic.rank.R
import com.bravovio.web.HttpRequest
import com.bravovio.web.RequestError
import app.auth.AppConfig
import databinding.RankFragmentCartoonRankBinding
import http.HttpClient
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import stat.StatPage
import task.AutoScrollRunnable
import views.ViewBinder

class CartoonRankFragment : BaseFragment(), StatPage {

    companion object {
        /**
         * Delay in milliseconds before refreshTask runs, used both after resume and after a page
         * change.
         */
        private const val ENTER_AUTO_REFRESH_TIME = 2000L
    }

    /**
     * Read once from the arguments on first use; a missing bundle or a missing key both give 1. It
     * feeds the "type" query and getArgumentsBundle.
     */
    private val typeId: Int by lazy {
        arguments?.getInt("type_id", 1) ?: 1
    }

    /**
     * Non-null only between onCreateView and onDestroyView; every binding!! access elsewhere
     * expects the view to exist at that moment.
     */
    private var binding: RankFragmentCartoonRankBinding? = null

    private lateinit var adapter: RankPagerAdapter

    /**
     * Set to the first rank type's id when results arrive, then to the selected page's id on each
     * page change; a null type list gives 0.
     */
    private var selectedRankTypeId = 0

    private val refreshTask = AutoScrollRunnable(this, 1)

    override fun getArgumentsBundle(): Bundle {
        return BundleUtils.bundleOf("id" to typeId)
    }

    override fun enable(): Boolean {
        return true
    }

    /**
     * Hides the loading view and shows the error view. Called for a null, failed or list-less
     * result and for a RequestError carrying the rank-type request id.
     */
    fun showErrorState() {
        binding!!.loadingView.visibility = View.GONE
        binding!!.error.visibility = View.VISIBLE
    }

    /**
     * Any failed check shows the error view and leaves the tags and pages as they were.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getRankTypeResult(resultChild: RankChildTypeResult?) {
        if (resultChild == null || !resultChild.isSuccess() || resultChild.mRankTypes == null) {
            showErrorState()
            return
        }

        binding!!.loadingView.visibility = View.GONE
        binding!!.error.visibility = View.GONE

        // 每行 4 个标签，行数向上取整
        binding!!.rankType.columnCount = 4
        // Rows are size/4 rounded up: 9 types give 9/4 = 2, plus 1 for the remainder 1, so 3 rows;
        // 8 types give exactly 2.
        binding!!.rankType.rowCount = (resultChild.mRankTypes.size / 4) + if (resultChild.mRankTypes.size % 4 > 0) 1 else 0
        // Names are filled in list order, so tag i matches pager page i; only the type at index 0
        // sets selectedRankTypeId.
        binding!!.rankType.setTags(Array(resultChild.mRankTypes.size) { "" }.apply {
            resultChild.mRankTypes.forEachIndexed { index, rankType ->
                this[index] = rankType.name
                if (index == 0) {
                    selectedRankTypeId = rankType.id
                }
            }
        }, 0)

        // next_refresh_time is passed through m0_2.a before it goes into the
        // rank_cartoon_rank_update_time string.
        binding!!.rankUpdateTime.text =
            getString(R.string.rank_cartoon_rank_update_time, m0_2.a(resultChild.next_refresh_time))

        // The adapter gets the same list as the tags, so page count and tag count match;
        // notifyDataSetChanged makes the pager rebuild its pages.
        adapter.rankTypes = resultChild.mRankTypes
        adapter.notifyDataSetChanged()
    }

    /**
     * Looks up each required child in a fixed order, and missingId always holds the id being
     * checked. Binding is built and the root returned only if all five are found; otherwise the
     * first missing view is named in the exception.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.rank_fragment_cartoon_rank, container, false)
        var missingId = R.id.error
        val error = ViewBinder.findChildViewById(view, missingId)
        if (error != null) {
            missingId = R.id.loading_view
            val loadingView = ViewBinder.findChildViewById(view, missingId) as LoadingView?
            if (loadingView != null) {
                missingId = R.id.rank_type
                val rankType = ViewBinder.findChildViewById(view, missingId) as CategoryTagPageView?
                if (rankType != null) {
                    missingId = R.id.rank_update_time
                    val rankUpdateTime = ViewBinder.findChildViewById(view, missingId) as TextView?
                    if (rankUpdateTime != null) {
                        missingId = R.id.rank_view_pager
                        val rankViewPager = ViewBinder.findChildViewById(view, missingId) as ViewPager?
                        if (rankViewPager != null) {
                            // The layout root must be a FrameLayout or this cast throws.
                            val root = view as FrameLayout
                            binding = RankFragmentCartoonRankBinding(root, error, loadingView, rankType, rankUpdateTime, rankViewPager)
                            return root
                        }
                    }
                }
            }
        }
        // Reached when a lookup returned null. For example, if error, loading_view and rank_type
        // were found, missingId is still rank_update_time.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Shows loading and starts the request. The reply arrives later in getRankTypeResult or
     * onRequestError, tied to this request by AppConfig.rankTypeRequestId.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        binding!!.loadingView.visibility = View.VISIBLE
        binding!!.error.visibility = View.GONE
        // Requests the base URL plus "ranking/index" with type=typeId and parses the reply as
        // RankChildTypeResult with gson.
        HttpClient.request(
            HttpRequest.create(AppConfig.getBaseUrl() + "ranking/index").addQuery("type", typeId),
            RankChildTypeResult::class.java, gson, AppConfig.rankTypeRequestId, null
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindPushView()
    }

    override fun onDestroy() {
        super.onDestroy()
        onDestroyFragment()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment keeps no reference to the destroyed views.
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // Removes the pending refresh so it does not run while paused.
        handler.removeCallbacks(refreshTask)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRequestError(error: RequestError) {
        // Errors with any other request id are ignored.
        if (AppConfig.rankTypeRequestId == error.requestId) {
            showErrorState()
        }
    }

    override fun onResume() {
        super.onResume()
        // Removing first keeps a single pending refreshTask even after repeated resumes; it runs
        // 2000 ms later.
        handler.removeCallbacks(refreshTask)
        handler.postDelayed(refreshTask, ENTER_AUTO_REFRESH_TIME)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Uses childFragmentManager, so the page fragments belong to this fragment.
        adapter = RankPagerAdapter(childFragmentManager)

        binding!!.rankViewPager.adapter = adapter

        binding!!.rankViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Passes the scroll offset on so the tag view can follow the swipe.
                binding!!.rankType.onPageScrolled(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                selectedRankTypeId = adapter.rankTypes?.get(position)?.id ?: 0

                // If the tags already show this position, nothing is re-selected and the refresh
                // delay is not restarted.
                if (binding!!.rankType.getSelectedPosition() != position) {
                    binding!!.rankType.setTagSelected(position)

                    handler.removeCallbacks(refreshTask)
                    handler.postDelayed(refreshTask, ENTER_AUTO_REFRESH_TIME)
                }
            }
        })

        binding!!.rankType.setTagSelectedListener(v3_2(this))
    }

    override fun getStatPageName(): String {
        return AnalyticsTracker.buildEventId("rank_type.0.0")
    }

    /**
     * Page i is a CartoonRankListFragment whose "cartoon_type" comes from the id of rankTypes[i],
     * or 0 with no list. getCount is 0 until rankTypes is set, so no pages exist before a result
     * arrives.
     */
    class RankPagerAdapter(fm: FragmentManager) : d0_2(fm, 1) {

        var rankTypes: ArrayList<RankChildTypeResult.RankType>? = null

        override fun a(position: Int): Fragment {
            return CartoonRankListFragment().apply {
                arguments = a_2.b("cartoon_type", rankTypes?.get(position)?.id ?: 0)
            }
        }

        override fun getCount(): Int {
            return rankTypes?.size ?: 0
        }
    }
}
