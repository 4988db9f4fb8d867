/*
 * Shows what a user has watched, grouped by content type, with a text summary shown in emptyView.
 * As on the recent-list screen, onActivityCreated registers the item renderers, subscribes to the
 * view model's watchedData, and then requests the load for the user id from the arguments.
 * handleData keeps only items with a positive count and builds the summary from them. onChanged
 * replaces the list with a single prompt row when the status is an empty state. Tapping an item
 * opens its watched page, and tapping the prompt row opens the category screen.
 */
package person.center

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.AppRouter
import app.comic.util2.SpmReporter
import app.ui.list.TitleItem
import app.list.status.ListStatusAdapter
import app.mine.binding.MineListBinding2
import app.mine.person.CountItemAdapter
import app.mine.person.WatchedItemAdapter
import app.rank.BaseFragment
import app.result.Action
import app.result.DataObserver
import app.account2.UserSession
import app.user.follow.WatchedViewModel
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatched
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchedItem
import com.sysato.comic.mine.R
import extras.PageSource

class PersonCenterWatchedFragment : BaseFragment(), PageSource {
    private val userId by lazy { arguments?.getInt("user_id", 0) ?: 0 }

    private val adapter = ListStatusAdapter({ reload() })

    private lateinit var viewModel: WatchedViewModel

    private var binding: MineListBinding2? = null

    // Only valid between onCreateView and onDestroyView.
    private val viewBinding: MineListBinding2
        get() = binding!!

    override fun enable(): Boolean {
        return PageSource.Defaults.enableByDefault(this)
    }

    override fun getSpmId(): String {
        return SpmReporter.buildMainSpm("person_center_watched.0.0")
    }

    override fun getExtras(): Bundle? {
        return PageSource.Defaults.defaultExtras(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupRecyclerView()
        observeViewModel()
        loadData()
    }

    private fun setupRecyclerView() {
        adapter.register(
                PersonCenterWatchedItem::class.java,
                WatchedItemAdapter(userId) {
                    context?.let { ctx -> AppRouter.openWatched(ctx, it, userId) }
                })
        // TitleItem rows are the empty-state prompt added in onChanged, and tapping one opens the
        // category URL.
        adapter.register(
                TitleItem::class.java,
                CountItemAdapter { AppRouter.openUrl(context, "truecolor.manga://category") })
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        viewBinding.recyclerView.layoutManager = layoutManager
        viewBinding.recyclerView.adapter = adapter
    }

    private fun observeViewModel() {
        viewModel = ViewModelProvider(this).get(WatchedViewModel::class.java)
        viewModel.initWatched()
        viewModel.watchedData.observe(viewLifecycleOwner,
                object :
                    DataObserver<PersonCenterWatched>(adapter) {
                    override fun handleData(result: PersonCenterWatched) {
                        // Earlier items are dropped first. If result.data is null, the list stays
                        // empty and emptyView keeps its previous text and visibility.
                        adapter.list.clear()
                        // The first-person wording is chosen only when an access token exists and
                        // the logged-in user id equals userId; otherwise the third-person wording
                        // is used.
                        result.data?.let { watchedList ->
                            val target = if (UserSession.hasAccessToken() &&
                                            UserSession.getInstance().userId == userId) {
                                getString(R.string.mine_watched_me)
                            } else {
                                getString(R.string.mine_watched_them)
                            }
                            val description = StringBuilder(getString(R.string.mine_watched_summary, target))

                            // start records whether a phrase has been written yet, so a comma goes
                            // before every phrase except the first. Example: counts of 3 for type
                            // 1, 0 for type 2 and 5 for type 4 add two items and produce the
                            // summary, then the comics phrase with 3, a comma, and the audio
                            // phrase with 5.
                            var start = false
                            watchedList.forEach { item ->
                                if ((item.count ?: 0) > 0) {
                                    // Items with a null or zero count are skipped entirely. Items
                                    // whose type is not 1 to 4 are still listed but add no phrase.
                                    adapter.list.add(item)
                                    when (item.type) {
                                        1 -> {
                                            if (start) description.append(",") else start = true
                                            description.append(getString(R.string.mine_watched_comics, item.count))
                                        }
                                        2 -> {
                                            if (start) description.append(",") else start = true
                                            description.append(getString(R.string.mine_watched_videos, item.count))
                                        }
                                        3 -> {
                                            if (start) description.append(",") else start = true
                                            description.append(getString(R.string.mine_watched_novels, item.count))
                                        }
                                        4 -> {
                                            if (start) description.append(",") else start = true
                                            description.append(getString(R.string.mine_watched_audio, item.count))
                                        }
                                    }
                                }
                            }

                            // Shown even when no item passed the filter, in which case it holds
                            // only the summary prefix.
                            viewBinding.emptyView.visibility = View.VISIBLE
                            viewBinding.emptyView.text = description.toString()
                        }
                        adapter.notifyDataSetChanged()
                    }

                    override fun onChanged(status: Action) {
                        // EmptyState is handled here instead of by DataObserver: the summary is
                        // hidden and the list becomes one TitleItem built from the empty and
                        // browse strings.
                        if (status is Action.EmptyState) {
                            viewBinding.emptyView.visibility = View.GONE
                            adapter.list.clear()
                            adapter.list.add(
                                    TitleItem(
                                            R.string.mine_watched_empty,
                                            R.string.mine_watched_browse))
                            adapter.notifyDataSetChanged()
                        } else {
                            // Every other status keeps DataObserver's own handling.
                            super.onChanged(status)
                        }
                    }
                })
    }

    private fun loadData() {
        viewModel.loadWatched(userId)
    }

    private fun reload() {
        loadData()
    }

    companion object {
        /**
         * Stores the user id under the same key that userId reads back.
         */
        fun newInstance(userId: Int): PersonCenterWatchedFragment {
            val args = Bundle()
            args.putInt("user_id", userId)
            val fragment = PersonCenterWatchedFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = MineListBinding2.inflate(inflater, container,
                false)
        return viewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
