/*
 * Shows one page of a book chapter as a RecyclerView of paragraph items. In scroll mode it also
 * appends footer items: a login prompt, a native ad, episode actions, an update tip,
 * recommendations, comments, evaluation and bottom space. EpisodeCache supplies the pages, detail
 * and episode, and the NewBookReadActivity behind requireContext supplies the current position and
 * handles navigation. onViewCreated and setPageIndex rebuild the item list, while ad,
 * recommendation and view model results later patch single items found by their type. A scroll
 * listener records the first visible item and its pixel offset, which the PageFragment methods
 * turn into character and paragraph indexes and back. EventBus events, subscribed between attach
 * and detach, drive color changes, page scrolls, like refreshes and the battery, clock and title
 * widgets.
 */
package reader

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account2.UserSession
import api.RequestCodes
import app.analytics.ShareTrackerHub
import app.api2.FictionApi
import app.args.FragmentArgs
import app.read.adapter.BottomSpaceAdapter as BottomSpaceBinder
import app.read.adapter.ParagraphAdapter as TextItemBinder
import app.comic.detail.AdItem
import app.comic.detail.AdItemAdapter
import app.comic.detail.SortableItem as BaseItem
import app.comic.detail.BottomSpaceAdapter
import app.comic.detail.BottomSpaceData
import app.comic.detail.EpisodeItem
import app.comic.detail.EpisodeBinder
import app.comic.detail.EvaluationAdapter
import app.comic.detail.EvaluationData2
import app.comic.detail.ReadUpdateTipAdapter
import app.comic.detail.ReadUpdateTipData
import app.comic.detail.SectionAdapter
import app.comic.detail.SectionData
import app.comic.detail.TagGroupBinder
import app.comic.detail.TagGroupItem
import app.comic.episodecache.EpisodeCache
import app.comic.util2.Logger
import app.comic.util2.NumberFormatter
import app.comic.util2.ReadSettings
import app.comic.util2.SpmReporter
import app.comic.util2.TimeFormatUtils
import app.comic.util2.UserStateUtils
import app.dormenix.EpisodeCache as EpisodeStore
import app.events.ChangeColorEvent
import app.events.LikeSuccessEvent
import app.events.ScrollEvent
import app.events.UpdateBatteryPercentEvent
import app.events.UpdateSecondaryTitleEvent
import app.events.UpdateSystemTimeEvent
import app.navigate.ContentTypeNames
import app.navigation.ReviewRouter
import app.reader.ChapterParagraph
import app.reader.ReaderTheme
import com.blankj.utilcode.util.ToastUtils
import com.sysato.comic.apps.BaseActivity
import com.sysato.comic.apps.book.NewBookReadActivity
import app.text.BottomSpaceData as LoginPromptItem
import app.text.TextItem
import com.sysato.comic.apps.book.event.PageRecyclerScrollIdleEvent
import app.home.model.EpisodeCommentResult
import com.sysato.comic.models.ComicDetailEpisodesResult
import com.sysato.comic.models.ComicDetailResult
import app.home.model.RecommendListResult
import com.bravovio.ad.AdListener
import com.bravovio.ad.NativeAdLoader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter
import reader2.ReaderView
import com.sysato.comic.base.ui.R as BaseUiR
import com.sysato.comic.fiction.R as FictionR
import com.bravovio.comic.base.res.R as ResR

/**
 * 阅读内容页
 */
class ReaderPageFragment : Fragment(), ReaderView.PageFragment {
    /**
     * 阅读设置
     */
    private val settings: ReaderTheme = ReaderTheme.getInstance()

    /**
     * Status widgets bound in onViewCreated; the battery, title and progress updaters read them,
     * so those must not run before that binding.
     */
    private lateinit var batteryBgImageView: ImageView
    private lateinit var systemTimeTextView: TextView
    private lateinit var percentTextView: TextView
    private lateinit var secondaryEpisodeTextView: TextView

    /**
     * 为 true 时，滚动停在底部会进入下一章
     */
    private var scrolling = false
    /**
     * Bound in onViewCreated; getRecyclerView reports null until then, while the other methods
     * assume it is set.
     */
    private lateinit var recyclerView: RecyclerView
    /**
     * Current native ad loader: replaced by refreshAd, destroyed and cleared by releaseAd, and
     * left null while the user is logged in.
     */
    private var adView: NativeAdLoader? = null
    /**
     * Set on the first ad reception after a refresh so later receptions do not rebind the ad item;
     * reset only when releaseAd destroys an existing loader.
     */
    private var adShown = false
    /**
     * Next-episode button that the scroll listener shows or hides when the list reaches its end in
     * scroll mode.
     */
    private lateinit var nextEpisodeView: View

    /**
     * Created in onViewCreated; its episode index and recommend data observers fill the activity's
     * comment count and the section item.
     */
    private lateinit var viewModel: RecommendViewModel
    /**
     * One adapter for the fragment's lifetime; its binders are registered once in setupAdapter.
     */
    private val adapter = MultiTypeAdapter()
    /**
     * Backing list of the adapter; every notify call in this class uses an index into this list,
     * so changes must be paired with a notify at the same index.
     */
    private val items: MutableList<BaseItem> = mutableListOf()

    /**
     * 首个可见 item 的位置及其滚动偏移
     */
    private var firstVisiblePosition = 0
    private var firstVisibleOffset = 0
    /**
     * Latest value from the view model's episode index data, reset to 0 on each rebuild and copied
     * into the section item as its total count.
     */
    private var episodeIndex = 0

    /**
     * Battery fill image whose width is scaled to the charge in onUpdateBatteryPercentEvent.
     */
    private lateinit var batteryImageView: ImageView

    /**
     * Distance of one ScrollEvent scroll: three quarters of the screen height, e.g. 1920 px gives
     * 1440 px; lazy because resources need an attached fragment.
     */
    private val scrollStep: Int by lazy {
        (resources.displayMetrics.heightPixels / 4f * 3f).toInt()
    }

    /**
     * 标记由本页触发的滚动，滚动停止时跳过空闲处理
     */
    private var programmaticScroll = false

    /**
     * 当前显示的页序号
     */
    private var pageIndex = 0

    /**
     * 仅在列表中没有相同 id 的 item 时添加
     */
    private fun addItemIfAbsent(item: BaseItem) {
        // Compares sortKey against every item already in the list, so the check is linear in the
        // list size; an item whose key is taken is dropped without notice.
        if (isNewItemId(item.sortKey)) {
            items.add(item)
        }
    }

    /**
     * 按当前页重建列表
     */
    private fun rebuildItems() {
        // In scroll mode the ad is refreshed before the list is cleared, so the AdItem added below
        // captures the new loader rather than a destroyed one.
        updateProgressText()
        if (isVerticalMode()) {
            refreshAd()
            resetViewModelPosition()
            if (!isPaidBook()) {
                loadRecommendations()
            }
        }
        // A rebuilt page starts at its top, so the tracked first visible item and offset restart
        // at zero.
        firstVisiblePosition = 0
        firstVisibleOffset = 0
        items.clear()
        // A paragraph whose index equals the activity's current position gets the highlight text
        // color; the others get the normal one.
        val activity = requireContext() as NewBookReadActivity
        val position = activity.getCurrentPosition()
        // With no cached episodes the page count falls back to 1, and the page lookup below
        // resolves to an empty list, leaving only footer items.
        val pageSize = (EpisodeCache.getEpisodes()?.size ?: 1)
        if (pageSize <= pageIndex) {
            // Pulls pageIndex back to the last page when it is not below the page count.
            pageIndex = pageSize - 1
        }
        val page = EpisodeCache.getEpisodes()
            ?.get(pageIndex)?.chapterPageParagraphs ?: emptyList()
        page.forEach {
            if (position == it.index) {
                items.add(TextItem(it, settings.getTextColorOn()))
            } else {
                items.add(TextItem(it, settings.getTextColorOff()))
            }
        }
        // Footer items exist only in scroll mode; in page mode the list holds paragraphs alone.
        if (isVerticalMode()) {
            items.add(LoginPromptItem().apply { colorIndex = settings.getFooterColor() })
            // The ad item is added only for logged-out users, matching refreshAd, which creates no
            // loader when logged in.
            if (!UserStateUtils.isLoggedIn()) {
                addItemIfAbsent(AdItem(adView))
            }

            // showBadge is true only when isPaidBook is false and the episode carries
            // urgeMoreInfo.
            EpisodeItem().run {
                detail = EpisodeCache.getComicDetail()
                episode = EpisodeCache.getEpisodesResult()
                showBadge = !isPaidBook() && hasAdContent(episode)
                colorIndex = settings.getFooterColor()
                addItemIfAbsent(this)
            }
            if (!isPaidBook()) {
                // The update tip needs a non-empty title; a null or empty title skips it.
                currentCartoon().title?.takeIf { it.isNotEmpty() }?.let {
                    addItemIfAbsent(ReadUpdateTipData(currentCartoon().title).apply {
                        colorIndex = settings.getFooterColor()
                    })
                }
            }
            if (!isPaidBook()) {
                addItemIfAbsent(TagGroupItem().apply { colorIndex = settings.getFooterColor() })
            }
            addItemIfAbsent(SectionData().apply { colorIndex = settings.getFooterColor() })
            if (!isPaidBook()) {
                addItemIfAbsent(
                    EvaluationData2(
                        currentCartoon()
                    ).apply { colorIndex = settings.getFooterColor() }
                )
            }
            // After the clear, addItemIfAbsent only drops a footer item whose sortKey matches one
            // already added, because paragraph and login prompt items were added without the
            // check.
            addItemIfAbsent(BottomSpaceData().apply { colorIndex = settings.getFooterColor() })
        }
        // A full refresh is used because the whole list was replaced.
        adapter.notifyDataSetChanged()
    }

    /**
     * 切换配色后局部刷新各 item
     */
    private fun refreshTextColor() {
        // The background is recolored directly, and each item is notified with the text color
        // payload so its binder can rebind colors alone instead of the whole row.
        val context = requireContext()
        recyclerView.setBackgroundColor(ContextCompat.getColor(context, settings.getBackgroundColor()))
        items.forEachIndexed { index, item ->
            when (item) {
                is TextItem -> {
                    // Every paragraph falls back to the normal color, so an existing highlight
                    // disappears until setHighlightIndex is called again.
                    item.textColorResId = settings.getTextColorOff()
                    adapter.notifyItemChanged(index, "payload_change_text_color")
                }

                is LoginPromptItem -> {
                    item.colorIndex = settings.getFooterColor()
                    adapter.notifyItemChanged(index, "payload_change_text_color")
                }

                is EpisodeItem -> {
                    item.colorIndex = settings.getFooterColor()
                    adapter.notifyItemChanged(index, "payload_change_text_color")
                }

                is TagGroupItem -> {
                    item.colorIndex = settings.getFooterColor()
                    adapter.notifyItemChanged(index, "payload_change_text_color")
                }

                is ReadUpdateTipData -> {
                    item.colorIndex = settings.getFooterColor()
                    adapter.notifyItemChanged(index, "payload_change_text_color")
                }

                is SectionData -> {
                    item.colorIndex = settings.getFooterColor()
                    adapter.notifyItemChanged(index, "payload_change_text_color")
                }

                is EvaluationData2 -> {
                    item.colorIndex = settings.getFooterColor()
                    adapter.notifyItemChanged(index, "payload_change_text_color")
                }

                is BottomSpaceData -> {
                    item.colorIndex = settings.getFooterColor()
                    adapter.notifyItemChanged(index, "payload_change_text_color")
                }
            }
        }

        // The ad is rebuilt because refreshAd chooses its loader variant from the dark theme flag.
        if (isVerticalMode()) {
            refreshAd()
        }
    }

    /**
     * False for a null episode; otherwise true exactly when urgeMoreInfo is present.
     */
    private fun hasAdContent(episode: ComicDetailEpisodesResult.Episode?): Boolean {
        return (episode?.urgeMoreInfo != null)
    }

    /**
     * Always destroys the previous loader first; a logged-in user ends with adView null and no
     * request sent.
     */
    private fun refreshAd() {
        releaseAd()
        if (UserStateUtils.isLoggedIn()) return
        // Only the last constructor argument differs between the dark and light themes.
        val loader = if (ReaderTheme.getInstance().isDarkTheme()) {
            NativeAdLoader(RequestCodes.getReaderAdId(), requireContext() as Activity, "小说阅读", 1)
        } else {
            NativeAdLoader(RequestCodes.getReaderAdId(), requireContext() as Activity, "小说阅读", 2)
        }
        adView = loader
        loader.setListener(object : AdListener {
            override fun onAdClicked(action: String) {
                Logger.debug("qx_ad", "onAdAction: ")
            }

            override fun onAdShown(adType: Int) {
                Logger.debug("qx_ad", "onAdShow: ")
            }

            override fun onAdFailed(adType: Int, errorCode: Int) {
                Logger.debug("qx_ad", "onReceiveAdFailed: ")
            }

            override fun onAdStateChanged(adType: Int, dismissed: Boolean) {
                Logger.debug("qx_ad", "onAdDismiss: ")
            }

            override fun onAdReceived(adType: Int) {
                Logger.debug("qx_ad", "onReceiveAd: ")
                // Receptions after detach, or after the first one for this loader, are ignored;
                // the first fills only the first AdItem in the list and stops.
                if (!isAdded) return
                if (adShown) return
                adShown = true
                items.forEachIndexed { index, item ->
                    if (item is AdItem) {
                        item.ad = adView
                        adapter.notifyItemChanged(index)
                        return
                    }
                }
            }

            override fun onAdClosed(adType: Int) {
                Logger.debug("qx_ad", "onAdClick: ")
            }
        })
        // The listener is attached before loading starts, so every callback of this load reaches
        // it.
        adView?.loadAd()
    }

    /** 返回 charOffset 所在的段内行号 */
    private fun getFirstOffsetInParagraph(
        charOffset: Int,
        paragraphStart: Int,
        paragraph: ChapterParagraph,
    ): Int {
        val lineCount = paragraph.lines.size
        var globalOffset = paragraphStart

        for (lineIndex in 0 until lineCount) {
            val line = paragraph.lines[lineIndex]
            globalOffset += line.lineContent.length
            if (globalOffset > charOffset) {
                return lineIndex
            }
        }
        return 0
    }

    /** (itemIndex,  lineIndexInParagraph) */
    private fun findItemPosition(charOffset: Int): Pair<Int, Int> {
        // Adds paragraph charCounts in list order until the total passes charOffset; e.g. counts
        // 10 and 20 with offset 15 stop at the second paragraph, whose start is 30 - 20 = 10. An
        // offset at or beyond the page's total gives 0 to 0, the top of the list.
        var globalOffset = 0
        items.forEachIndexed { index, item ->
            if (item is TextItem) {
                globalOffset += item.paragraph.charCount
                if (globalOffset > charOffset) {
                    val lineIndex = getFirstOffsetInParagraph(
                        charOffset,
                        globalOffset - item.paragraph.charCount,
                        item.paragraph
                    )
                    return index to lineIndex
                }
            }
        }
        return 0 to 0
    }

    /**
     * Falls back to an empty ComicDetail so callers never deal with null.
     */
    private fun currentCartoon(): ComicDetailResult.ComicDetail =
        EpisodeCache.getComicDetail() ?: ComicDetailResult.ComicDetail()

    /**
     * Gives -1 when no episode is cached.
     */
    private fun currentEpisodeId(): Int = EpisodeCache.getEpisodesResult()?.id ?: -1

    /**
     * Clears the local count before asking the view model for the value of the current episode id.
     */
    private fun resetViewModelPosition() {
        episodeIndex = 0
        viewModel.setEpisodeIndex(currentEpisodeId())
    }

    private fun loadRecommendations() {
        // A non-empty recommendation list fills and rebinds the first TagGroupItem; a null,
        // differently typed or empty response removes the TagGroupItem so no empty block remains.
        FictionApi.loadFictionDetail(currentCartoon().id) { webResp ->
            val data = webResp?.data
            if (data is RecommendListResult) {
                if (data.data.isNullOrEmpty().not()) {
                    items.forEachIndexed { index, item ->
                        if (item is TagGroupItem) {
                            item.info = currentCartoon()
                            item.count = currentEpisodeId()
                            item.tags = data.data
                            adapter.notifyItemChanged(index)
                            return@loadFictionDetail
                        }
                    }
                    return@loadFictionDetail
                }
            }
            val position = items.indexOfFirst { it is TagGroupItem }
            if (position != -1) {
                items.removeAt(position)
                adapter.notifyItemRemoved(position)
            }
        }
    }

    /**
     * Distance used by onScrollEvent in both directions.
     */
    private fun getMaxHeight(): Int = scrollStep

    private fun isPaidBook(): Boolean {
        // Reports the activity's hasMorePages; the result hides the tag, tip and evaluation items,
        // skips loading recommendations and lets the next-episode button show.
        return (requireContext() as NewBookReadActivity).hasMorePages()
    }

    private fun setupAdapter() {
        // Every item class that rebuildItems adds has a binder registered here.
        adapter.register(TextItem::class.java, TextItemBinder())
        adapter.register(LoginPromptItem::class.java, BottomSpaceBinder())
        adapter.register(AdItem::class.java, AdItemAdapter())
        adapter.register(EpisodeItem::class.java, EpisodeBinder().apply {
            // Each episode action reports a click with the cartoon and episode ids before handing
            // the action to the activity.
            setLikeClickListener { _ ->
                SpmReporter.reportClick("player_fiction.like.0", Bundle().apply {
                    putInt("cartoon_id", currentCartoon().id)
                    putInt("episode_id", currentEpisodeId())
                })
                (requireContext() as NewBookReadActivity).onLikeClick()
            }
            setRewardClickListener { _ ->
                SpmReporter.reportClick("player_fiction.reward.0", Bundle().apply {
                    putInt("cartoon_id", currentCartoon().id)
                    putInt("episode_id", currentEpisodeId())
                })
                (requireContext() as NewBookReadActivity).showReward()
            }
            setShareClickListener { _ ->
                SpmReporter.reportClick("player_fiction.share.0", Bundle().apply {
                    putInt("cartoon_id", currentCartoon().id)
                    putInt("episode_id", currentEpisodeId())
                })
                (requireContext() as NewBookReadActivity).onShareClick()
            }
            setPreviousClickListener { _ ->
                SpmReporter.reportClick("player_fiction.previous_episode.0", Bundle().apply {
                    putInt("cartoon_id", currentCartoon().id)
                    putInt("episode_id", currentEpisodeId())
                })
                (requireContext() as NewBookReadActivity).playPreviousEpisode(true)
            }
            setNextClickListener { _ ->
                SpmReporter.reportClick("player_fiction.next_episode.0", Bundle().apply {
                    putInt("cartoon_id", currentCartoon().id)
                    putInt("episode_id", currentEpisodeId())
                })
                (requireContext() as NewBookReadActivity).playNextEpisode()
            }
        })
        // SectionAdapter and TagGroupBinder are raw binders of any item.
        @Suppress("UNCHECKED_CAST")
        adapter.register(
            SectionData::class.java,
            SectionAdapter().apply {
                setItemClickListener {
                    // Comment rows carry their EpisodeComment in the clicked view's tag.
                    val item = it.tag as EpisodeCommentResult.EpisodeComment
                    ReviewRouter.openPersonCenter(requireContext(), item.userId, 0)
                }
                setActionClickListener {
                    val item = it.tag as EpisodeCommentResult.EpisodeComment
                    ReviewRouter.openCommentReport(requireContext(), item.userId)
                }
                setHeaderClickListener {
                    // Liking needs an access token; without one the activity's login prompt opens
                    // instead.
                    if (!UserSession.hasAccessToken()) {
                        (requireContext() as NewBookReadActivity).showLoginPrompt()
                    } else {
                        val item = it.tag as EpisodeCommentResult.EpisodeComment
                        // The like is applied locally first: flag, count, selected state, color
                        // and formatted count change before the request is sent; an already liked
                        // comment only shows a toast.
                        if (item.isLike != 1) {
                            item.isLike = 1
                            item.likeCount++
                            it.isSelected = true
                            val textView = it as TextView
                            textView.setTextColor(resources.getColor(BaseUiR.color.comment_liked))
                            textView.text = NumberFormatter.formatCount(requireContext(), item.likeCount)
                            FictionApi.postFictionComment(1, item.id, null, -1)
                        } else {
                            ToastUtils.showShort(getString(ResR.string.already_liked))
                        }
                    }
                }
                setCloseClickListener {
                    val item = it.tag as EpisodeCommentResult.EpisodeComment
                    // Opening a comment's detail reports the click with cartoon and episode ids,
                    // then routes by the comment id.
                    SpmReporter.reportClick("player_fiction.comment_item.0", Bundle().apply {
                        putInt("cartoon_id", currentCartoon().id)
                        putInt("episode_id", currentEpisodeId())
                    })
                    ReviewRouter.openEpisodeCommentDetail(requireContext(), item.id)
                }
                setMoreClickListener {
                    ReviewRouter.openEpisodeComment(
                        requireContext(),
                        currentCartoon().id,
                        currentCartoon().type,
                        currentEpisodeId()
                    )
                }
            } as ItemViewBinder<SectionData, *>,
        )
        @Suppress("UNCHECKED_CAST")
        adapter.register(
            TagGroupItem::class.java,
            TagGroupBinder().apply {
                // The clicked view carries the recommendation in its tag and its list position
                // under tag_position. An item with an action URL opens that URL; otherwise a deep
                // link is built from its id and type. Both paths report the same click name with
                // different extras.
                setColorClickListener {
                    val recommend = it.tag as RecommendListResult.RecommendItem
                    val position = it.getTag(BaseUiR.id.tag_position) as Int
                    if (!TextUtils.isEmpty(recommend.actionUrl)) {
                        SpmReporter.reportClick("player_fiction.guess_like.item", Bundle().apply {
                            putInt("cartoon_id", currentCartoon().id)
                            putInt("episode_id", currentEpisodeId())
                            putString("url", recommend.actionUrl)
                            putInt("position", position)
                        })
                        ReviewRouter.openUrlWithSpmId(
                            requireContext(),
                            recommend.actionUrl,
                            SpmReporter.buildMainSpm("player_fiction.guess_like.item")
                        )
                    } else {
                        SpmReporter.reportClick("player_fiction.guess_like.item", Bundle().apply {
                            putInt("cartoon_id", currentCartoon().id)
                            putInt("episode_id", currentEpisodeId())
                            putInt("result_cartoon_id", recommend.id)
                            putString("result_content_type", ContentTypeNames.getName(recommend.type))
                            putInt("position", position)
                        })
                        ReviewRouter.openUrlWithSpmId(
                            requireContext(),
                            (requireContext() as BaseActivity).buildDeepLink(recommend.id, recommend.type, true),
                            SpmReporter.buildMainSpm("player_fiction.guess_like.item")
                        )
                    }
                }
            } as ItemViewBinder<TagGroupItem, *>,
        )
        adapter.register(ReadUpdateTipData::class.java, ReadUpdateTipAdapter())
        adapter.register(
            EvaluationData2::class.java,
            EvaluationAdapter({
                // The first callback writes a new evaluation and needs login; the second opens the
                // evaluation list without a login check.
                if (!UserSession.hasAccessToken()) {
                    (requireContext() as NewBookReadActivity).showLoginPrompt()
                } else {
                    val detail = it.tag as ComicDetailResult.ComicDetail
                    ReviewRouter.openSendEvaluation(requireContext(), detail.id)
                    SpmReporter.reportClick("player_fiction.evaluation.action", Bundle().apply {
                        putInt("cartoon_id", detail.id)
                    })
                }
            }, {
                val detail = it.tag as ComicDetailResult.ComicDetail
                ReviewRouter.openEvaluationList(requireContext(), detail.id)
                SpmReporter.reportClick("player_fiction.evaluation.item", Bundle().apply {
                    putInt("cartoon_id", detail.id)
                })
            })
        )
        adapter.register(BottomSpaceData::class.java, BottomSpaceAdapter())
        // The adapter is given the fragment's items list; every later change to items is followed
        // by a notify on the same index.
        adapter.items = items
    }

    /**
     * 是否是滚动模式.
     */
    private fun isVerticalMode(): Boolean {
        return ReadSettings.getTurnPageMode() == 1
    }

    /**
     * Positions a target item recursively: while it is off screen the list jumps to it and a
     * posted call retries after layout, and once visible scrollBy moves by the item's top plus
     * lineHeight. E.g. top -30 with lineHeight 80 scrolls by 50, putting the wanted line at the
     * top.
     */
    private fun scrollToItem(layoutManager: LinearLayoutManager, position: Int, lineHeight: Int) {
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()

        when {
            position < firstVisible -> {
                // 目标在屏幕上方：先滚到这个 item，有行偏移时再重新定位
                recyclerView.scrollToPosition(position)
                // With no line offset, a jump upward ends the positioning and no retry is posted.
                if (lineHeight > 0) {
                    recyclerView.post { scrollToItem(layoutManager, position, lineHeight) }
                }
            }

            position <= lastVisible -> {
                // 目标在可见区域：直接 scrollBy 精确到行顶部
                val targetView = recyclerView.getChildAt(position - firstVisible)
                recyclerView.scrollBy(0, targetView.top + lineHeight)
            }

            else -> {
                // 目标在屏幕下方：先大跳 position，再递归调整
                recyclerView.scrollToPosition(position)
                recyclerView.post { scrollToItem(layoutManager, position, lineHeight) }
            }
        }
    }

    /**
     * Null before onViewCreated binds the list, letting callers such as setAutoNextChapter skip
     * work early.
     */
    override fun getRecyclerView(): RecyclerView? =
        if (::recyclerView.isInitialized) recyclerView else null

    /**
     * 设置滚动停在底部时是否自动进入下一章
     */
    override fun setAutoNextChapter(auto: Boolean) {
        // When turned on, a delayed check covers a list that already rests at its end, where no
        // new idle state would arrive.
        scrolling = auto
        if (auto) {
            getRecyclerView()?.postDelayed({
                loadMoreIfAtEnd()
            }, 500)
        }
    }

    /**
     * 平滑滚动到指定 item，目标行滚到屏幕顶部
     */
    private fun smoothScrollToPosition(position: Int) {
        val layoutManager = recyclerView.layoutManager
        // Does nothing while the list is moving or when it uses another layout manager.
        if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE || layoutManager !is LinearLayoutManager) return

        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()

        when {
            // The first visible target has a top of zero or less, so scrolling by top lifts it to
            // the screen top; this runs only when it is not aligned and the list can still move
            // up.
            firstVisible == position -> {
                val top = recyclerView.getChildAt(0).top
                if (recyclerView.canScrollVertically(-1) && top != 0) {
                    programmaticScroll = true
                    recyclerView.smoothScrollBy(0, top)
                }
            }

            // The last visible target has a positive top, so scrolling by it brings the item
            // toward the top, as far as the list can still move down.
            lastVisible == position -> {
                val top = recyclerView.getChildAt(position - firstVisible).top
                if (recyclerView.canScrollVertically(1) && top != 0) {
                    programmaticScroll = true
                    recyclerView.smoothScrollBy(0, top)
                }
            }

            // Targets strictly between the first and last visible items, or above the first, match
            // no branch and are not scrolled.
            lastVisible < position -> {
                programmaticScroll = true
                recyclerView.scrollToPosition(position)
                // The jump yields no idle state, so the flag is cleared before the posted retry,
                // which then aligns the target once it has become the last visible item.
                recyclerView.post {
                    programmaticScroll = false
                    smoothScrollToPosition(position)
                }
            }
        }
    }

    private fun updateProgressText() {
        // Scroll mode uses (last visible position + 1) / pageCount, e.g. 4 and 10 give 50%; page
        // mode uses (pageIndex + 1) / episodeCount, e.g. 2 and 5 give 60%. A zero count or another
        // layout manager gives 0.
        val progress = when (isVerticalMode()) {
            true -> {
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val pageCount = EpisodeCache.pageCount
                    if (pageCount > 0) {
                        val currentPage = layoutManager.findLastVisibleItemPosition() + 1
                        currentPage.toFloat() / pageCount
                    } else {
                        0f
                    }
                } else {
                    0f
                }
            }

            else -> {
                val totalPages = EpisodeCache.episodeCount
                if (totalPages > 0) {
                    (pageIndex + 1).toFloat() / totalPages
                } else {
                    0f
                }
            }
        }
        // Capped at 100 and truncated to an int for the progress string.
        val percent = (progress * 100).coerceAtMost(100f)
        percentTextView.text = resources.getString(FictionR.string.read_progress, percent.toInt())
    }

    override fun getScreenCharCount(): Int {
        // Sums charCount over the paragraph items from the first to the last visible position,
        // with footer items adding nothing; gives 0 before attach, with no visible items, or with
        // another layout manager.
        if (!isAdded) return 0
        var count = 0
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
            val firstVisible = layoutManager.findFirstVisibleItemPosition()
            val lastVisible = layoutManager.findLastVisibleItemPosition()

            if (firstVisible < 0 || lastVisible < 0 || firstVisible > lastVisible) return 0
            for (itemPos in firstVisible..lastVisible) {
                val item = items[itemPos]
                if (item is TextItem) {
                    count += item.paragraph.charCount
                }
            }
        }
        return count
    }

    override fun getCharIndex(): Int {
        // Sums the charCounts of paragraphs above the nearest paragraph at or above the first
        // visible item, then the lengths of the lines the offset has passed. E.g. counts 50 and 70
        // above, offset 90 and line height 40 give 2 lines; line lengths 12 and 15 then give 147.
        if (firstVisiblePosition < 0 || firstVisiblePosition >= items.size) return 0

        // 向上找到最近的 TextItem
        var textItemPos = -1
        for (i in firstVisiblePosition downTo 0) {
            if (items[i] is TextItem) {
                textItemPos = i
                break
            }
        }

        if (textItemPos == -1) return 0

        // firstVisibleOffset 与当前 paragraph 的 lineHeight 比较来换算行
        val visibleOffsetLineCount = if (textItemPos == firstVisiblePosition) {
            // Only a partly scrolled paragraph at the very top adds lines; when a footer item is
            // on top, the line count stays 0.
            val firstTextItem = (items[textItemPos] as TextItem)
            firstVisibleOffset / firstTextItem.paragraph.lineHeight
        } else 0

        var charIndex = 0

        // 只累加可见段之前的段落
        for (i in 0 until textItemPos) {
            val item = items[i]
            if (item is TextItem) {
                charIndex += item.paragraph.charCount
            }
        }

        // 当前可见段：累加这行之前的字数
        val item = items[textItemPos]
        if (item is TextItem) {
            // Capped at the paragraph's line count so a large offset never reads past its lines.
            val lineCount = minOf(visibleOffsetLineCount, item.paragraph.lines.size)
            for (j in 0 until lineCount) {
                charIndex += item.paragraph.lines[j].lineContent.length
            }
        }

        return charIndex
    }

    override fun getParagraphIndex(): Int {
        // Returns the index field of the nearest paragraph at or above the first visible item, or
        // 0 when none exists or the position is out of range.
        if (firstVisiblePosition < 0 || firstVisiblePosition >= items.size) return 0
        var textItem: TextItem? = null
        for (i in firstVisiblePosition downTo 0) {
            if (items[i] is TextItem) {
                textItem = items[i] as TextItem
                break
            }
        }
        return textItem?.paragraph?.index ?: 0
    }

    override fun setHighlightIndex(index: Int) {
        // index counts paragraph items from 0 in list order, not adapter positions. Every
        // paragraph is first reset to the normal color, with only the changed ones notified; then
        // the matching paragraph is highlighted and scrolled to the top. -1 only clears.
        if (!isAdded) return
        items.forEachIndexed { i, item ->
            if (item is TextItem) {
                if (item.textColorResId != settings.getTextColorOff()) {
                    item.textColorResId = settings.getTextColorOff()
                    adapter.notifyItemChanged(i, "payload_change_text_color")
                }
            }
        }
        if (index != -1) {
            var textItemCount = 0
            items.forEachIndexed { j, item ->
                if (item is TextItem) {
                    textItemCount++
                }

                // Checked on every item, so the match lands on the paragraph item itself; e.g.
                // index 2 matches when the third paragraph item is reached.
                if (textItemCount - 1 == index) {
                    (items[j] as? TextItem)?.let {
                        it.textColorResId = settings.getTextColorOn()
                    }
                    adapter.notifyItemChanged(j, "payload_change_text_color")
                    smoothScrollToPosition(j)
                    return
                }
            }
        }
    }

    /**
     * 设置滚动偏移量.
     */
    override fun setScrollOffset(charOffset: Int) {
        val (targetItemIndex, lineIndexInParagraph) = findItemPosition(charOffset)
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
            val targetItem = items[targetItemIndex]
            val lineHeight =
                (targetItem as? TextItem)?.let { lineIndexInParagraph * it.paragraph.lineHeight }
                    ?: 0
            scrollToItem(layoutManager, targetItemIndex, lineHeight)
        }
    }

    /**
     * 判断是否为新的 item（不存在相同 ID）
     */
    private fun isNewItemId(id: Int): Boolean {
        // Also true for an empty list.
        return items.all { it.sortKey != id }
    }

    fun setPageIndex(index: Int) {
        // pageIndex is set first because rebuildItems reads it and pulls it back within the page
        // count.
        pageIndex = index
        if (isVerticalMode()) {
            releaseAd()
        }
        rebuildItems()
    }

    //region Fragment 生命周期
    companion object {
        fun newInstance(index: Int): ReaderPageFragment {
            val fragment = ReaderPageFragment()
            val args = Bundle()
            // The page index travels under the same key that onCreate reads and
            // onSaveInstanceState writes.
            args.putInt("page_index_key", index)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Paired with the unregister in onDetach; each subscriber below runs on the main thread.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The page index comes from saved state or arguments, with 0 as the default.
        pageIndex = FragmentArgs.getIntArgument(this, savedInstanceState, "page_index_key", 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(FictionR.layout.fragment_read_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model and its observers are set up before rebuildItems, which calls the view
        // model through resetViewModelPosition.
        viewModel = ViewModelProvider(this).get(RecommendViewModel::class.java)
        viewModel.getEpisodeIndexData().observe(viewLifecycleOwner) {
            episodeIndex = it
            (requireContext() as NewBookReadActivity).setCommentCount(episodeIndex)
        }

        viewModel.getRecommendData().observe(viewLifecycleOwner) {
            // Recommend data fills the first SectionData with the list and the latest episode
            // index as its total count.
            items.forEachIndexed { index, item ->
                if (item is SectionData) {
                    item.totalCount = episodeIndex
                    item.items = it
                    adapter.notifyItemChanged(index)
                    return@observe
                }
            }
        }

        nextEpisodeView = view.findViewById(FictionR.id.next_episode)
        nextEpisodeView.setOnClickListener {
            // Reports the click, moves to the next episode and records a read-next event with the
            // content type name.
            SpmReporter.reportClick("player_fiction.bottom_next_episode.0", Bundle().apply {
                putInt("cartoon_id", currentCartoon().id)
                putInt("episode_id", currentEpisodeId())
            })
            (context as NewBookReadActivity).playNextEpisode()
            ShareTrackerHub.trackReadNextEpisode(
                requireContext(),
                currentCartoon().id,
                currentEpisodeId(),
                ContentTypeNames.nameOf(currentCartoon().type)
            )
        }

        batteryImageView = view.findViewById(FictionR.id.battery)
        batteryBgImageView = view.findViewById(FictionR.id.battery_bg)
        systemTimeTextView = view.findViewById(FictionR.id.system_time)
        percentTextView = view.findViewById(FictionR.id.percent)
        secondaryEpisodeTextView = view.findViewById(FictionR.id.secondary_title)

        // The handlers are called once directly with the activity's current values, so the widgets
        // show them before any event arrives.
        onUpdateBatteryPercentEvent(UpdateBatteryPercentEvent((context as NewBookReadActivity).getScale()))
        onUpdateSecondaryTitleEvent(UpdateSecondaryTitleEvent((context as NewBookReadActivity).getCurrentTitle()))
        systemTimeTextView.text = TimeFormatUtils.getCurrentTime()

        recyclerView = view.findViewById(FictionR.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Distance scrolled in the current gesture; a nonzero total at idle posts
            // PageRecyclerScrollIdleEvent.
            private var accumulatedDy = 0
            // Stays -1 until the first state change, which lets onScrolled ignore calls made
            // before any scroll state.
            private var lastState = -1

            /**
             * 记录首个可见 item 及其滚动偏移.
             */
            private fun updateFirstVisible(recyclerView: RecyclerView, dy: Int) {
                // On a new first item the offset restarts at 0 when moving down or at the item's
                // height when moving up; otherwise dy is added, keeping the pixel offset that
                // getCharIndex divides by line height.
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val visiblePos = layoutManager.findFirstVisibleItemPosition()
                    when {
                        visiblePos != firstVisiblePosition -> {
                            firstVisiblePosition = visiblePos
                            firstVisibleOffset = if (dy > 0) 0 else layoutManager.findViewByPosition(visiblePos)?.height ?: 0
                        }

                        else -> {
                            firstVisibleOffset += dy
                        }
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // Idle after a programmatic scroll only clears the flag, skipping both the
                        // idle event and the auto-next check.
                        if (programmaticScroll) {
                            programmaticScroll = false
                            return
                        }

                        if (accumulatedDy != 0) {
                            accumulatedDy = 0
                            EventBus.getDefault().post(PageRecyclerScrollIdleEvent())
                        }

                        if (scrolling) {
                            loadMoreIfAtEnd()
                        }
                    }

                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        // A drag that interrupts a fling keeps the accumulated distance, so the
                        // whole movement counts as one.
                        if (lastState != RecyclerView.SCROLL_STATE_SETTLING) {
                            accumulatedDy = 0
                        }
                    }
                }
                lastState = newState
            }

            override fun onScrolled(recyclerView: RecyclerView, outX: Int, outY: Int) {
                super.onScrolled(recyclerView, outX, outY)

                // Once a real scroll state has occurred, scrolling while the menu is visible hands
                // the touch to consumeTouch.
                if (lastState != -1) {
                    val activity = requireContext() as NewBookReadActivity
                    if (activity.isMenuVisible()) {
                        activity.consumeTouch()
                    }
                }

                updateFirstVisible(recyclerView, outY)
                accumulatedDy += outY
                when {
                    isVerticalMode() -> {
                        updateProgressText()
                    }
                }

                // 检测是否滚动到底部
                when {
                    isVerticalMode() -> {
                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                        val itemCount = layoutManager.itemCount
                        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                        when {
                            // Needs more than one item and the last item visible: if more content
                            // remains the button hides; otherwise it shows only when isPaidBook is
                            // true and keeps its visibility in every other case.
                            itemCount > 1 && lastVisibleItemPosition == itemCount - 1 -> {
                                when {
                                    recyclerView.canScrollVertically(1) -> {
                                        // 可以继续向下滚动
                                        nextEpisodeView.visibility = View.GONE
                                    }

                                    isPaidBook() -> {
                                        // 不可以继续向下滚动
                                        nextEpisodeView.visibility = View.VISIBLE
                                    }
                                }
                            }

                            else -> {
                                nextEpisodeView.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        })
        // Binders are registered and the list built after the listener is set; rebuildItems needs
        // percentTextView, recyclerView and viewModel bound above.
        setupAdapter()
        rebuildItems()
        recyclerView.setBackgroundColor(ContextCompat.getColor(requireContext(), settings.getBackgroundColor()))
    }

    /**
     * 滚动到底部且无法继续下滑时进入下一章
     */
    fun loadMoreIfAtEnd() {
        // Returns when detached because the delayed check from setAutoNextChapter can run after
        // the fragment is gone.
        if (!isAdded) return
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        val itemCount = layoutManager.itemCount
        when {
            // Moves on only when the last item is visible and the list cannot scroll further down.
            itemCount > 1 && lastVisibleItemPosition == itemCount - 1 -> {
                when {
                    !recyclerView.canScrollVertically(1) -> {
                        (requireContext() as NewBookReadActivity).playNextEpisode()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        when {
            // The ad is released here only in scroll mode.
            isVerticalMode() -> {
                releaseAd()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeSuccessEvent(event: LikeSuccessEvent) {
        // Reloads the first EpisodeItem's episode from the store by cartoon and episode ids and
        // rebinds it with the like payload.
        items.forEachIndexed { index, item ->
            if (item is EpisodeItem) {
                item.episode = EpisodeStore.findById(currentCartoon().id, currentEpisodeId())
                adapter.notifyItemChanged(index, "like_payload")
                return
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeColorEvent(event: ChangeColorEvent) {
        // Recolors the existing items without rebuilding the list.
        refreshTextColor()
    }

    private fun releaseAd() {
        // adShown is reset only when a loader existed; adView becomes null either way.
        adView?.let {
            it.destroy()
            adShown = false
        }
        adView = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the current page, including changes made through setPageIndex.
        outState.putInt("page_index_key", pageIndex)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScrollEvent(event: ScrollEvent) {
        when (event.type) {
            // Type 2 scrolls down by scrollStep; any other type scrolls up by the same distance.
            2 -> {
                recyclerView.smoothScrollBy(0, getMaxHeight())
            }

            else -> {
                recyclerView.smoothScrollBy(0, -getMaxHeight())
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateBatteryPercentEvent(event: UpdateBatteryPercentEvent) {
        // Fill width is the background's intrinsic width times event.percent, e.g. 100 px at 0.45
        // gives 45 px; the height matches the background.
        val maxWidth: Int = batteryBgImageView.drawable.intrinsicWidth
        val maxHeight: Int = batteryBgImageView.drawable.intrinsicHeight
        val currentWidth: Int = (maxWidth * event.percent).toInt()
        batteryImageView.layoutParams.apply {
            this as FrameLayout.LayoutParams
            width = currentWidth
            height = maxHeight
        }
        batteryImageView.requestLayout()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateSystemTimeEvent(event: UpdateSystemTimeEvent) {
        // Reads the current time again; the event carries nothing that is used.
        systemTimeTextView.text = TimeFormatUtils.getCurrentTime()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateSecondaryTitleEvent(event: UpdateSecondaryTitleEvent) {
        // Sets the title text carried by the event.
        secondaryEpisodeTextView.text = event.title
    }
    //endregion
}
