/*
 * Shows a new user a grid of recommended comics, all preselected, and offers to favorite the
 * selection or skip. onCreate records in UserSettings that the screen was shown, wires the views,
 * and starts observing RecommendViewModel.result. It then calls loadRecommendations, which sets a
 * status row and asks the view model to load. The result observer fills or replaces the adapter
 * list and shows or hides the bottom bar. updateFavoriteButton, run after results and after each
 * item callback, enables the favorite button only while some item is selected. Both buttons end in
 * navigateToMainAndFinish.
 */
package com.sysato.comic.activity

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.DensityUtil
import app.dormenix.FavoriteManager
import app.dormenix.FavoriteSyncTask
import app.context.AppContext
import app.list.status.ListStatusAdapter
import app.list.status.showEmpty
import app.list.status.showErrorPlaceholder
import app.list.status.showNoMore
import app.nav.UriRequest
import app.recommend2.UserRecommendAdapter
import app.recommend3.RecommendViewModel
import app.router.RouterFacade
import app.comic.util2.SpmReporter
import app.settings.UserSettings
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.sysato.comic.R
import com.sysato.comic.apps.BaseDialogActivity
import com.sysato.comic.models.ComicDetailResult
import com.sysato.comic.models.NewUserRecommend
import com.sysato.comic.models.NewUserRecommendResult
import extras.PageSource

/**
 * 新用户推荐页面
 */
class NewUserRecommendActivity : BaseDialogActivity(), PageSource {

    /**
     * The callback given to ListStatusAdapter runs loadRecommendations again; the adapter decides
     * when to invoke it.
     */
    private val adapter = ListStatusAdapter({
        loadRecommendations()
    })
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mSkip: TextView
    private lateinit var mFavorite: TextView
    private lateinit var mBottomLayout: View
    private lateinit var mViewModel: RecommendViewModel

    override fun getSpmId(): String = SpmReporter.buildMainSpm("favorite_recommend.0.0")

    override fun closeWithAnimation() {
        // 不执行任何操作
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 配置沉浸式状态栏
        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarDarkFont(false)
            .init()

        setContentView(R.layout.new_user_recommend)
        // 标记新用户推荐页面已显示
        UserSettings.setNewUserRecommendShowed(this, true)
        // Order matters: views must exist before the observer touches them. mViewModel is lateinit
        // and must be set before loadRecommendations uses it. On the still-empty list,
        // updateFavoriteButton starts the button disabled.
        initViews()
        setupViewModel()
        updateFavoriteButton()
        loadRecommendations()
    }

    private fun initViews() {
        mRecyclerView = findViewById(R.id.l)
        mSkip = findViewById(R.id.q)
        mFavorite = findViewById(R.id.b)
        mBottomLayout = findViewById(R.id.a)

        // 初始时隐藏底部布局
        mBottomLayout.visibility = View.GONE

        // 设置点击事件
        mSkip.setOnClickListener { view ->
            SpmReporter.reportEvent("favorite_recommend.skip.0")
            navigateToMainAndFinish()
        }

        mFavorite.setOnClickListener { view ->
            // 收集选中的书籍ID
            val selectedIds = StringBuilder()
            // Only selected NewUserRecommend entries count; status rows and unselected items are
            // skipped.
            for (item in adapter.list) {
                if (item !is NewUserRecommend || !item.isSelected) {
                    continue
                }
                FavoriteManager.removeFavorite(this, toFavoriteModel(item))
                // Commas go only between ids, so ids 12 and 34 are reported as "[12,34]" and no
                // selection gives "[]".
                if (selectedIds.isNotEmpty()) {
                    selectedIds.append(",")
                }
                selectedIds.append(item.id)
            }
            FavoriteSyncTask.markPendingSync()
            // 上报收藏事件
            SpmReporter.reportClick(
                "favorite_recommend.add.0",
                bundleOf("ids" to "[$selectedIds]")
            )

            // 显示提示
            ToastUtils.showShort(getString(R.string.new_user_recommend_added))

            // 跳转到主页并结束当前Activity
            navigateToMainAndFinish()
        }

        // 设置RecyclerView
        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = GridLayoutManager(
            this, 3
        ).apply {
            // Recommendation cells take one of three spans; any other row, such as an empty or
            // error placeholder, spans the full width.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val item = adapter.list.get(position)
                    return if (item is NewUserRecommend) 1 else 3
                }
            }
        }
        mRecyclerView.addItemDecoration(GridSpacingDecoration())
        // Each callback from UserRecommendAdapter re-checks the selection so the favorite button
        // follows it.
        adapter.register(NewUserRecommend::class.java, UserRecommendAdapter {
            updateFavoriteButton()
        })
    }

    private fun setupViewModel() {
        // create builds the instance directly, not through a ViewModelStore, so this view model is
        // not kept across configuration changes.
        mViewModel =
            ViewModelProvider.AndroidViewModelFactory(application).create(RecommendViewModel::class.java)
        mViewModel.result.observe(
            this,
            Observer<NewUserRecommendResult?> { value ->
                val result = value ?: return@Observer
                // Three outcomes: success with items fills the grid; success with null or empty
                // data shows the empty state; failure shows the error placeholder. Only the first
                // shows the bottom bar.
                if (result.isSuccess) {
                    if (result.data.isNullOrEmpty()) {
                        adapter.showEmpty()
                        mBottomLayout.visibility = View.GONE
                    } else {
                        adapter.list.clear()
                        // Preselecting every item makes the favorite button clickable as soon as
                        // data arrives.
                        result.data.forEach { it.isSelected = true }
                        adapter.list.addAll(result.data)
                        adapter.notifyDataSetChanged()
                        mBottomLayout.visibility = View.VISIBLE
                    }
                } else {
                    adapter.showErrorPlaceholder()
                    mBottomLayout.visibility = View.GONE
                }
                updateFavoriteButton()
                // Skip becomes visible after any result, including errors, so the user can always
                // leave.
                mSkip.visibility = View.VISIBLE
            }
        )
    }

    private fun loadRecommendations() {
        // The adapter is put into its no-more status before the request starts, so an earlier
        // empty or error state is replaced.
        adapter.showNoMore()
        mViewModel.loadRecommend(this)
    }

    private fun updateFavoriteButton() {
        var hasSelected = false
        for (item in adapter.list) {
            if (item is NewUserRecommend && item.isSelected) {
                hasSelected = true
                break
            }
        }
        // isSelected is inverted: the button shows its selected state only when nothing is chosen,
        // and then it also stops taking clicks.
        mFavorite.isSelected = !hasSelected
        mFavorite.isClickable = hasSelected
    }

    /**
     * Copies the recommendation's snake_case fields into a ComicDetail, e.g. image_url to imgUrl
     * and updated_at to updateTime.
     */
    private fun toFavoriteModel(item: NewUserRecommend): ComicDetailResult.ComicDetail {
        return ComicDetailResult.ComicDetail().apply {
            id = item.id
            author = item.author
            imgUrl = item.image_url
            title = item.title
            episodesCount = item.episodes_count
            status = item.status
            type = item.type
            updateTime = item.updated_at
        }
    }

    private fun navigateToMainAndFinish() {
        RouterFacade.route(UriRequest(
            AppContext.getApplication(),
            "manga://app/main"
        ).apply {
            // The two animation resources are set on the request before routing, then this
            // activity finishes.
            setAnim(R.anim.b, R.anim.a)
        })
        finish()
    }

    /**
     * 网格间距装饰器（左右边缘18dp，中间列左右各9dp，首行以外顶部14.5dp）
     */
    inner class GridSpacingDecoration : RecyclerView.ItemDecoration() {
        /**
         * Columns get 18+0, 9+9 and 0+18 dp of inset, an equal 18dp each, so cells are the same
         * width with 9dp gaps. The first three positions get no top gap.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            // NO_POSITION (-1) gives column -1 in Kotlin, which matches no branch, so left and
            // right stay as set by super while top is 0.
            val position = parent.getChildAdapterPosition(view)
            val spanCount = 3

            // 顶部间距：第一行0px，其他行14.5dp
            if (position < spanCount) {
                outRect.top = DensityUtil.dpToPx(0f) // 第一行0dp
            } else {
                outRect.top = DensityUtil.dpToPx(14.5f) // 其他行14.5dp
            }

            // 水平间距：左右边缘18dp，中间列左右各9dp
            val column = position % spanCount

            // 设置左右边距
            when (column) {
                0 -> { // 第一列：左边18dp，右边0dp
                    outRect.left = DensityUtil.dpToPx(18f)
                    outRect.right = DensityUtil.dpToPx(0f)
                }

                1 -> { // 第二列：左右各9dp
                    outRect.left = DensityUtil.dpToPx(9f)
                    outRect.right = DensityUtil.dpToPx(9f)
                }

                2 -> { // 第三列：左边0dp，右边18dp
                    outRect.left = DensityUtil.dpToPx(0f)
                    outRect.right = DensityUtil.dpToPx(18f)
                }
            }

            // 底部间距为0
            outRect.bottom = 0
        }
    }
}
