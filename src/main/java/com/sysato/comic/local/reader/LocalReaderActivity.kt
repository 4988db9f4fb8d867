/*
 * Shows one locally stored book, chapter by chapter, in a WebView, with a table of contents,
 * brightness and font-size settings, and animated top and bottom bars. onCreate reads the book key
 * (md5) and looks the book up through LocalReaderViewModel. loadPage then maps a chapter index to
 * a file path and loads it, and view.js is injected after each page finishes. The page and the
 * activity talk in both directions: the page calls LocalInterface methods under the name "local",
 * and the activity calls "mg." functions through javascript: URLs. Reading history is written as
 * (md5, currentIndex, position), so currentIndex must match the loaded chapter whenever the page
 * reports a position.
 */
package com.sysato.comic.local.reader

import app.list.status.ListStatusAdapter
import android.content.res.AssetManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.args.ActivityExtras
import app.local2.LocalComicAdapter
import com.google.gson.Gson
import com.sysato.comic.activity.FloatButtonBaseActivity
import com.sysato.comic.base.ui.R
import com.sysato.comic.local.R as LocalR
import com.bravovio.comic.base.res.R as ResR
import app.auth.AppConfig
import databinding.LocalReaderBinding
import databinding.TocBinding
import extras.PageSource
import app.search.model.ReadingHistory
import java.net.URL
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.prefs.AppPrefs
import settings.FontSizePreferences
import app.toc.TocItem
import app.comic.util2.BrightnessController
import app.comic.util2.Logger
import app.comic.util2.SpmReporter

class LocalReaderActivity : FloatButtonBaseActivity(), PageSource {

    private lateinit var brightnessFollowSystemView: TextView
    private lateinit var brightnessProgressSeekBar: SeekBar
    /**
     * Key of the open book, read from the intent extras; when it is empty the activity finishes
     * right after setContentView.
     */
    private lateinit var md5: String

    /**
     * True from the start of the TOC fade-out until its end, so repeated hide requests in that
     * window are ignored.
     */
    private var tocHiding = false
    /**
     * Tracks whether the top and bottom bars are shown; only toggleControlBar flips it.
     */
    private var controlsVisible = false

    private lateinit var viewModel: LocalReaderViewModel
    private lateinit var binding: LocalReaderBinding

    /**
     * Index of the chapter in the WebView. It is set by loadPage before the async query runs, so
     * next and previous work from the new value at once.
     */
    private var currentIndex = 0

    private val tocBinding: TocBinding  by lazy { binding.toc }

    private val fadeInAnim: Animation by lazy {
        AnimationUtils.loadAnimation(this, ResR.anim.animRef3)
    }
    private val fadeOutAnim: Animation by lazy {
        AnimationUtils.loadAnimation(this, ResR.anim.animRef4)
    }

    private val slideInAnim: Animation by lazy {
        AnimationUtils.loadAnimation(this, ResR.anim.animRef11)
    }
    private val slideOutAnim: Animation by lazy {
        AnimationUtils.loadAnimation(this, ResR.anim.animRef12)
    }

    private val enterAnim: Animation by lazy {
        AnimationUtils.loadAnimation(this, ResR.anim.animRef1)
    }
    private val exitAnim: Animation by lazy {
        AnimationUtils.loadAnimation(this, ResR.anim.animRef2)
    }

    private val settingsEnterAnim: Animation by lazy {
        AnimationUtils.loadAnimation(this, ResR.anim.animRef1)
    }
    private val settingsExitAnim: Animation by lazy {
        AnimationUtils.loadAnimation(this, ResR.anim.animRef5)
    }

    /**
     * Drawer width is 65% of the screen, for example 702 px on a 1080 px wide display.
     */
    private val tocWidth: Int
        get() = (resources.displayMetrics.widthPixels * 0.65f).toInt()

    private val tocAdapter = ListStatusAdapter()

    /**
     * The adapter holds this same list instance, so the flow collector in onCreate refreshes the
     * TOC by clearing and refilling it and then notifying the adapter.
     */
    private val tocItems = ArrayList<TocItem>()

    private fun bindClicks() {

        // The settings panel is closed before the TOC opens, so the two are never shown together.
        binding.tocButton.setOnClickListener {

            SpmReporter.reportClick(
                "player_local.menu_toc.0",
                extras
            )

            if (binding.settingsButton.isSelected) {
                hideSettings()
            }

            showToc()
        }

        binding.previousButton.setOnClickListener {

            SpmReporter.reportClick(
                "player_local.menu_pre.0",
                extras
            )

            previousChapter()
        }

        binding.nextButton.setOnClickListener {

            SpmReporter.reportClick(
                "player_local.menu_next.0",
                extras
            )

            nextChapter()
        }

        binding.settingsButton.setOnClickListener {

            SpmReporter.reportClick(
                "player_local.menu_setting.0",
                extras
            )

            // The button's selected state is the flag for whether settings are shown; showSettings
            // and hideSettings keep it in step with the panel.
            if (it.isSelected) {
                hideSettings()
            } else {
                showSettings()
            }
        }
    }

    /**
     * Sets up the settings panel: brightness controls plus font size, restored from preferences
     * with 1f as the default. The restored size is only saved and displayed, not sent to the page,
     * because mg.init sends fontSize when the page script reports it is ready.
     */
    private fun initFontSizeButtons() {

        binding.settingsPanel.visibility = View.GONE

        initBrightnessControls()

        fontSize = FontSizePreferences.INSTANCE.getLocalFontSize(1f)

        applyFontSize(
            fontSize,
            needChange = false
        )

        binding.fontDecreaseButton.setOnClickListener {

            // Steps are 0.1 and the lower bound is 0.1. Float error such as 1.1f - 0.1f =
            // 1.0000001 is rounded away in applyFontSize.
            fontSize -= 0.1f

            if (fontSize < 0.1f) {
                fontSize = 0.1f
            }

            applyFontSize(
                fontSize,
                needChange = true
            )
        }

        binding.fontIncreaseButton.setOnClickListener {

            fontSize += 0.1f

            applyFontSize(
                fontSize,
                needChange = true
            )
        }
    }

    /**
     * Dragging changes only the window's brightness, live. The value is stored only when the drag
     * ends.
     */
    private val seekBarListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(
            seekBar: SeekBar?,
            progress: Int,
            fromUser: Boolean
        ) {
            // applyBrightness sets progress from code, which also calls this method with fromUser
            // false; that call is skipped here.
            if (!fromUser) return
            BrightnessController.setScreenBrightness(
                window,
                progress
            )
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

        // Ending a drag stores the value and switches follow-system off.
        override fun onStopTrackingTouch(seekBar: SeekBar?) {

            if (seekBar != null) {
                applyBrightness(false, seekBar.progress)
            }
        }
    }

    private fun initBrightnessControls() {

        brightnessFollowSystemView =
            binding.root.findViewById(R.id.brightness_follow_system)

        brightnessProgressSeekBar =
            binding.root.findViewById(R.id.brightness_progress)

        brightnessProgressSeekBar.setOnSeekBarChangeListener(
            seekBarListener
        )

        val isFollowSystem =
            AppPrefs.isFollowSystem(this)

        val progress =
            AppPrefs.getApplicationBrightness(this)

        applyBrightness(isFollowSystem, progress)

        // Toggles follow-system against the view's current selected state and keeps the stored
        // brightness level.
        brightnessFollowSystemView.setOnClickListener {

            applyBrightness(!it.isSelected,
                AppPrefs.getApplicationBrightness(this)
            )
        }
    }

    private fun initTocList() {


        // Tapping the dimmed area outside the list closes the TOC.
        binding.toc.root.setOnClickListener {  hideToc() }

        tocBinding.root.visibility =
            View.GONE

        tocBinding.tocContainer.layoutParams =
            FrameLayout.LayoutParams(
                tocWidth,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

        tocBinding.tocList.layoutManager =
            LinearLayoutManager(this)

        tocBinding.tocList.adapter = tocAdapter

        tocAdapter.items = tocItems

        tocAdapter.register(
            TocItem::class.java,
            LocalComicAdapter { view ->

                SpmReporter.reportClick(
                    "player_local.toc.item",
                    extras
                )

                val item =
                    view.tag as TocItem

                hideToc()

                // Picking the chapter that is already open only closes the drawer and does not
                // reload it.
                if (currentIndex == item.index) {
                    return@LocalComicAdapter
                }

                loadPage(
                    item.md5,
                    item.index
                )
            }
        )
    }

    private fun initBackButton() {

        binding.backButton.setOnClickListener {

            SpmReporter.reportClick(
                "player_local.menu_back.0",
                extras
            )

            closeWithAnimation()
        }
    }

    private fun initViews() {

        initBackButton()
        bindClicks()
        initFontSizeButtons()
        initTocList()
    }

    private fun initViewModel() {

        viewModel = ViewModelProvider(this)[
            LocalReaderViewModel::class.java
        ]
    }

    /**
     * Order matters. The binding must be set as content before any early exit, and the views, view
     * model and WebView must be ready before the coroutine queries the book and loads the first
     * chapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        md5 = ActivityExtras.getStringExtra2(
            this,
            savedInstanceState,
            "md5",
            ""
        )

        binding = LocalReaderBinding.inflate(layoutInflater)

        setContentView(binding.root)

        if (TextUtils.isEmpty(md5)) {
            exitActivity()
            return
        }

        initViews()
        initViewModel()
        initWebView()

        lifecycleScope.launch {

            val book = viewModel.queryByPath(md5)

            if (book == null) {
                exitActivity()
                return@launch
            }

            binding.bookName.text =
                book.fileName

            tocBinding.tocTitleText.text =
                book.fileName

            tocBinding.tocCountText.text =
                resources.getString(
                    LocalR.string.toc_episode_count,
                    book.episodeCount
                )

            // Opens the stored chapter index, or 0 when there is no history.
            loadPage(md5,  book.historyIndexOrZero())


            // Each emission replaces the whole TOC. The first item's historyIndex is taken as the
            // book's saved chapter: it scrolls the list there and overwrites currentIndex.
            viewModel.getBookByMd5(md5).collect { tocItems ->
                // 处理最新目录
                this@LocalReaderActivity.tocItems.clear()
                this@LocalReaderActivity.tocItems.addAll(tocItems)
                tocAdapter.notifyDataSetChanged()

                if (tocItems.isNotEmpty()) {
                    tocBinding.tocList.scrollToPosition(
                        tocItems[0].historyIndex
                    )

                    this@LocalReaderActivity.currentIndex = tocItems[0].historyIndex

                    Logger.debug("comic_LocalReaderAct", "onCreate currentIndex: ${currentIndex}")
                }
            }
        }
    }

    /**
     * Path of the chapter last given to loadPage, possibly with a #fragment; buildCurrentUrl
     * derives the lookup key from it.
     */
    private var currentUrl: String = ""

    private var firstChapterLoad = true

    private fun initWebView() {

        binding.webView.settings.apply {

            // Chapter files and injected assets are loaded from file URLs. File pages still may
            // not read other file URLs or other origins.
            allowFileAccess = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            javaScriptEnabled = true
        }

        // JavaScript must be on for both the "local" bridge and the mg.* calls that come through
        // javascript: URLs.
        val bridge = LocalInterface()

        binding.webView.addJavascriptInterface(
            bridge,
            "local"
        )

        binding.webView.webViewClient =
            object : WebViewClient() {

                override fun onPageFinished(
                    view: WebView?,
                    url: String?
                ) {
                    super.onPageFinished(
                        view,
                        url
                    )

                    // Runs after every page load, including chapter changes, so each chapter gets
                    // view.js again.
                    injectScript(
                        "view.js"
                    )
                }
            }
    }

    @Keep
    private data class InitData(
        val pos: String,
        val fontSize: Float,
        val catalog: List<String>
    )

    private val viewJsUrl =
        "https://203.0.113.42/local_crontabs/js/view.js"

    private fun injectScript(
        script: String
    ) {

        val js = buildString {

            append(
                "var newscript = document.createElement(\"script\");" +
                        "newscript.src=\"file:///android_asset/$script\";"
            )

            append(
                "newscript.type=\"text/javascript\";"
            )

            append(
                "newscript.charset=\"UTF-8\";"
            )

            append(
                "document.body.appendChild(newscript);"
            )
        }

        Log.e(
            "comic_LocalReaderAct",
            "onPageFinished: js: $js"
        )

        binding.webView.loadUrl(
            "javascript:$js"
        )
    }

    private inner class LocalInterface {

        @JavascriptInterface
        fun onCurrentPos(id: String) {

            Log.e(
                "comic_LocalReaderAct",
                "onCurrentPos: $id"
            )

            // GlobalScope is not tied to the activity. A position reported during
            // closeWithAnimation is therefore not cancelled when finish() destroys the lifecycle
            // scope.
            GlobalScope.launch {
                saveHistory(id)
            }
        }

        @JavascriptInterface
        fun _next() {
            runOnUiThread {
                nextChapter()
            }
        }

        @JavascriptInterface
        fun _changeToc(id: String?) {

            Logger.debug("comic_LocalReaderAct", "_changeToc: ${id}")

            lifecycleScope.launch {

                // The key is the chapter path plus "#id", for example "/x/ch3.html" and "sec2"
                // give "/x/ch3.html#sec2". With no id the key is the bare path.
                val tocKey = if(!id.isNullOrEmpty()) buildCurrentUrl() + "#${id}" else  buildCurrentUrl()

                val toc = viewModel.queryCount(  tocKey)

                if (toc != null) {
                    // Stores the chapter index found for that key, with the id as the position, or
                    // "" when the id is null.
                    var history = ReadingHistory(md5,toc.index, id ?: ""  )

                    Logger.debug("comic_LocalReaderAct", "updateTocById history: ${history}")

                    viewModel.saveChapters(history)
                }
            }
        }

        @JavascriptInterface
        fun _toggleControlBar() {

            lifecycleScope.launch {
                toggleControlBar()
            }
        }

        @JavascriptInterface
        fun _jsInjectCompelete() {

            // Reply to the page once injection is done: the saved position for currentIndex, and
            // the anchors of all TOC entries whose name contains the current chapter path.
            lifecycleScope.launch {

                val history =
                    viewModel.queryPage(
                        md5,
                        currentIndex
                    )

                val list = viewModel.queryByName("%${buildCurrentUrl()}%")

                val toc = ArrayList<String>()

                // Each name is first turned into a file URL, because java.net.URL can parse that
                // form; the #fragment is then taken. Entries with no fragment, or that fail to
                // parse, add "", so the catalog keeps one slot per entry.
                list.forEach {
                    toc.add(
                        extractRefFromUrl(
                            it.replace(
                                filesDir.path,
                                "file:///data/data/${packageName}/files"
                            ),
                        ) ?: ""
                    )
                }

                val initData = InitData(
                    pos = history.position ?: "",
                    fontSize = fontSize,
                    catalog = toc
                )

                binding.webView.loadUrl(
                    "javascript:mg.init(${
                        Gson().toJson(initData)
                    })"
                )
            }
        }
    }

    private suspend fun saveHistory(v: String) {

        withContext(Dispatchers.IO) {

            viewModel.saveChapters(
                ReadingHistory(
                    md5,
                    currentIndex,
                    v
                )
            )
        }
    }

    private fun buildCurrentUrl(): String {
        var fileUrl =  currentUrl.replace(filesDir.path, "file:///data/data/${packageName}/files")
        val url = stripUrlFragment(fileUrl)
        val chapterPath = url.replace("file:///data/data/${packageName}/files", filesDir.path)
        return chapterPath
    }

    private fun loadChapterUrl(
        url: String
    ) {

        // Only a prefix equal to filesDir.path is rewritten; any other path passes through
        // unchanged.
        val targetUrl = url.replace(
            filesDir.path,
            "file:///data/data/${packageName}/files"
        )

        var finalUrl = targetUrl

        try {

            // Adds _mg_language as a query parameter, placed before any #fragment. If that fails,
            // the URL is loaded without it.
            finalUrl = Uri.parse(
                targetUrl
            ).buildUpon()
                .appendQueryParameter(
                    "_mg_language",
                    AppConfig.language
                )
                .toString()

        } catch (_: Exception) {
        }

        Logger.debug(
            "comic_LocalReaderAct",
            "load: $finalUrl"
        )

        binding.webView.loadUrl(finalUrl)

        // Records a chapter change with an empty position, so reopening starts at its top until
        // onCurrentPos or _changeToc stores a position. The first load keeps the stored position.
        if (firstChapterLoad) {
            firstChapterLoad = false
        } else lifecycleScope.launch {
            saveHistory("")
        }
    }

    /**
     * Closes any overlay and sets currentIndex at once. The chapter for (id, index) is then
     * queried asynchronously before its title, currentUrl and page are updated.
     */
    private fun loadPage(
        id: String,
        index: Int
    ) {

        Logger.debug(
            "comic_LocalReaderAct",
            "loadByIndex index: $index"
        )

        hideOverlays()

        currentIndex = index

        lifecycleScope.launch {

            val chapter =
                viewModel.queryPage(id, index)

            binding.chapterTitle.text =
                chapter.title

            currentUrl = chapter.path

            loadChapterUrl(
                chapter.path
            )
        }
    }

    /**
     * Stores both the follow-system flag and the level. It then asks BrightnessController to apply
     * the window brightness and mirrors both values in the controls.
     */
    private fun applyBrightness(
        isSystem :Boolean,
        progress: Int
    ) {

        AppPrefs.setFollowSystem(
            this,
            isSystem
        )

        AppPrefs.setApplicationBrightness(
            this,
            progress
        )

        BrightnessController.applyAutoBrightness(
            window
        )

        brightnessFollowSystemView.isSelected =
            isSystem

        brightnessProgressSeekBar.progress =
            progress
    }

    /**
     * Returns the part after '#', or null when there is none or when the string is not a parseable
     * URL.
     */
    private fun extractRefFromUrl(
        url: String?
    ): String? {

        return try {

            // 尝试用 Java 的 URL 解析 file:// 或 http://
            val urlObj = URL(url)

            val ref = urlObj.ref

            ref
        } catch (e: Exception) {

            null
        }
    }

    private fun stripUrlFragment(url: String): String {
        try {
            // 解析 URL
            val u = URL(url)
            // 获取 # 后面的内容
            val ref = u.ref
            if (ref != null) {
                // 去掉 #xxx
                return url.substring(0, url.length - (ref.length + 1))
            }

            return url
        } catch (e: Exception) {

        }

        return  url
    }
    private fun hideOverlays() {

        if (isSettingsShown()) {
            hideSettings()
        }

        if (isTocShown()) {
            hideToc()
        }
    }

    /**
     * On API 21 and 22 the activity returns the asset manager from its Resources; all other levels
     * use the default.
     */
    override fun getAssets(): AssetManager {

        return if (Build.VERSION.SDK_INT in 21..22) {
            resources.assets
        } else {
            super.getAssets()
        }
    }

    private fun previousChapter() {

        // Index 0 is the first chapter, so there is nothing before it; a toast is shown instead.
        if (currentIndex == 0) {

            Toast.makeText(
                this,
                "没有上一章了",
                Toast.LENGTH_SHORT
            ).show()

            return
        }

        currentIndex--

        loadPage(md5, currentIndex)
    }

    private fun nextChapter() {

        // The last chapter is tocItems.size - 1; with 12 entries, index 11 stops here.
        if (currentIndex == tocItems.size - 1) {

            Toast.makeText(
                this,
                "没有下一章了",
                Toast.LENGTH_SHORT
            ).show()

            return
        }

        currentIndex++

        loadPage(md5, currentIndex)
    }

    private fun isSettingsShown(): Boolean {
        return binding.settingsButton.isSelected
    }

    private fun isTocShown() =
        tocBinding.root.visibility ==
                View.VISIBLE

    private fun exitActivity() {
        finish()
    }

    /**
     * Current scale sent to the page, 1f until initFontSizeButtons reads the stored value.
     */
    private var fontSize = 1f

    /**
     * Locale.US makes the decimal separator '.', so the formatted text always parses back with
     * toFloat.
     */
    private val fontSizeFormat = DecimalFormat("#0.0", DecimalFormatSymbols(Locale.US))

    /**
     * %f writes six decimals with Locale.US, so 1.2 becomes mg.changeFontSize(1.200000).
     */
    private fun changeFontSizeJs(size: Float) {

        val js = "javascript:mg.changeFontSize(%f)"

        val url = String.format(
            Locale.US,
            js,
            size
        )

        binding.webView.loadUrl(url)
    }

    private fun applyFontSize(
        size: Float,
        needChange: Boolean
    ) {

        // Rounds to one decimal: 1.2000001 is formatted as "1.2" and parsed back to 1.2f.
        val newSize =
            fontSizeFormat.format(size)
                .toFloat()

        FontSizePreferences.INSTANCE.setLocalFontSize(
            newSize
        )

        binding.fontSizeText.text =
            newSize.toString()

        // Only user changes are sent to the page; the initial size reaches it through mg.init.
        if (needChange) {
            changeFontSizeJs(newSize)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.webView.destroy()
    }

    /**
     * Moves to the main dispatcher because it is also reached from the JavaScript thread. Hiding
     * the bars closes the settings panel too, since it belongs with them.
     */
    private suspend fun toggleControlBar() {

        withContext(Dispatchers.Main) {

            if (controlsVisible) {

                hideBottomBar()
                hideTopBar()

                if (isSettingsShown()) {
                    hideSettings()
                }

            } else {

                showBottomBar()
                showTopBar()
            }

            controlsVisible =
                !controlsVisible
        }
    }

    private fun showTopBar() {

        binding.topBar.clearAnimation()

        // Removing the exit listener first stops a GONE from an unfinished hide from landing on
        // the bar after it is shown again.
        exitAnim.setAnimationListener(null)

        binding.topBar.visibility =
            View.VISIBLE

        binding.topBar.startAnimation(
            enterAnim
        )
    }

    private fun hideTopBar() {

        binding.topBar.clearAnimation()

        // The bar stays visible during the exit animation and becomes GONE only when it ends.
        exitAnim.setAnimationListener(object : SimpleAnimationListener() {

            override fun onAnimationEnd(animation: Animation?) {
                binding.topBar.visibility =
                    View.GONE
            }
        })

        binding.topBar.startAnimation(
            exitAnim
        )
    }

    private fun showBottomBar() {

        binding.bottomBar.clearAnimation()

        // Same as showTopBar: the pending hide listener is dropped so the bar is not set to GONE
        // after this show.
        slideOutAnim.setAnimationListener(null)

        binding.bottomBar.visibility =
            View.VISIBLE

        binding.bottomBar.startAnimation(
            slideInAnim
        )
    }

    private fun hideBottomBar() {

        binding.bottomBar.clearAnimation()

        slideOutAnim.setAnimationListener(object : SimpleAnimationListener() {

            override fun onAnimationEnd(animation: Animation?) {
                binding.bottomBar.visibility =
                    View.GONE
            }
        })

        binding.bottomBar.startAnimation(
            slideOutAnim
        )
    }

    private fun showSettings() {

        binding.settingsButton.isSelected =
            true

        binding.settingsPanel.visibility =
            View.VISIBLE

        binding.settingsPanel.clearAnimation()

        binding.settingsPanel.startAnimation(
            settingsEnterAnim
        )
    }

    /**
     * The selected state is cleared at once, so isSettingsShown is false during the exit
     * animation; the panel becomes GONE when the animation ends.
     */
    private fun hideSettings() {

        binding.settingsButton.isSelected =
            false

        binding.settingsPanel.clearAnimation()

        settingsExitAnim.setAnimationListener(
            object : SimpleAnimationListener() {

                override fun onAnimationEnd(animation: Animation?) {
                    binding.settingsPanel.visibility =
                        View.GONE
                }
            }
        )

        binding.settingsPanel.startAnimation(
            settingsExitAnim
        )
    }

    private fun showToc() {

        tocBinding.root.visibility =
            View.VISIBLE

        tocBinding.root.clearAnimation()

        tocBinding.root.startAnimation(
            fadeInAnim
        )
    }

    private fun hideToc() {

        // A second call during the fade-out would restart the animation and its listener, so it
        // returns early.
        if (tocHiding) {
            return
        }

        binding.toc.root.clearAnimation()

        fadeOutAnim.setAnimationListener(object : SimpleAnimationListener() {

            override fun onAnimationEnd(animation: Animation?) {
                tocHiding = false
                binding.toc.root.visibility =
                    View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {
                super.onAnimationStart(animation)
                tocHiding = true
            }
        })

        binding.toc.root.startAnimation(
            fadeOutAnim
        )
    }

    /**
     * The page's current position is passed back through local.onCurrentPos, which saves it as
     * history.
     */
    private fun reportCurrentPos() {

        binding.webView.loadUrl(
            "javascript:local.onCurrentPos(mg.currentPos())"
        )
    }

    override fun getSpmId(): String =
        SpmReporter.buildMainSpm(
            "player_local.0.0"
        )

    /**
     * Back first closes an open TOC. Otherwise it asks the page to report its position, then
     * finishes with a custom transition.
     */
    override fun closeWithAnimation() {

        if (isTocShown()) {
            hideToc()
            return
        }

        reportCurrentPos()

        finish()

        overridePendingTransition(
            ResR.anim.animRef3,
            ResR.anim.animRef9
        )
    }

    /**
     * Lets the hide methods override only onAnimationEnd, and onAnimationStart where needed; start
     * and repeat do nothing by default.
     */
    abstract class SimpleAnimationListener : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) = Unit
        override fun onAnimationRepeat(animation: Animation?) = Unit
    }
}
