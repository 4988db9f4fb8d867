package com.sysato.comic.apps.book

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.doOnLayout
import app.account2.UserSession
import app.api2.FictionApi
import app.comic.episodecache.EpisodeCache
import app.comic.util2.ReadSettings
import analytics.BuyEpisodeFailedEvent
import analytics.BuyEpisodeSuccessEvent
import analytics.EpisodeEvent
import analytics.ShowContentResultEvent
import app.comic.PurchaseFlow
import app.dormenix.HistoryDb
import app.episode.pay.EpisodePayPanel
import app.episode.pay.PayClickEvent
import app.events.LikeSuccessEvent
import app.events.UpdateSecondaryTitleEvent
import app.events.UpdateSystemTimeEvent
import app.font.FontModePrefs
import app.navigation.ReviewRouter
import app.reader.BottomSpaceData
import app.share.ShareApi
import app.share.ShareRouter
import api.RequestCodes
import com.blankj.utilcode.util.ToastUtils
import com.bravovio.thirdparty.ShareBundle
import com.bravovio.web.RequestResult
import com.bravovio.web.WebResponse
import com.sysato.comic.apps.BaseActivity
import com.sysato.comic.fiction.R
import com.sysato.comic.base.ui.R as UiR
import com.sysato.comic.logics.book.BookChapterUtils
import com.sysato.comic.menu.Menu2
import com.sysato.comic.menu.MenuSheetDialog
import com.sysato.comic.models.ComicDetailEpisodesResult
import com.sysato.comic.models.ComicDetailResult
import comic.detail.callbacks.DownloadCallbacks
import comic.detail.callbacks.EpisodeLoader
import episodes.EpisodeListCallback
import net.valvovik.FileUploadResult
import org.greenrobot.eventbus.EventBus
import reader.ReadPaintFactory
import reader2.ReaderView

/**
 * The novel reader (manga://app/fiction/read with detail_id and episode_index, 1-based): loads the
 * book's detail, the chapter at the index and its text, lays the text out in pages for ReaderView
 * (its ReaderPageFragment pages read them from EpisodeCache), turns to the previous and next
 * chapter, and keeps the place read in the book history.
 */
class NewBookReadActivity : BaseActivity(), ReaderView.ReaderCallback {
    var bookId = -1
        private set
    private var episodeIndex = 1
    var chapterId = -1
        private set
    private var episode: ComicDetailEpisodesResult.Episode? = null
    private var loading = false

    private lateinit var readerView: ReaderView
    private lateinit var messageView: TextView
    private lateinit var menuTop: View
    private lateinit var menuBottom: View
    private lateinit var payPanel: EpisodePayPanel

    private val timeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            EventBus.getDefault().post(UpdateSystemTimeEvent())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_book_read)
        readerView = findViewById(R.id.reader_view)
        messageView = findViewById(R.id.read_message)
        menuTop = findViewById(R.id.read_menu_top)
        menuBottom = findViewById(R.id.read_menu_bottom)
        payPanel = EpisodePayPanel(findViewById(R.id.read_pay_panel))
        findViewById<View>(R.id.read_previous).setOnClickListener { playPreviousEpisode(true) }
        findViewById<View>(R.id.read_next).setOnClickListener { playNextEpisode() }
        findViewById<View>(R.id.read_comments).setOnClickListener {
            ReviewRouter.openEpisodeComment(this, bookId, getDetailInfo().type, chapterId)
        }
        readerView.setCallback(this)
        registerReceiver(timeReceiver, IntentFilter(Intent.ACTION_TIME_TICK))

        bookId = intent.getStringExtra("detail_id")?.toIntOrNull() ?: -1
        episodeIndex = intent.getStringExtra("episode_index")?.toIntOrNull() ?: -1
        if (bookId <= 0) {
            showMessage(getString(R.string.read_failed))
            return
        }
        // No index opens the chapter last read, or the first one.
        if (episodeIndex < 1) {
            episodeIndex = HistoryDb.queryBookHistory(this, bookId, -1)?.lastNaturalEpisode?.takeIf { it > 0 } ?: 1
        }
        EpisodeCache.clear()
        EpisodeCache.setComicId(bookId.toString())
        showMessage(getString(R.string.read_loading))
        FictionApi.loadFictionSplitDetail(bookId, false, RequestCodes.SPLIT_DETAIL) { response -> onDetailLoaded(response) }
    }

    override fun onDestroy() {
        unregisterReceiver(timeReceiver)
        super.onDestroy()
    }

    private fun onDetailLoaded(response: WebResponse?) {
        val detail = (response?.result as? ComicDetailResult)?.data
        if (isFinishing || detail == null) {
            showMessage(getString(R.string.read_failed))
            return
        }
        EpisodeCache.setComicDetail(detail)
        findViewById<TextView>(R.id.read_book_title).text = detail.title
        loadChapter(episodeIndex, true)
    }

    /** Opens the chapter at the 1-based index: forward at its first page (or the place kept for it), backward at its last. */
    private fun loadChapter(index: Int, forward: Boolean) {
        loading = true
        app.dormenix.EpisodeCache.loadRange(bookId, getDetailInfo().episodesCount, index, 1, object : EpisodeListCallback {
            override fun onEpisodesLoaded(start: Int, count: Int, episodes: ArrayList<ComicDetailEpisodesResult.Episode>) {
                val found = episodes.firstOrNull()
                if (found == null) {
                    onEpisodesError(start, count)
                    return
                }
                episodeIndex = index
                episode = found
                chapterId = found.id
                FictionApi.loadBookWatch(found.id, FontModePrefs.getComicFontMode()) { response -> onContentLoaded(found, forward, response) }
            }

            override fun onEpisodesError(start: Int, count: Int) {
                loading = false
                showMessage(getString(R.string.read_failed))
            }
        })
    }

    private fun onContentLoaded(chapter: ComicDetailEpisodesResult.Episode, forward: Boolean, response: WebResponse?) {
        val result = response?.result as? FileUploadResult
        // A reply for a chapter the reader has already left is dropped.
        if (isFinishing || chapter.id != chapterId) {
            return
        }
        if (result == null || !result.isSuccess || result.data.isNullOrEmpty()) {
            loading = false
            // Error code 1: a paid chapter this reader has not bought: the pay panel offers it.
            if (result?.errorCode == 1) showPayPanel(chapter) else showMessage(getString(R.string.read_failed))
            return
        }
        BookChapterUtils.load(result, false, false) { text ->
            // An empty text comes back on the loading thread. The pages are laid out for the
            // reader's size, once it has one.
            runOnUiThread {
                readerView.doOnLayout {
                    if (!isFinishing && chapter.id == chapterId) {
                        showChapter(chapter, forward, text)
                    }
                }
            }
        }
    }

    private fun showChapter(chapter: ComicDetailEpisodesResult.Episode, forward: Boolean, text: String?) {
        if (text.isNullOrEmpty()) {
            loading = false
            showMessage(getString(R.string.read_failed))
            return
        }
        val mode = if (ReadSettings.getTurnPageMode() == 1) 1 else 2
        val width = readerView.width - 2 * resources.getDimensionPixelSize(R.dimen.reader_page_padding_side)
        val height = readerView.height - resources.getDimensionPixelSize(R.dimen.reader_page_padding_top) -
            resources.getDimensionPixelSize(R.dimen.reader_page_padding_bottom)
        // The scroll mode shows the whole chapter on one page.
        val pages = BottomSpaceData.paginate(bookId.toString(), text, ReadPaintFactory.createPaint(), width,
            if (mode == 1) Int.MAX_VALUE else height, resources.getDimensionPixelSize(R.dimen.reader_line_spacing))
        EpisodeCache.setEpisodesResult(chapter)
        EpisodeCache.setEpisodes(pages)
        readerView.setDetailInfo(getDetailInfo())
        readerView.setEpisodeId(chapter.id)
        payPanel.hidePanel(false, null)
        messageView.visibility = View.GONE
        readerView.visibility = View.VISIBLE
        findViewById<TextView>(R.id.read_chapter_title).text = chapter.title
        EventBus.getDefault().post(UpdateSecondaryTitleEvent(chapter.title))
        // Back in the chapter last read, the reader opens where it left off.
        val kept = HistoryDb.queryBookHistory(this, bookId, chapter.id)
        val position = if (forward && kept != null && kept.recentIndex > 0) kept.recentIndex else 0
        readerView.loadChapter(pages, mode, forward, position, false) {
            loading = false
            saveProgress()
        }
    }

    /**
     * The readers' pay panel over a chapter not bought (the page of no other chapter under it), with the buy
     * options PurchaseFlow fetches; an option bought opens the chapter.
     */
    private fun showPayPanel(chapter: ComicDetailEpisodesResult.Episode) {
        readerView.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.read_chapter_title).text = chapter.title
        val bought = object : EpisodeLoader {
            override fun addObserver(event: BuyEpisodeSuccessEvent) {
                payPanel.hidePanel(false, null)
                loadChapter(episodeIndex, true)
            }

            override fun bindDownloadListener(event: BuyEpisodeFailedEvent) = ToastUtils.showShort(event.message)
            override fun loadEpisodes(type: Int, bundle: Bundle?, click: PayClickEvent) = requireLoginThen(type, null, null)
            // The ad unlock: this reader loads no interstitial, so it says none is available, as the older reader does then.
            override fun openEpisode(episode: ComicDetailEpisodesResult.Episode, bundle: Bundle?) = ToastUtils.showShort(R.string.ad_not_filled)
            override fun openEpisodeWith(click: PayClickEvent, episode: ComicDetailEpisodesResult.Episode, bundle: Bundle?) = showLoginPrompt()
        }
        PurchaseFlow.buy(this, bookId, chapter, null, object : DownloadCallbacks {
            override fun attachCallback(event: EpisodeEvent) {
                if (isFinishing || chapter.id != chapterId) return
                if (event.content == null) {
                    showMessage(getString(R.string.read_not_bought))
                    return
                }
                messageView.visibility = View.GONE
                payPanel.setEpisodeId(chapter.id)
                payPanel.bindData(event.content, object : EpisodePayPanel.OnPayActionListener {
                    override fun onStateChanged(isTitle: Boolean, state: Int) {}
                    override fun onPayAction(click: PayClickEvent) =
                        PurchaseFlow.dispatchPurchase(this@NewBookReadActivity, bookId, chapter, click, null, bought)
                })
                payPanel.restorePanel()
            }

            override fun detachCallback(event: ShowContentResultEvent) = showMessage(getString(R.string.read_not_bought))
        })
    }

    /** Keeps the chapter and the character the page shown starts at in the book history. */
    private fun saveProgress() {
        val detail = EpisodeCache.getComicDetail() ?: return
        if (chapterId <= 0) return
        val (page, _) = readerView.currentPageAndParagraph
        HistoryDb.saveBookHistory(this, detail, page, readerView.currentCharIndex, chapterId, episodeIndex)
        HistoryDb.saveBookEpisode(this, bookId, chapterId)
    }

    private fun showMessage(message: String) {
        messageView.text = message
        messageView.visibility = View.VISIBLE
    }

    fun getDetailInfo(): ComicDetailResult.ComicDetail = EpisodeCache.getComicDetail() ?: ComicDetailResult.ComicDetail()

    /** The paragraph being read aloud; the reader reads none aloud, so no paragraph is marked. */
    fun getCurrentPosition(): Int = -1

    /** Whether the chapter shown is a paid one. */
    fun hasMorePages(): Boolean = (episode?.feeInfo?.fee ?: 0) > 0

    fun getCurrentTitle(): String? = episode?.title

    /** The battery's charge, 0 to 1. */
    fun getScale(): Float {
        val battery = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return 1f
        val scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        return if (scale > 0) battery.getIntExtra(BatteryManager.EXTRA_LEVEL, scale).toFloat() / scale else 1f
    }

    fun isMenuVisible(): Boolean = menuTop.visibility == View.VISIBLE

    /** A scroll of the page closes the menu. */
    fun consumeTouch() {
        menuTop.visibility = View.GONE
        menuBottom.visibility = View.GONE
    }

    fun setCommentCount(count: Int) {
        findViewById<TextView>(R.id.read_comments).text = getString(R.string.read_comments_count, count)
    }

    fun onLikeClick() {
        if (!UserSession.hasAccessToken()) {
            showLoginPrompt()
            return
        }
        FictionApi.loadFictionEpisode(chapterId, object : callback.ResponseCallback() {
            override fun onResult(result: Any?) {
                if (result is RequestResult && result.isSuccess) {
                    EventBus.getDefault().post(LikeSuccessEvent())
                }
            }
        })
    }

    fun showReward() {
        ReviewRouter.openReward(this, bookId)
    }

    /** The share menu: the server's share entries for the chapter (ShareMenuResponseCallback), else [buildChapterList]'s. */
    fun onShareClick() {
        val bundle = Bundle()
        MenuSheetDialog.show(supportFragmentManager, "read_menu_dialog_tag", Menu2.MenuBuilder()
            .addTitle(getString(UiR.string.u))
            .addCustom { listener ->
                ShareApi.create().getShareInfoForEpisode(bookId, chapterId)
                    .enqueue(ShareMenuResponseCallback(listener, this, bundle))
            }.build())
    }

    private fun shareBookLink() {
        shareText(getDetailInfo().title, getContentText(this))
    }

    /** The share menu's members that ShareMenuResponseCallback calls. */
    companion object {
        /** The share entries when the server gives none: Facebook and the system's share of the book's link. */
        fun buildChapterList(activity: NewBookReadActivity, bundle: Bundle?): ArrayList<Menu2.MenuItem2> = arrayListOf(
            Menu2.ActionItem(activity.getString(UiR.string.read_share_facebook), UiR.drawable.reader_share_facebook) {
                forwardThirdPartyResultU(activity, bundle, ShareBundle.ShareBundleBuilder().setText(getContentText(activity)).build())
            },
            Menu2.ActionItem(activity.getString(UiR.string.x), UiR.drawable.reader_share_system) { activity.shareBookLink() })

        /** The link that is shared: the book's deep link. */
        fun getContentText(activity: NewBookReadActivity): String = activity.buildDeepLink(activity.bookId, 3, true) ?: ""

        /** Facebook share of the book. */
        fun forwardThirdPartyResultU(activity: NewBookReadActivity, bundle: Bundle?, share: ShareBundle) =
            ShareRouter.shareDetailInfo(activity, activity.supportFragmentManager, activity.getDetailInfo(), share, bundle)

        /** Facebook story share: the same share, whose bundle carries the story fields. */
        fun forwardThirdPartyResultV(activity: NewBookReadActivity, bundle: Bundle?, share: ShareBundle) =
            forwardThirdPartyResultU(activity, bundle, share)

        fun forwardThirdPartyResultW(activity: NewBookReadActivity, bundle: Bundle?, share: ShareBundle) =
            ShareRouter.shareViaTiktok(activity, activity.supportFragmentManager, activity.getDetailInfo(), share, bundle)

        /** The book's detail, once loaded. */
        fun getDetailInfo(activity: NewBookReadActivity): ComicDetailResult.ComicDetail? = EpisodeCache.getComicDetail()

        /** The entry appended to the server's: the system's share of the book's link. */
        fun refreshShareInfo(activity: NewBookReadActivity, bookId: Int, chapterId: Int) = activity.shareBookLink()
    }

    /** Opens the previous chapter at its first page, or at its last when [fromStart] is not set. */
    fun playPreviousEpisode(fromStart: Boolean) {
        if (loading) return
        if (episodeIndex <= 1) {
            showMessageBriefly(R.string.read_first_chapter)
            return
        }
        loadChapter(episodeIndex - 1, fromStart)
    }

    fun playNextEpisode() {
        if (loading) return
        if (episodeIndex >= getDetailInfo().episodesCount) {
            showMessageBriefly(R.string.read_last_chapter)
            return
        }
        loadChapter(episodeIndex + 1, true)
    }

    private fun showMessageBriefly(message: Int) {
        ToastUtils.showShort(getString(message))
    }

    override fun isBusy(): Boolean = loading

    override fun onNextChapter() {
        playNextEpisode()
    }

    override fun onPreviousChapter() {
        playPreviousEpisode(false)
    }

    override fun onPageChanged() {
        saveProgress()
    }

    /** A tap in the middle of the page opens or closes the menu. */
    override fun onPrevPageTapped() {
        val visibility = if (isMenuVisible()) View.GONE else View.VISIBLE
        menuTop.visibility = visibility
        menuBottom.visibility = visibility
    }
}
