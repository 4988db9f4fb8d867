/*
 * Shows a paged list of the users blocked by the user whose id comes from the launching intent,
 * and lets the viewer unblock an entry or open that user's profile. The activity keeps a page
 * counter, a loading flag and a has-more flag, and updates them from the view model's LiveData
 * streams. Two things ask for more pages: the end-of-scroll listener and the adapter's callbacks.
 * Results come back through the listState observer, which appends rows and drives the adapter's
 * status row, while unblocked ids come back through removedUserId.
 */
package com.sysato.comic.person.blocklist

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.BaseToolbarActivity
import blocklist.BlockListAdapter
import app.api.AppRouter
import app.comic.util2.SpmReporter
import app.list.status.ListStatusAdapter
import app.list.status.removeStatusItem
import app.list.status.removeStatusItemAnimated
import app.list.status.showEmpty
import app.list.status.showErrorMoreAnimated
import app.list.status.showErrorPlaceholder
import app.list.status.showLoadingAnimated
import app.list.status.showNoMore
import app.paging.EndlessScrollListener
import app.result.Action
import com.blankj.utilcode.util.ToastUtils
import com.sysato.comic.mine.R
import com.sysato.comic.person.blocklist.model.UserBlackItem
import extras.PageSource

class PersonCenterBlacklistActivity : BaseToolbarActivity(), PageSource {

    private lateinit var viewModel: PersonCenterBlacklistViewModel
    /**
     * Neither lambda reads viewModel until it is invoked, so building the adapter before viewModel
     * is assigned does not touch the uninitialised property.
     */
    private val adapter = ListStatusAdapter({ loadNextPage() }) { refresh() }
    private lateinit var recyclerView: RecyclerView

    /**
     * Set in loadNextPage and cleared only when a SuccessState arrives.
     */
    private var loading = false
    /**
     * Counts pages already appended; it rises by one for each SuccessState and is reset to 0 by
     * refresh.
     */
    private var page = 0
    private var hasMore = true

    private val userIdArg by lazy {
        try {
            // A value of "42" gives 42, while a missing extra or a non-numeric value such as "abc"
            // falls back to 0.
            intent?.getStringExtra("user_id")?.run { toInt() } ?: 0
        } catch (e: NumberFormatException) {
            0
        }
    }

    /**
     * Shared by reference with the adapter through adapter.items, so every change here must be
     * followed by a matching notify call.
     */
    private val items = ArrayList<Any>()

    private fun setupAdapter() {

        adapter.items = items

        adapter.register(
            UserBlackItem::class.java, BlockListAdapter(
                removeBlacklistClickListener = View.OnClickListener { v ->
                    val tag = v.tag as UserBlackItem
                    // A null user_id is sent as -1.
                    viewModel.removeFromBlacklist(tag.user_id ?: -1)
                    SpmReporter.reportClick(
                        "person_blacklist.remove.0",
                        bundleOf("user_id" to tag.user_id)
                    )
                },

                itemClickListener = View.OnClickListener { v ->
                    val item = v.tag as UserBlackItem
                    AppRouter.openPersonCenter(v.context, item.user_id ?: -1)
                    SpmReporter.reportClick(
                        "person_blacklist.item.0",
                        bundleOf("user_id" to item.user_id)
                    )
                }
            )
        )
    }

    private fun setupRecyclerView() {
        this.recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : EndlessScrollListener() {
            override fun onLoadMore() {
                // Paging starts only once more than one entry is present, no request is in flight,
                // and the view model has not reported the end of the data.
                if (items.size > 1 && hasMore && !loading) {
                    loadNextPage()
                }
            }
        })
    }


    private fun observeViewModel() {
        viewModel = ViewModelProvider(this).get(PersonCenterBlacklistViewModel::class.java)
        viewModel.hasMoreData().observe(this) {
            hasMore = it;
        }
        viewModel.toastMessage().observe(this) {
            ToastUtils.showShort(it)
        }
        viewModel.removedUserId().observe(this) { id ->
            val index = items.indexOfFirst { it is UserBlackItem && it.user_id == id }
            if (index != -1) {
                items.removeAt(index)
                adapter.notifyItemRemoved(index)
            }
        }

        viewModel.listState().observe(this) { action ->
            when (action) {
                is Action.SuccessState -> {
                    loading = false;
                    // For the first page the adapter is redrawn as a whole rather than through
                    // range inserts.
                    if (page == 0) {
                        adapter.removeStatusItem()
                        page += 1;
                        items.addAll(action.data as List<Any>);
                        adapter.notifyDataSetChanged()
                    } else {
                        adapter.removeStatusItemAnimated()
                        page += 1;
                        // Read after the status row is removed, so it marks where the new rows
                        // begin. If itemCount is 20 and 10 rows arrive, positions 20 to 29 are
                        // reported as inserted.
                        val sz = adapter.itemCount;
                        (action.data as List<Any>).forEach {
                            items.add(it)
                        }
                        adapter.notifyItemRangeInserted(sz, (action.data as List<Any>).size)
                    }
                };
                is Action.DoneState -> {
                    adapter.removeStatusItemAnimated()
                };
                is Action.FinishedState -> adapter.showLoadingAnimated()
                is Action.Loading -> adapter.showNoMore()
                is Action.Cancelled -> adapter.showErrorMoreAnimated()
                is Action.EmptyState2 -> adapter.showErrorPlaceholder()
                is Action.EmptyState -> adapter.showEmpty()
                is Action.ErrorState -> adapter.showErrorPlaceholder()
            }
        }
    }

    private fun loadNextPage() {
        // The flag is raised before the request so the scroll listener cannot fire a duplicate
        // while this page loads.
        loading = true;
        viewModel.loadBlacklist(userIdArg, page)
    }

    private fun refresh() {
        // The counter and the list are cleared before the request, so the reply is handled by the
        // page == 0 branch.
        page = 0;
        items.clear();
        adapter.notifyDataSetChanged();
        viewModel.loadBlacklist(userIdArg, page)
    }

    override fun getSpmId() = SpmReporter.buildMainSpm("person_blacklist.0.0")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.title = getString(R.string.person_blacklist_title)
        setContentView(R.layout.activity_person_center_blacklist)
        // observeViewModel must run before refresh, because refresh calls viewModel and would fail
        // on the uninitialised lateinit.
        setupRecyclerView()
        observeViewModel()
        setupAdapter()
        refresh()
    }
}
