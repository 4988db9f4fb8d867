/*
 * Shows a user's activity feed page by page: the first page also builds a row of clickable labels,
 * and later pages are appended when the list is scrolled to its end. fetchTrends asks
 * PersonTrendsViewModel for the current page. The personCenterTrends observer either replaces the
 * list with an empty-state title or passes data to handleData, which appends trends and advances
 * page or sets hasMore to false. page and hasMore are shared by the scroll listener, the adapter
 * callbacks and handleData.
 */
package person.center

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.AppRouter
import app.comic.util2.SpmReporter
import app.list.status.ListStatusAdapter
import app.list.status.hasStatusItem
import app.list.status.removeStatusItemNotify
import app.list.status.showLoading
import app.list.status.showNoMore
import app.mine.binding.LinearListBinding
import app.mine.person.CountItemAdapter
import app.mine.person.TrendAdapter
import app.rank.BaseFragment
import app.result.Action
import app.result.DataObserver
import app.ui.list.TitleItem
import app.user.follow.PersonTrendsViewModel
import com.sysato.comic.apps.BaseDialogActivity
import com.sysato.comic.apps.fragments.person.entity.PersonCenterTrendItem
import com.sysato.comic.apps.fragments.person.entity.PersonCenterTrendLabel
import com.sysato.comic.apps.fragments.person.entity.PersonCenterTrends
import com.sysato.comic.mine.R
import extras.PageSource

/**
 * 动态
 */
class PersonCenterTrendFragment : BaseFragment(), PageSource {

    companion object {
        fun newInstance(userId: Int): PersonCenterTrendFragment {
            val args = Bundle()
            args.putInt("user_id", userId)
            val fragment = PersonCenterTrendFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Read once on first use; missing arguments give 0.
     */
    private val userId by lazy { arguments?.getInt("user_id", 0) ?: 0 }

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: LinearListBinding? = null

    /**
     * Number of the next page to request.
     */
    private var page = 0
    /**
     * Cleared when a page comes back empty or null; it stops scroll-triggered requests.
     */
    private var hasMore = true

    /**
     * The first lambda resets page to 0 before fetching; the second refetches the current page
     * unchanged. Neither lambda resets hasMore.
     */
    private val adapter = ListStatusAdapter(
            { page = 0; fetchTrends() },
            { fetchTrends() })

    private lateinit var viewModel: PersonTrendsViewModel

    private fun getBinding(): LinearListBinding {
        return binding!!
    }

    private fun fetchTrends() {
        viewModel.loadTrends(userId, page)
    }

    private fun initRecyclerView() {
        adapter.register(PersonCenterTrendItem::class.java, TrendAdapter())
        // TitleItem rows carry the empty-feed message.
        adapter.register(TitleItem::class.java, CountItemAdapter())
        binding!!.recyclehistory.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding!!.recyclehistory.adapter = adapter
        binding!!.recyclehistory.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // This fires on every scroll while the list is away from the top and at its end.
                // The loading status item doubles as the in-flight guard, so only one page request
                // is outstanding at a time.
                if (recyclerView.canScrollVertically(-1) && !recyclerView.canScrollVertically(1)) {
                    if (hasMore && !adapter.hasStatusItem()) {
                        adapter.showLoading()
                        fetchTrends()
                    }
                }
            }
        })
    }

    private fun observeViewModel() {
        viewModel = ViewModelProvider(this).get(PersonTrendsViewModel::class.java)
        viewModel.initPersonCenterTrends()
        viewModel.personCenterTrends.observe(viewLifecycleOwner, object : DataObserver<PersonCenterTrends>(adapter) {

            // EmptyState replaces the whole list with a single title row; other statuses keep
            // DataObserver's default handling.
            override fun onChanged(status: Action) {
                when (status) {
                    is Action.EmptyState -> {
                        adapter.list.clear()
                        adapter.list.add(TitleItem(R.string.mine_person_center_trend_empty))
                        adapter.notifyDataSetChanged()
                    }
                    else -> {
                        super.onChanged(status)
                    }
                }
            }

            override fun handleData(data: PersonCenterTrends) {
                val body = data.data
                // Labels are rebuilt only with the first page.
                if (page == 0) {
                    renderLabels(body?.labels)
                }
                val trends = body?.trends
                if (trends != null && trends.size > 0) {
                    // page only advances when a non-empty page arrives. An empty or null page sets
                    // hasMore to false, and only a new view sets it back to true, so scrolling
                    // requests no more pages after that.
                    page++
                    adapter.removeStatusItemNotify()
                    // The status item is removed first, so new trends follow the previous ones
                    // directly.
                    adapter.list.addAll(trends)
                    adapter.notifyDataSetChanged()
                } else {
                    // This also applies to an empty first page that did not arrive as EmptyState.
                    hasMore = false
                    adapter.showNoMore()
                }
            }
        })
    }

    private fun renderLabels(labels: ArrayList<PersonCenterTrendLabel>?) {
        // Old labels are always removed; null labels leave the row empty.
        binding!!.layoutHistory.removeAllViews()
        if (labels == null) {
            return
        }

        // The same left margin applies to every label, including the first.
        val paddingSize = resources.getDimension(com.bravovio.comic.base.res.R.dimen.o).toInt()
        labels.forEach { label ->
            val textView = TextView(context)
            textView.text = label.title
            textView.setBackgroundResource(R.drawable.mine_trend_label)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            textView.setTextColor(resources.getColor(com.sysato.comic.base.ui.R.color.m))
            textView.gravity = Gravity.CENTER
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.leftMargin = paddingSize
            // Each label's click handler keeps its own label.
            textView.setOnClickListener { view -> onLabelClick(label, view) }
            binding!!.layoutHistory.addView(textView, layoutParams)
        }
    }

    private fun onLabelClick(label: PersonCenterTrendLabel, view: View) {
        // Opens only inside a BaseDialogActivity with a non-empty action_url; the click is
        // reported before navigation, under the same spm id that is passed to the router.
        if (activity is BaseDialogActivity) {
            if (!label.action_url.isNullOrEmpty()) {
                SpmReporter.reportClick("person_center_trend.trend_label.item")
                AppRouter.openUrl(context, label.action_url, SpmReporter.buildMainSpm("person_center_trend.trend_label.item"))
            }
        }
    }

    override fun getSpmId(): String? {
        // Page id used by SpmReporter for this screen.
        return SpmReporter.buildMainSpm("person_center_trend.0.0")
    }

    /**
     * viewModel must exist before the scroll listener is attached, since fetchTrends() uses it.
     * page and the list are reset so the first request is page 0.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeViewModel()
        initRecyclerView()
        // The adapter is a fragment field that outlives the view, so without this clear a
        // recreated view would keep the old trends and append page 0 after them.
        page = 0
        hasMore = true
        adapter.list.clear()
        adapter.notifyDataSetChanged()
        fetchTrends()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Paired with onDestroyView, which clears the reference.
        binding = LinearListBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

}
