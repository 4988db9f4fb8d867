/*
 * Shows a user's follow list, either everyone followed or authors only, in a RecyclerView.
 * newInstance stores the user id and list type in the arguments, and they are read lazily later.
 * onCreateView inflates the layout and keeps the binding. onActivityCreated then registers the
 * item binders, wires up the list, gets the view model, observes its live data and makes the first
 * request. Follow and unfollow taps reach the view model only for logged-in users, after the
 * loading fragment is shown.
 */
package com.sysato.comic.apps.fragments.person

import android.os.Bundle
import android.support.v4.media.e_2
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.account.model.AccountManager
import com.sysato.comic.apps.BaseActivity
import com.sysato.comic.apps.fragments.person.binder.PersonCenterEmptyBinder
import com.sysato.comic.apps.fragments.person.binder.PersonCenterFollowBinder
import com.sysato.comic.apps.fragments.person.viewmodel.PersonCenterFansAndFollowsViewModel
import com.sysato.comic.mine.R
import f1.ViewBinder
import m6.BaseFragment
import rf.Router
import sb.MineFragmentPersonCenterFollowLayoutBinding
import v6.FollowChangedObserver
import v6.FollowListObserver
import v6.FollowListScrollListener
import w5.FragmentObserver
import x6.FollowUserItem
import zb.EpisodeListAdapter
import ac.EndItem

class PersonCenterFollowFragment : BaseFragment() {
    companion object {
        private const val TYPE_ALL = 0
        private const val TYPE_AUTHOR = 1

        private const val KEY_USER_ID = "user_id"
        private const val KEY_TYPE = "type"

        /**
         * @param userId user id for current person center
         * @param type   see constants starts with TYPE_
         */
        fun newInstance(userId: Int, type: Int): PersonCenterFollowFragment {
            // The values live in the fragment arguments, and any missing key reads back as 0,
            // which is TYPE_ALL.
            val arguments = Bundle()
            arguments.putInt(KEY_USER_ID, userId)
            arguments.putInt(KEY_TYPE, type)

            val fragment = PersonCenterFollowFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    private var binding: MineFragmentPersonCenterFollowLayoutBinding? = null

    private lateinit var viewModel: PersonCenterFansAndFollowsViewModel

    /**
     * This is read once, on first access. With no arguments the id is 0.
     */
    private val userId: Int by lazy {
        arguments?.getInt(KEY_USER_ID, 0) ?: 0
    }
    private val type: Int by lazy {
        arguments?.getInt(KEY_TYPE, 0) ?: 0
    }

    /**
     * Both callbacks repeat loadData with the current page. Which adapter events fire them is
     * decided inside EpisodeListAdapter.
     */
    private val adapter = EpisodeListAdapter({
        loadData()
    }, {
        loadData()
    })

    var pendingRefresh = false
    /**
     * Every request sends this value as it is. loadData only reads it and never advances it.
     */
    var page = 0

    override fun createFragment(tag: String?, args: Bundle?, izVip: View?): Fragment {
        // Only the loading tag that the follow binder passes to showFragment gets a custom
        // fragment. Every other tag falls back to the base class.
        return if ("show_loading" == tag) {
            e_2.f(false)
        } else {
            super.createFragment(tag, args, izVip)
        }
    }

    private fun loadData() {
        // A type other than 0 or 1 matches no branch, so no request is made.
        when (type) {
            TYPE_ALL -> {
                viewModel.getUserFollowsAll(userId, page = page)
            }
            TYPE_AUTHOR -> {
                viewModel.getUserFollowsAuthor(userId, page = page)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adapter.register(FollowUserItem::class.java, PersonCenterFollowBinder { follow, userId ->
            if (AccountManager.isLoggedIn()) {
                showFragment("show_loading")
                if (follow) {
                    viewModel.followUser(userId)
                } else {
                    viewModel.unFollowUser(userId)
                }
            } else {
                (activity as? BaseActivity)?.showLoginPrompt()
            }
        })

        adapter.register(EndItem::class.java, PersonCenterEmptyBinder {
            context?.let {
                Router.navigate(it, "exampleapp.manga://forum")
            }
        })

        // binding!! depends on onCreateView having run first. The binding stays non-null until
        // onDestroyView.
        binding!!.followList.layoutManager = LinearLayoutManager(context)
        binding!!.followList.adapter = adapter
        binding!!.followList.addOnScrollListener(FollowListScrollListener(this))

        viewModel =
            ViewModelProvider(this)[PersonCenterFansAndFollowsViewModel::class.java]

        // These observers are tied to the view lifecycle, so they detach when the view is
        // destroyed.
        viewModel.followsLiveData.observe(viewLifecycleOwner, FollowListObserver(this, adapter))
        viewModel.followChangedLiveData.observe(viewLifecycleOwner, FollowChangedObserver(this, 0))
        viewModel.followUserLiveData.observe(viewLifecycleOwner, FragmentObserver(this, 2))

        // This call must come last because it needs viewModel set and the observers attached to
        // receive the first page.
        loadData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.mine_fragment_person_center_follow_layout, container, false)
        val followListId = R.id.follow_list
        // A missing follow_list throws here, with the resource name in the message.
        val followList = ViewBinder.findChildViewById(view, followListId) as RecyclerView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(followListId)
            )
        // The layout root must be a ConstraintLayout, or the cast throws ClassCastException.
        val root = view as ConstraintLayout
        binding = MineFragmentPersonCenterFollowLayoutBinding(root, followList)

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the fragment from holding the destroyed view.
        binding = null
    }

}
