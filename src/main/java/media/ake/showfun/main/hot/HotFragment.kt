/*
 * Shows a tab strip over a ViewPager whose tabs come from HotViewModel, loaded for the group_id
 * argument. onViewCreated installs the adapter and then calls initViewModel, which must run before
 * the pageState and tabItems observers because viewModel is lateinit. Loads are triggered by login
 * status changes and by the retry callback. pageState drives CommonLayout's display type. Each new
 * tab list replaces the adapter's data, and the strip is then bound to the pager again.
 */
package media.ake.showfun.main.hot

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bravovio.router.annotation.Router
import com.bravovio.router.annotation.Routers
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import media.ake.showfun.main.widget.StyleSlidingTabLayout
import media.ake.showfun.main.widget.TabStyleEnum
import media.ake.showfun.widget.CommonLayout
import lib.log.core.Logger
import media.ake.showfun.data.hot.model.HotTabItem
import media.ake.showfun.main.navigation.TabFragmentFactory
import media.ake.showfun.main.R

@Routers(
    desc = "ShowFun 热门页",
    routers = [Router(path = "/main/hot", scheme = "showfun", host = "app")]
)
class HotFragment : Fragment() {

    private val groupId: String by lazy {
        // A missing argument or bundle falls back to an empty id.
        arguments?.getString("group_id", "") ?: ""
    }
    private lateinit var pageAdapter: HotPagerAdapter
    /**
     * Each access calls requireView, so these only work between onCreateView and onDestroyView.
     */
    private val view_pager get() = requireView().findViewById<ViewPager>(R.id.view_pager)
    private val common_layout get() = requireView().findViewById<CommonLayout>(R.id.common_layout)
    private val tabs get() = requireView().findViewById<StyleSlidingTabLayout>(R.id.tabs)

    private lateinit var viewModel: HotViewModel

    fun initViewModel() {
        viewModel = ViewModelProvider(this).get(HotViewModel::class.java)
        // If loginStatus already holds a value, observing it fires right away and starts the first
        // load. viewLifecycleOwner requires the view to exist, which is why this is called from
        // onViewCreated.
        viewModel.loginStatus.observe(viewLifecycleOwner, Observer {
            Logger.tag("HotFragment").log("loginStatus $it")
            loadSpecialTags()
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_hot, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // childFragmentManager ties the page fragments to this fragment. With this behaviour, only
        // the visible page's fragment reaches RESUMED.
        pageAdapter = HotPagerAdapter(requireContext(), childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        view_pager.adapter = pageAdapter
        initViewModel()
        common_layout.setRetryCallback {
            loadSpecialTags()
        }
        viewModel.pageState.observe(viewLifecycleOwner, Observer {
            Logger.tag("HotFragment").log(it.toString())
            common_layout.setCommonType(it)
        })
        viewModel.tabItems.observe(viewLifecycleOwner, Observer {
            Logger.tag("HotFragment").log(it.toString())
            pageAdapter.updateTabs(it)
            tabs.setTabStyle(TabStyleEnum.STYLE_WHITE)
            // Binding again after each update lets the strip rebuild from the new titles.
            tabs.setViewPager(view_pager)
        })
    }

    fun loadSpecialTags() {
        viewModel.loadSpecialTags(groupId)
    }

    class HotPagerAdapter(private val context: Context, private val fragmentManager: FragmentManager, behavior: Int) : FragmentPagerAdapter(fragmentManager, behavior) {
        private var tabItems: List<HotTabItem> = listOf()

        /**
         * FragmentPagerAdapter reuses a fragment already made for a tab's item id, so this runs
         * only when that tab has none.
         */
        override fun getItem(position: Int): Fragment {
            // position lies in 0 until getCount(), that is, within the current tabItems.
            val item = tabItems[position]
            return TabFragmentFactory.create(context, fragmentManager, item.id, item.title)
        }

        fun updateTabs(tabItems: List<HotTabItem>) {
            this.tabItems = tabItems
            // Because getItemPosition returns POSITION_NONE, this call makes the pager drop and
            // rebuild every page.
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return tabItems.size
        }

        override fun getItemId(position: Int): Long {
            // Fragments are keyed by tab id rather than by position, so a tab that moves keeps its
            // existing fragment.
            return tabItems[position].id.hashCode().toLong()
        }

        override fun getItemPosition(`object`: Any): Int {
            // Treats every page as changed, so the pager re-adds each page after updateTabs.
            return PagerAdapter.POSITION_NONE
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return tabItems[position].title
        }
    }
}
