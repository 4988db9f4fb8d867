/*
 * Lists a user's following (type 0) or followers (type 1) in a paged RecyclerView with a follow
 * toggle on each row. onActivityCreated wires the list, then the observers, then requests page 0.
 * Scrolling to the bottom while hasMore is set bumps page and requests the next one. followsEvents
 * appends each page to the adapter list. Each follow request is covered by a non-cancelable
 * "show_loading" dialog until followResult refreshes the matching rows.
 */
package person.center

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account2.UserSession
import app.api.AppRouter
import app.dialog4.CancelableDialogFragment
import app.list.status.ListStatusAdapter
import app.list.status.hasStatusItem
import app.list.status.removeStatusItem
import app.mine.binding.RecyclerListBinding
import app.mine.person.CountItemAdapter
import app.mine.person.FollowAdapter
import app.rank.BaseFragment
import app.result.Action
import app.result.DataObserver
import app.ui.list.TitleItem
import app.user.follow.FollowViewModel
import com.blankj.utilcode.util.ToastUtils
import com.sysato.comic.apps.BaseDialogActivity
import com.sysato.comic.apps.fragments.person.entity.PersonCenterFollowItem
import com.sysato.comic.apps.fragments.person.entity.PersonCenterFollows
import com.sysato.comic.community.model.ApiFollowUserResult
import com.sysato.comic.mine.R

class PersonFollowFragment : BaseFragment() {
    companion object {
        fun newInstance(userId: Int, type: Int): PersonFollowFragment {
            val args = Bundle()
            args.putInt("user_id", userId)
            args.putInt("type", type)
            val fragment = PersonFollowFragment()
            fragment.arguments = args
            return fragment
        }
    }
    private var binding: RecyclerListBinding? = null
    private lateinit var mViewModel: FollowViewModel

    /**
     * Reflects only the latest page: true after a non-empty page, false after an empty or null
     * one.
     */
    private var hasMore = false
    /**
     * Zero-based page number; only incremented, never reset.
     */
    private var page = 0
    private val userId: Int by lazy { arguments?.getInt("user_id", 0) ?: 0 }
    private val type: Int by lazy { arguments?.getInt("type", 0) ?: 0 }
    /**
     * Both callbacks request the current page again without changing page.
     */
    private val adapter = ListStatusAdapter({ fetchPage() }, { fetchPage() })

    private fun fetchPage() {
        requestFollowPage()
    }

    private fun requestFollowPage() {
        // Any type other than 0 or 1 sends no request.
        if (type == 0) {
            mViewModel.loadFollowing(userId, page)
        } else if (type == 1) {
            mViewModel.loadFollowers(userId, page)
        }
    }

    private fun initList() {
        adapter.register(PersonCenterFollowItem::class.java, FollowAdapter { follow, targetUserId ->
            if (UserSession.hasAccessToken()) {
                showFragment("show_loading")
                if (follow) {
                    mViewModel.followUser(targetUserId)
                } else {
                    mViewModel.unfollowUser(targetUserId)
                }
                return@FollowAdapter
            }
            (activity as? BaseDialogActivity)?.showLoginPrompt()
        })
        adapter.register(TitleItem::class.java, CountItemAdapter {
            AppRouter.openForum(context)
        })
        binding!!.recyclelist.layoutManager = LinearLayoutManager(
            context, RecyclerView.VERTICAL, false
        )
        binding!!.recyclelist.adapter = adapter
        binding!!.recyclelist.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Paging needs a non-empty last page, a list that cannot scroll further down, and
                // no status row. The status-row check stops a second request for the same page.
                if (hasMore && !recyclerView.canScrollVertically(1) && !adapter.hasStatusItem()) {
                    // Incremented before the request, so the adapter callbacks retry this same
                    // page number.
                    page ++
                    fetchPage()
                }
            }
        })
    }

    private fun observeViewModel() {
        mViewModel = ViewModelProvider(this).get(FollowViewModel::class.java)
        mViewModel.followsEvents.observe(viewLifecycleOwner, object : DataObserver<PersonCenterFollows>(adapter) {
            override fun handleData(data: PersonCenterFollows) {
                // Removing the status row lets the scroll listener page again.
                adapter.removeStatusItem()
                if (!data.data.isNullOrEmpty()) {
                    hasMore = true
                    // Pages are appended in arrival order; only EmptyState clears the list.
                    adapter.list.addAll(data.data!!)
                } else {
                    hasMore = false
                }
                adapter.notifyDataSetChanged()
            }
            override fun onChanged(status: Action) {
                // EmptyState replaces every row with one TitleItem; other statuses get
                // DataObserver's handling.
                if (status is Action.EmptyState) {
                    adapter.list.clear()
                    adapter.list.add(TitleItem(R.string.mine_follow_empty, R.string.mine_follow_browse))
                    adapter.notifyDataSetChanged()
                } else {
                    super.onChanged(status)
                }
            }
        })
        mViewModel.followFlag.observe(viewLifecycleOwner, ObserverAdapter<Boolean> { isSuccess ->
            if (isSuccess!!) {
                ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.request_failed))
            }
        })
        mViewModel.followResult.observe(viewLifecycleOwner, Observer { result ->
            handleFollowResult(result)
        })
    }

    private fun handleFollowResult(result: ApiFollowUserResult?) {
        // The loading dialog closes whether or not the call succeeded.
        removeFragment("show_loading")
        result!!.let { apiFollowUserResult ->
            if (apiFollowUserResult.isSuccess) {
                // Every row whose user_id matches is notified, not just the first.
                adapter.list.forEachIndexed { position, item ->
                    if (item is PersonCenterFollowItem) {
                        if (item.user_id != null && item.user_id ==
                            apiFollowUserResult.userId) {
                            // Payload is 2 when the row's follow is true, else 1 (null gives 1),
                            // passed so the row can rebind partially.
                            val payloadId = if (item.follow == true) { 2 } else { 1 }
                            adapter.notifyItemChanged(position, payloadId)
                        }
                    }
                }
            }
        }
    }

    override fun createFragment(className: String?, args: Bundle?, view: View?): Fragment {
        // The "show_loading" tag yields a non-cancelable dialog; other names go to BaseFragment.
        return if ("show_loading" == className) {
            val fragment =
                CancelableDialogFragment()
            fragment.isCancelable = false
            fragment
        } else {
            super.createFragment(className, args, view)!!
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initList()
        // Assigns the lateinit mViewModel, so it must precede requestFollowPage.
        observeViewModel()
        requestFollowPage()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = RecyclerListBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
