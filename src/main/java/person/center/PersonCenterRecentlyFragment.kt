/*
 * Shows a user's recently watched entries in a vertical list. onActivityCreated connects the
 * adapter to the view, subscribes to the view model's watchRecently data, and then asks the view
 * model to load it for the user id from the arguments. Each result reaches handleData through a
 * DataObserver bound to the same adapter, and handleData replaces the whole list. The adapter's
 * retry callback runs the same load again.
 */
package person.center

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.TitleItem
import app.list.status.ListStatusAdapter
import app.list.status.removeStatusItem
import app.comic.util2.SpmReporter
import app.mine.binding.RecyclerOnlyBinding
import app.mine.person.CountItemAdapter
import app.mine.person.WatchRecentlyAdapter
import app.rank.BaseFragment
import app.result.DataObserver
import app.user.follow.WatchRecentlyViewModel
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchRecently
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchRecentlyItem
import extras.PageSource

class PersonCenterRecentlyFragment : BaseFragment(), PageSource {
    /**
     * Read lazily on first use and falls back to 0 when there are no arguments or no "user_id"
     * entry, so the key must match the one newInstance writes.
     */
    private val userId by lazy { arguments?.getInt("user_id", 0) ?: 0 }

    /**
     * Created with the fragment rather than with the view, so the adapter and its list outlive a
     * destroyed view; the lambda is its retry action.
     */
    private val adapter = ListStatusAdapter({ reload() })

    private lateinit var viewModel: WatchRecentlyViewModel

    private var binding: RecyclerOnlyBinding? = null

    // Only valid between onCreateView and onDestroyView.
    private val viewBinding: RecyclerOnlyBinding
        get() = binding!!

    override fun enable(): Boolean {
        return PageSource.Defaults.enableByDefault(this)
    }

    override fun getSpmId(): String {
        return SpmReporter.buildMainSpm("person_center_recently.0.0")
    }

    override fun getExtras(): Bundle? {
        return PageSource.Defaults.defaultExtras(this)
    }

    /**
     * Runs after onCreateView, so viewBinding is already set. observeViewModel must come before
     * loadData because it assigns the lateinit viewModel; in the other order, loadData would throw
     * on the uninitialized property.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupRecyclerView()
        observeViewModel()
        loadData()
    }

    private fun setupRecyclerView() {
        adapter.register(PersonCenterWatchRecentlyItem::class.java, WatchRecentlyAdapter())
        adapter.register(TitleItem::class.java, CountItemAdapter())
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        viewBinding.recyclelist.layoutManager = layoutManager
        viewBinding.recyclelist.adapter = adapter
    }

    private fun observeViewModel() {
        // Scoped to this fragment, so the view model survives view destruction, while the observer
        // registered with viewLifecycleOwner is removed along with the view.
        viewModel = ViewModelProvider(this).get(WatchRecentlyViewModel::class.java)
        viewModel.initWatchRecently()
        viewModel.watchRecently.observe(viewLifecycleOwner,
                object :
                    DataObserver<PersonCenterWatchRecently>(adapter) {
                    override fun handleData(result: PersonCenterWatchRecently) {
                        // Removes the status row and any earlier items before the result is
                        // appended. Null data leaves the list without a status row or new items.
                        adapter.removeStatusItem()
                        adapter.list.clear()
                        result.data?.let {
                            adapter.list.addAll(it)
                        }
                        adapter.notifyDataSetChanged()
                    }
                })
    }

    private fun loadData() {
        viewModel.loadWatchRecently(userId)
    }

    private fun reload() {
        loadData()
    }

    companion object {
        /**
         * Stores the user id under the same key that userId reads back.
         */
        fun newInstance(userId: Int): PersonCenterRecentlyFragment {
            val args = Bundle()
            args.putInt("user_id", userId)
            val fragment = PersonCenterRecentlyFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = RecyclerOnlyBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
