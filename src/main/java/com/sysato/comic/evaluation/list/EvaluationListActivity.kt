/*
 * Shows a comic's evaluations: a collapsing header with cover, score and rating, above a paged
 * list that can be sorted by "hot" or "new". onCreate reads cartoonId, binds the views, subscribes
 * to EvaluationViewModel's LiveData, registers the item binder, then calls reloadTop. Requests go
 * out through the view model and come back through the observers, which fill the shared items list
 * that the adapter renders. page counts the pages received, and loading keeps the scroll listener
 * from calling fetchPage again while a request is open. Liking and writing an evaluation check the
 * login first.
 */
package com.sysato.comic.evaluation.list

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account2.UserSession
import app.args.ActivityExtras
import app.comic.util2.SpmReporter
import app.evaluation.AppBarStateListener
import app.evaluation.ComicRouter
import app.evaluation.ui.EvaluationListAdapter
import app.evaluation2.EvaluationViewModel
import app.list.status.ListStatusAdapter
import app.list.status.removeStatusItemAnimated
import app.list.status.showEmpty
import app.list.status.showErrorMoreAnimated
import app.list.status.showErrorPlaceholder
import app.list.status.showLoadingAnimated
import app.list.status.showNoMore
import app.paging.EndlessScrollListener
import app.result.Action
import app.result.exhaustive
import app.ui.list.TitleItem
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.gyf.immersionbar.ImmersionBar
import com.sysato.comic.activity.FloatButtonBaseActivity
import com.sysato.comic.evaluation.R
import com.sysato.comic.evaluation.list.model.ApiEvaluationGetListResult
import com.sysato.comic.evaluation.list.model.EvaluationListItem
import com.sysato.comic.layouts.EmptyLayoutView
import com.sysato.comic.view.ComicRatingBar
import extras.PageSource
import kotlin.math.abs

/**
 * Also acts as a PageSource, so click reports can read its SPM id and the cartoon_id extras.
 */
class EvaluationListActivity : FloatButtonBaseActivity() , PageSource {
    companion object {
        /**
         * Request code passed to the send-evaluation screen; onActivityResult matches on it to
         * know when to refresh.
         */
        const val REQUEST_CODE_SEND = 1000
    }

    private lateinit var emptyLayout: EmptyLayoutView
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var toolbar: Toolbar
    private lateinit var collapsingToolbar: CollapsingToolbarLayout

    private lateinit var cartoonCover: SimpleDraweeView
    private lateinit var extraLabel: TextView
    private lateinit var scoreLabel: TextView
    private lateinit var ratingBar: ComicRatingBar
    private lateinit var evaluationAction: ConstraintLayout
    private lateinit var evaluationLabel: TextView
    private lateinit var recycler: RecyclerView
    private lateinit var hotTab: TextView
    private lateinit var newTab: TextView

    private lateinit var viewModel: EvaluationViewModel

    /**
     * Tracks which colour scheme the header is in, so the colour switch in the offset listener
     * runs once per crossing and not on every scrolled pixel.
     */
    private var collapsed = false

    /**
     * Index of the next page to ask for; it is reset to 0 on every reload and incremented after
     * each SuccessState.
     */
    private var page = 0
    private var hasMore = false

    private var loading = false

    /**
     * The adapter gets reloadList and fetchPage as its two callbacks.
     */
    private val adapter = ListStatusAdapter(::reloadList, ::fetchPage)

    /**
     * The one list that backs the adapter (assigned in initAdapter); every insert or clear here
     * must be followed by a matching notify call on the adapter.
     */
    private val items = arrayListOf<Any>()

    /**
     * Stays -1 unless the intent or saved state supplies "cartoon_id".
     */
    private var cartoonId = -1

    /**
     * Sort key sent with every loadList call; only the tab handlers change it.
     */
    private var sortType = "hot"

    //region init views

    private fun initAdapter() {
        // The three click handlers read their data from the clicked view's tag: a user id (Int)
        // for the profile and report handlers, and the whole EvaluationListItem for the like
        // handler; a tag of another type makes the cast throw.
        adapter.register(EvaluationListItem::class.java, EvaluationListAdapter({ v ->
            ComicRouter.openPersonCenter(this, v.tag as Int)
        }, { v ->
            if (!UserSession.isLoggedIn()) {
                showLoginPrompt()
            } else {
                val item = (v.tag as EvaluationListItem)
                // An item that is already liked only shows a toast, so a second request for the
                // same item is not sent.
                if (item.isLiked()) {
                    ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.already_liked))
                } else {
                    viewModel.toggleLike(item.id)
                }
            }
        }, { v ->
            ComicRouter.openReport(this, v.tag as Int)
        }))
        // Shares the activity's list with the adapter, so later changes to items show up after a
        // notify call.
        adapter.items = items
    }

    private fun initViews() {
        emptyLayout = findViewById(R.id.empty_layout)
        emptyLayout.setOnRetryClickListener(::onRetryClick)
        appBarLayout = findViewById(R.id.app_bar_layout)
        appBarLayout.addOnOffsetChangedListener(object : AppBarStateListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: AppBarStateListener.OffsetState) {

            }

            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                super.onOffsetChanged(appBarLayout, verticalOffset)
                val absVerticalOffset = abs(verticalOffset)
                val totalScrollRange = appBarLayout!!.totalScrollRange
                // The header counts as collapsed once it has scrolled half of its range; with
                // totalScrollRange 400, an offset of -200 collapses it and -199 keeps it expanded.
                if (absVerticalOffset >= totalScrollRange / 2) {
                    if (!collapsed) {
                        collapsed = true
                        toolbar.setTitleTextColor(
                            ContextCompat.getColor(
                                this@EvaluationListActivity,
                                com.sysato.comic.base.ui.R.color.toolbar_title_collapsed
                            )
                        )
                        setBackIconColor(com.sysato.comic.base.ui.R.color.toolbar_title_collapsed)
                        ImmersionBar.with(this@EvaluationListActivity).statusBarDarkFont(true).init()
                    }
                } else {
                    if (collapsed) {
                        collapsed = false
                        toolbar.setTitleTextColor(
                            ContextCompat.getColor(
                                this@EvaluationListActivity,
                                android.R.color.white
                            )
                        )
                        setBackIconColor(android.R.color.white)
                        ImmersionBar.with(this@EvaluationListActivity).statusBarDarkFont(false).init()
                    }
                }
            }
        })
        collapsingToolbar = findViewById(R.id.collapsing_toolbar)
        toolbar = findViewById(R.id.toolbar)
        toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }
        // Starts with white title and back icon, to match collapsed = false, so the first crossing
        // of the threshold switches to the collapsed colours.
        setBackIconColor(android.R.color.white)

        cartoonCover = findViewById(R.id.cartoon_cover)
        extraLabel = findViewById(R.id.extra_label)
        scoreLabel = findViewById(R.id.score_label)
        ratingBar = findViewById(R.id.rating_bar)
        evaluationAction = findViewById(R.id.evaluation_action)
        evaluationAction.setOnClickListener(::onEvaluationActionClick)
        evaluationLabel = findViewById(R.id.evaluation_label)
        newTab = findViewById(R.id.tab_new)
        hotTab = findViewById(R.id.tab_hot)
        // Debounced so that quick repeated taps on a tab don't fire several reloads.
        ClickUtils.applySingleDebouncing(newTab, ::onNewTabClick)
        ClickUtils.applySingleDebouncing(hotTab, ::onHotTabClick)

        recycler = findViewById(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.addOnScrollListener(object : EndlessScrollListener(2) {
            override fun onLoadMore() {
                // Paging starts only when more than one item is shown, the last response allowed
                // more, and no request is open.
                if (items.size > 1 && hasMore && !loading) {
                    fetchPage()
                }
            }
        })
        recycler.adapter = adapter
    }

    //endregion init views

    //region view listeners

    private fun onRetryClick(v: View) {
        reloadTop()
    }

    private fun onEvaluationActionClick(v: View) {
        if (!UserSession.isLoggedIn()) {
            showLoginPrompt()
        } else {
            // The request code brings the result back into onActivityResult, which reloads the
            // page once an evaluation is sent.
            ComicRouter.openSendEvaluation(this, cartoonId, REQUEST_CODE_SEND)
            SpmReporter.reportClick(
                "evaluation_list.top.evaluation_action",
                bundleOf("cartoon_id" to cartoonId)
            )
        }
    }

    private fun onNewTabClick(v: View) {
        // The sort type is set before reloadList, because reloadList reads it for the request.
        sortType = "new"
        newTab.setTextColor(ContextCompat.getColor(this, R.color.tab_text_selected))
        hotTab.setTextColor(ContextCompat.getColor(this, R.color.tab_text_normal))
        reloadList()
        SpmReporter.reportClick("evaluation_list.new.0", bundleOf("cartoon_id" to cartoonId))
    }

    private fun onHotTabClick(v: View) {
        sortType = "hot"
        hotTab.setTextColor(ContextCompat.getColor(this, R.color.tab_text_selected))
        newTab.setTextColor(ContextCompat.getColor(this, R.color.tab_text_normal))
        reloadList()
        SpmReporter.reportClick("evaluation_list.hot.0", bundleOf("cartoon_id" to cartoonId))
    }

    //endregion view listeners

    //region ViewModel Observer

    private fun observeViewModel() {
        viewModel = ViewModelProvider(this).get(EvaluationViewModel::class.java)
        viewModel.pageState.observe(this) {
            emptyLayout.setEmptyType(it)
        }
        viewModel.topInfo.observe(this) {
            toolbar.title = it.title
            // Without a horizontal image, the regular image is shown blurred so it can fill the
            // wide header.
            if (it.horizontalImageUrl.isNullOrEmpty()) {
                cartoonCover.setImageRequest(
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(it.imageUrl))
                        .setPostprocessor(IterativeBoxBlurPostProcessor(10))
                        .build()
                )
            } else {
                cartoonCover.setImageURI(it.horizontalImageUrl)
            }
            // The label text depends on whether the user has already scored the comic.
            if (it.getScored()) {
                evaluationLabel.text = getString(R.string.evaluation_label_scored)
            } else {
                evaluationLabel.text = getString(R.string.evaluation_label_unscored)
            }
            // Inside run the bare names refer to evaluationInfo's properties, so the activity's
            // own views need the qualified this.
            it.evaluationInfo?.run {
                this@EvaluationListActivity.extraLabel.text = extraLabel
                this@EvaluationListActivity.scoreLabel.text = scoreLabel
                if (scored) {
                    this@EvaluationListActivity.scoreLabel.setTextColor(Color.parseColor("#FFF97A20"))
                } else {
                    this@EvaluationListActivity.scoreLabel.setTextColor(Color.parseColor("#668B98CE"))
                }
                ratingBar.setRating(percent * 5)
            }
        }
        viewModel.loading.observe(this) {
            hasMore = it
        }
        viewModel.listResult.observe(this) {
            when (it) {
                is Action.EmptyState -> adapter.showEmpty(TitleItem(R.string.evaluation_list_empty))
                is Action.EmptyState2, is Action.ErrorState -> adapter.showErrorPlaceholder()
                is Action.Cancelled -> adapter.showErrorMoreAnimated()
                is Action.Loading -> adapter.showNoMore()
                is Action.FinishedState -> adapter.showLoadingAnimated()
                is Action.SuccessState -> {
                    // loading is set back to false only in this branch.
                    loading = false
                    // Page 0 replaces the list. An empty or null page leaves the current items in
                    // place, but page still advances.
                    if (page == 0) {
                        val data = (it.data as ApiEvaluationGetListResult).data?.list
                        if (!data.isNullOrEmpty()) {
                            items.clear()
                            items.addAll(data.filterNotNull())
                            adapter.notifyDataSetChanged()
                        }
                        ++page
                    } else {
                        // The status row at the bottom is removed first, so appended items go
                        // where it was.
                        adapter.removeStatusItemAnimated()
                        val data = (it.data as ApiEvaluationGetListResult).data?.list
                        if (!data.isNullOrEmpty()) {
                            // Insertion starts at the current count; with 20 items shown and 20
                            // new ones, the range inserted is 20 to 39.
                            val start = adapter.getItemCount()
                            val newItems = data.filterNotNull()
                            items.addAll(newItems)
                            adapter.notifyItemRangeInserted(start, newItems.size)
                        }
                        ++page
                    }
                }
                is Action.DoneState -> adapter.removeStatusItemAnimated()
            }.exhaustive
        }
        // Every item whose id matches is marked liked and its count raised by one; the payload 1
        // asks for a partial rebind of that row and not a full one.
        viewModel.liked.observe(this) {l ->
            items.forEachIndexed { index, item ->
                if (item is EvaluationListItem) {
                    if (item.id == l) {
                        item.isLike = 1
                        item._likeCount = item.likeCount + 1
                        adapter.notifyItemChanged(index, 1)
                    }
                }
            }
        }
        viewModel.likeFailed.observe(this) {
            if (it) {
                ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.like_failed))
            }
        }
    }

    //endregion ViewModel Observer

    //region http request

    private fun fetchPage() {
        // Uses the current page and sortType, so a tab change or reload must reset page first, as
        // reloadList does.
        loading = true
        viewModel.loadList(cartoonId, page, sortType)
    }

    /**
     * Clears the list and starts again from page 0 through loadHotList, whatever sortType is set
     * to.
     */
    private fun reloadTop() {
        items.clear()
        adapter.notifyDataSetChanged()
        page = 0
        viewModel.loadHotList(cartoonId)
    }

    /**
     * Starts again from page 0 with the selected sortType; used by the tab handlers and given to
     * the adapter.
     */
    private fun reloadList() {
        items.clear()
        adapter.notifyDataSetChanged()
        page = 0
        viewModel.loadList(cartoonId, page, sortType)
    }

    //endregion http request

    //region lifecycle

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_SEND -> {
                // Only a confirmed send reloads the page; a cancelled send leaves the list as it
                // is.
                if (resultCode == Activity.RESULT_OK) {
                    reloadTop()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluation_list)
        ImmersionBar.with(this).statusBarDarkFont(false).transparentStatusBar().init()
        // Reads the id from the saved state or the intent under the same key that
        // onSaveInstanceState writes, so it survives recreation.
        cartoonId = ActivityExtras.getIntExtra(this, savedInstanceState, "cartoon_id", -1)
        // The views must exist before the observers are added, because the observers write to
        // them.
        initViews()
        observeViewModel()
        initAdapter()
        // Runs last, after viewModel and the adapter's items are set, because it uses both.
        reloadTop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            closeWithAnimation()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under "cartoon_id", the key onCreate reads back.
        outState.putInt("cartoon_id", cartoonId)
    }

    //endregion lifecycle

    fun onPageChanged(alpha: Int) {
        reloadTop()
    }

    /**
     * Identifies this page as "evaluation_list.0.0" for click reports.
     */
    override fun getSpmId(): String {
        return SpmReporter.buildMainSpm("evaluation_list.0.0")
    }

    /**
     * Gives each click report from this page the cartoon_id as context.
     */
    override fun getExtras(): Bundle {
        return bundleOf("cartoon_id" to cartoonId)
    }
}
