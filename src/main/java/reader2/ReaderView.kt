/*
 * Hosts a ViewPager2 of reader pages built from a list of page items (ChapterPage, RecommendPage,
 * EndPage) and turns pages either through tap zones or through swipes, depending on the mode.
 * loadChapter replaces pageContents and sets up the mode. It then hands the list to PageAdapter,
 * which diffs it and creates one fragment per item, and posts a step that positions the pager
 * after binding. Touch interception records the horizontal drag direction, and the page-change
 * callback combines it with the scroll state to ask ReaderCallback for the next or previous
 * chapter at either edge. Single taps arrive as SingleTapEvent through EventBus while the view is
 * attached and are matched against a 3x3 grid of zones rebuilt on each size change.
 */
package reader2

import android.content.Context
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder
import androidx.viewpager2.widget.ViewPager2
import app.comic.util2.ReadSettings
import app.events.ScrollEvent
import app.events.SingleTapEvent
import app.reader.BottomSpaceData
import app.reader.ChapterPage
import app.text.EndPage
import app.text.RecommendPage
import com.sysato.comic.apps.book.event.PageRecyclerScrollIdleEvent
import com.sysato.comic.models.ComicDetailResult
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import reader.ReaderPageFragment
import recommend.BookRecommendFragment
import recommend.RecommendListFragment

class ReaderView constructor(
	context: Context,
	attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

	/**
	 * Coordinates of the most recent SingleTapEvent, read by handleTapZone.
	 */
	var startX: Float = 0f
	var startY: Float = 0f
	/**
	 * Tap zones, filled by layoutZones on each size change. Until the first layout they are empty
	 * rectangles that contain no point, so earlier taps do nothing.
	 */
	private val topLeftZone = RectF()
	private val topCenterZone = RectF()
	private val topRightZone = RectF()
	private val middleLeftZone = RectF()
	private val middleCenterZone = RectF()
	private val bottomLeftZone = RectF()
	private val bottomCenterZone = RectF()
	private val bottomRightZone = RectF()
	private val middleRightZone = RectF()
	/**
	 * Last ViewPager2 scroll state, or -1 when none has been reported since loadChapter reset it.
	 * onPageSelected uses -1 to avoid reporting onPageChanged.
	 */
	var previousState = -1
	private var callback: ReaderCallback? = null
	private var detailInfo: ComicDetailResult.ComicDetail? = null

	// 翻页模式：1 点击翻页，2、3 可滑动翻页
	private var mode = 0
	/**
	 * Set by scrollToPage so that the next onPageSelected skips posting
	 * PageRecyclerScrollIdleEvent once and then clears the flag.
	 */
	private var suppressPageEvent = false
	private val shadowView: ImageView
	private val adapter: PageAdapter
	private var episodeId = 0

	/**
	 * Index last accepted by onPageSelected. Page-turn logic compares against this rather than
	 * viewPager.currentItem.
	 */
	private var currentPosition: Int = RecyclerView.NO_POSITION

	// 0：按下，1：手指向右移动，-1：手指向左移动
	private var scrollDirection: Int = 0
	/**
	 * Updated on every move, so scrollDirection reflects the latest step rather than the whole
	 * drag.
	 */
	private var lastTouchX: Float = 0f
	private var lastTouchY: Float = 0f

	private val viewPager: ViewPager2
	/**
	 * Page list owned by the view. The adapter keeps its own copy, so edits here only show after
	 * submitPages.
	 */
	private val pageContents = arrayListOf<Any>()

	init {
		// Horizontal gradient from a fixed colour to fully transparent, used as the 30-pixel-wide
		// page-edge shadow in slide mode.
		val colors = intArrayOf(1712394513, 0)
		val gd = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
		gd.setGradientType(GradientDrawable.LINEAR_GRADIENT)

		shadowView = ImageView(context)
		shadowView.setImageDrawable(gd)
		shadowView.visibility = View.GONE

		viewPager = ViewPager2(context)
		// The view must be created with a FragmentActivity context; any other context fails this
		// cast.
		adapter = PageAdapter(context as FragmentActivity)
		viewPager.adapter = adapter
		// Swiping stays off until setupCurlMode or setupSlideMode enables it.
		viewPager.isUserInputEnabled = false
		viewPager.setPageTransformer(null)
		addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
		// Added after the pager so it draws on top. It stays GONE except while the slide
		// transformer shows it.
		addView(shadowView, LayoutParams(30, LayoutParams.MATCH_PARENT))
		viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

			// Mirrors the last accepted selection and starts at 0, so the edge check works before
			// any selection.
			private var selectedPage = 0

			override fun onPageScrollStateChanged(state: Int) {
				super.onPageScrollStateChanged(state)

				//拖动结束且已滑到边界时，自动跳转上一章或下一章
				if (mode != 1 && previousState == ViewPager2.SCROLL_STATE_DRAGGING && state == ViewPager2.SCROLL_STATE_IDLE) {
					// A drag that goes straight to idle, without settling, means the page did not
					// move. Example: with 5 items, a leftward drag ending idle on selectedPage 4
					// (itemCount - 1) calls onNextChapter.
					if (scrollDirection == -1) {
						if (selectedPage == (viewPager.adapter?.itemCount ?: 0) - 1) {
							callback?.onNextChapter()
						}
					} else if (scrollDirection == 1) {
						if (selectedPage == 0) {
							callback?.onPreviousChapter()
						}
					}
				}
				previousState = state
			}

			override fun onPageSelected(position: Int) {
				super.onPageSelected(position)

				//避免连续点击时重复处理同一页面
				if (currentPosition == position) {
					return
				}
				currentPosition = position

				selectedPage = position

				// After loadChapter the state is -1, so the selection caused by positioning the
				// new chapter is not reported as a page change.
				if (previousState != -1) {
					callback?.onPageChanged()
				}
				if (!suppressPageEvent) {
					EventBus.getDefault().post(PageRecyclerScrollIdleEvent())
				} else {
					suppressPageEvent = false
				}
			}
		})
		episodeId = -1

	}

	/**
	 * Tap mode asks the current fragment. Swipe modes sum the character counts of the ChapterPages
	 * before the current item. Example: item 3 with chapter pages of 100, 120 and 80 chars before
	 * it gives 300. With an empty list the bound is -1, the loop does not run and 0 is returned.
	 */
	val currentCharIndex: Int
		get() {
			if (mode == 1) {
				return (adapter.getCurrentFragment() as? PageFragment)?.getCharIndex() ?: 0

			} else if (mode == 2 || this.mode == 3) {
				var minOf = minOf(viewPager.currentItem, pageContents.size - 1)
				var i = 0
				var index = 0
				while (i < minOf) {
					if (pageContents[i] is ChapterPage) {
						val chapterPage = pageContents[i] as ChapterPage
						index += chapterPage.getPageCharCount()
					}
					i++
				}
				return index
			}

			return 0
		}

	/**
	 * Swipe modes walk back from the current item to the nearest ChapterPage and return its index
	 * with paragraph 0. Example: items [Chapter, Chapter, Recommend] at item 2 give (1, 0). If no
	 * ChapterPage is found, index 0 is used.
	 */
	val currentPageAndParagraph: Pair<Int, Int>
		get() {
			if (mode == 1) {
				return Pair(0,(adapter.getCurrentFragment() as? PageFragment)?.getParagraphIndex() ?: 0)
			}else if (mode == 2 || this.mode == 3) {
				var minOf = minOf(viewPager.currentItem, pageContents.size - 1)
				var i = minOf
				while(i > -1 && pageContents[i] !is ChapterPage){
					i--
				}
				if(i == -1){
					i = 0
				}

				return Pair(i,0)
			}

			return Pair(0,0)
		}

	/**
	 * Returns 0 when the current fragment is not a PageFragment or its weak reference has been
	 * cleared.
	 */
	val currentScreenCharCountByParagraph: Int
		get() {
			return (adapter.getCurrentFragment() as? PageFragment)?.getScreenCharCount() ?: 0
		}

	val textRecyclerView: RecyclerView?
		get() {
			return (adapter.getCurrentFragment() as? PageFragment)?.getRecyclerView()
		}


	private fun keepPageTransform(view: View, offset: Float) {
	}

	/**
	 * Out-of-range indexes are ignored. The old page's highlight is cleared before the smooth
	 * jump. The posted step then highlights charOffset on the target fragment, but only if the
	 * adapter has already created that fragment.
	 */
	fun scrollToPage(pageIndex: Int, charOffset: Int) {
		if (pageIndex < 0 || pageIndex >= pageContents.size) {
			return
		}

		// 1. 高效滑动：如果目标页不是当前页，则立即跳转
		if (viewPager.currentItem != pageIndex) {
			(adapter.getCurrentFragment() as? PageFragment)?.setHighlightIndex(-1)
			// Only set when the item actually changes, because onPageSelected does not run for the
			// current item and so would never clear the flag.
			suppressPageEvent = true
			viewPager.setCurrentItem(pageIndex, true)
		}

		// 2. 精确渲染：在目标页面就绪后，执行二次定位
		// 使用post确保在ViewPager滑动动画或初始加载后执行
		viewPager.post {
			applyFragmentOffset(this, pageIndex, charOffset)
		}
	}


	/**
	 * Maps the adapter's current item to a PageType and throws for any other item type. An empty
	 * list fails on indexing.
	 */
	val currentPageType: PageType
		get() = when (val currentItem2 = this.adapter.getCurrentItem2()) {
			is ChapterPage -> PageType.TextPageType
			is RecommendPage -> PageType.TailPageType
			is EndPage -> PageType.FinalPageType
			else -> throw IllegalArgumentException("unknown fragment type")
		}

	fun addRecommendPage() {
		// The adapter sees the new page only after submitPages.
		pageContents.add(RecommendPage())
		this.adapter.submitPages(this.pageContents)
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// Paired with the unregister in onDetachedFromWindow, so tap events are received only
		// while the view is attached.
		EventBus.getDefault().register(this)
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		EventBus.getDefault().unregister(this)
	}

	/**
	 * Only records direction and always defers to the superclass, so the view itself never
	 * intercepts. A move with unchanged x counts as -1.
	 */
	override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
		when (ev.action) {
			MotionEvent.ACTION_DOWN -> {
				// 记录初始触摸坐标
				lastTouchX = ev.x
				lastTouchY = ev.y
				scrollDirection = 0
			}

			MotionEvent.ACTION_MOVE -> {
				// 判断水平方向位移量
				if (ev.x > lastTouchX) {
					// 位移为正：手指向右滑动 -> 翻向前面的页面
					scrollDirection = 1
				} else {
					// 位移为负：手指向左滑动 -> 翻向后面的页面
					scrollDirection = -1
				}
				lastTouchX = ev.x
			}
		}
		// 必须调用父类方法，确保 ViewPager2 的逻辑正常运行
		return super.onInterceptTouchEvent(ev)
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onSingleTapEvent(event: SingleTapEvent) {
		startX = event.x
		startY = event.y

		handleTapZone()
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)
		layoutZones()
	}

	fun setCallback(callback: ReaderCallback) {
		this.callback = callback
	}

	fun setDetailInfo(detailInfo: ComicDetailResult.ComicDetail) {
		this.detailInfo = detailInfo
	}

	fun setEpisodeId(episodeId: Int) {
		this.episodeId = episodeId
	}

	fun setScrollToBottomAutoNextChapter(scrollToBottomAutoNextChapter: Boolean) {
		(adapter.getCurrentFragment() as? PageFragment)?.setAutoNextChapter(scrollToBottomAutoNextChapter)
	}

	/**
	 * Mode 2 installs a transformer that does nothing, leaving pages at ViewPager2's default
	 * positions.
	 */
	fun setupCurlMode() {
		this.mode = 2
		this.viewPager.isUserInputEnabled = true
		this.viewPager.setPageTransformer { view, offset -> keepPageTransform(view, offset) }
	}

	/**
	 * Only reaches fragments whose weak references are still alive.
	 */
	fun clearHighlights() {
		for (i in 0 until pageContents.size) {
			(adapter.getFragmentAt(i) as? PageFragment)?.setHighlightIndex(-1)
		}
	}

	fun setupSlideMode() {
		this.mode = 3
		this.viewPager.isUserInputEnabled = true
		// The outgoing page, at position [-1,0], is held in place at z 2 above the incoming page.
		// The shadow strip follows its right edge. Example: width 1000 at position -0.25 puts the
		// shadow at 1000 * 0.75 - 1 = 749.
		viewPager.setPageTransformer(object : ViewPager2.PageTransformer {

			override fun transformPage(page: View, position: Float) {
				val pageWidth = page.width
				when {
					position < -1.0f -> {
						// [-Infinity,-1)
						// This page is way off-screen to the left.
						page.translationZ = 0f
					}

					position <= 0.0f -> {
						// [-1,0]  左滑动，右边页面显示
						// Use the default slide transition when moving to the left page
						page.translationX = 0f
						//偏移量函数，用于后面布局z轴使用
						page.translationZ = 2f

						// At rest (position 0) the shadow is hidden.
						if (position == 0f || position == 1f) {
							shadowView.visibility = View.GONE
						} else {
							shadowView.visibility = View.VISIBLE
							shadowView.translationX = pageWidth * (position + 1) - 1

						}
					}

					position <= 1.0f -> {
						//(0,1] 左滑动，左边页面显示

						page.translationX = -position * pageWidth
						// Shifting by -position*width cancels the normal slide, so the incoming
						// page sits still underneath at z 1.
						page.translationZ = 1f

					}

					else -> {
						// (1,+Infinity]
						// This page is way off-screen to the right.
						page.translationZ = 0f
					}
				}
			}
		})
	}


	/**
	 * Tap mode disables swiping and installs a no-op transformer.
	 */
	fun setupTapMode() {
		this.mode = 1
		this.viewPager.isUserInputEnabled = false
		this.viewPager.setPageTransformer { view, offset -> skipTransform(view, offset) }
	}

	private fun skipTransform(view: View, offset: Float) {

	}

	/**
	 * true goes through performTapAction(1), including its busy check. false skips the busy check.
	 * In tap mode it only acts at the last page, by posting ScrollEvent(2).
	 */
	fun handlePageTurn(tapDown: Boolean) {
		if (tapDown) {
			performTapAction(1)
		} else {
			// 不检查回调是否忙碌，直接跳转后一页
			if (currentPosition < viewPager.adapter!!.itemCount - 1) {
				val targetIndex = currentPosition + 1
				if(mode == 2 || mode == 3){
					viewPager.setCurrentItem(targetIndex, true)
				}
			} else {
				if(mode == 1){
					EventBus.getDefault().post(ScrollEvent(2))
				}else{
					callback?.onNextChapter()
				}
			}
		}
	}

	/**
	 * The parameter mode shadows the field. Mode 1 configures tap mode. Mode 2 appends an EndPage
	 * unless hideEndItem is set and calls setupSlideMode, which sets the field to 3. Any other
	 * value leaves the current mode unchanged.
	 */
	fun loadChapter(
		chapterPageContent: List<Any>,
		mode: Int,
		scrollForward: Boolean,
		targetPosition: Int,
		hideEndItem: Boolean,
		onContentLoaded: () -> Unit
	) {
		// Resets the scroll state so the selection caused by this load does not count as a page
		// change.
		previousState = -1

		this.pageContents.clear()
		this.pageContents.addAll(chapterPageContent)


		if (mode == 1) {
			setupTapMode()
		} else if (mode == 2) {
			if (!hideEndItem) {
				pageContents.add(EndPage())
			}
			setupSlideMode()
		}


		// 使用当前 items 集合与传入的 pageContents 集合计算差异
		this.adapter.submitPages(this.pageContents)

		//  通过 ViewPager2 的 post 确保在下一帧 Adapter Bind 完成后再滑动
		this.viewPager.post { applyLoadedPage(scrollForward, this, mode, targetPosition, onContentLoaded) }
	}

	/**
	 * A backward load shows the last page. A forward load in swipe modes jumps to
	 * BottomSpaceData.pageIndexOf(targetPosition). In tap mode targetPosition goes to the current
	 * fragment as a scroll offset. callback runs in every case.
	 */
	private fun applyLoadedPage(scrollForward: Boolean, readerView: ReaderView, renderMode: Int, targetPosition: Int, callback: () -> Unit) {
		if (!scrollForward) { // 向上滑动
			readerView.viewPager.setCurrentItem(readerView.pageContents.size - 1, false)
		} else {
			if (renderMode != 1) { // 非点击模式
				if (renderMode == 2 || renderMode == 3) { // 滑动模式
					val viewPager = readerView.viewPager
					viewPager.setCurrentItem(BottomSpaceData.pageIndexOf(targetPosition), false)
				}
			} else { // 点击模式
				val currentFragment = readerView.adapter.getCurrentFragment()
				if (currentFragment is PageFragment) {
					currentFragment.setScrollOffset(targetPosition)
				}
			}
		}
		callback.invoke()
	}

	/**
	 * Splits the view into rows and columns at about one third and two thirds. Example: with width
	 * 900, the left and middle columns end at 297 and 594.
	 */
	private fun layoutZones() {
		val w = width
		val h = height
		topLeftZone.set(0f, 0f, w * 0.33f, h * 0.33f)
		topCenterZone.set(w * 0.33f, 0f, w * 0.66f, h * 0.33f)
		topRightZone.set(w * 0.36f, 0f, w.toFloat(), h * 0.33f)
		middleLeftZone.set(0f, h * 0.33f, w * 0.33f, h * 0.66f)
		middleCenterZone.set(w * 0.33f, h * 0.33f, w * 0.66f, h * 0.66f)
		middleRightZone.set(w * 0.66f, h * 0.33f, w.toFloat(), h * 0.66f)
		bottomLeftZone.set(0f, h * 0.66f, w * 0.33f, h.toFloat())
		bottomCenterZone.set(w * 0.33f, h * 0.66f, w * 0.66f, h.toFloat())
		bottomRightZone.set(w * 0.66f, h * 0.66f, w.toFloat(), h.toFloat())
	}

	private fun applyFragmentOffset(readerView: ReaderView, position: Int, charOffset: Int) {

		val fragment = readerView.adapter.getFragmentAt(position)
		if (fragment is PageFragment) {
			fragment.setHighlightIndex(charOffset)
		}
	}

	/**
	 * The first matching zone wins. Action 0 calls onPrevPageTapped, 1 moves forward and 2 moves
	 * back. isRtl swaps some side zones.
	 */
	private fun handleTapZone() {
		if(middleCenterZone.contains(startX, startY)){
			performTapAction(0)
		}else if(bottomCenterZone.contains(startX, startY)){
			performTapAction(1)
		}else if(bottomLeftZone.contains(startX, startY)){
			if(isRtl()) performTapAction(1) else performTapAction(2)
		}else if(bottomRightZone.contains(startX, startY)){
			performTapAction(1)
		}else if(middleLeftZone.contains(startX, startY)){
			if(isRtl()) performTapAction(0) else performTapAction(2)
		}else if(middleRightZone.contains(startX, startY)){
			if(isRtl()) performTapAction(0) else performTapAction(1)
		}else if(topLeftZone.contains(startX, startY)){
			performTapAction(2)
		}else if(topCenterZone.contains(startX, startY)){
			performTapAction(2)
		}else if(topRightZone.contains(startX, startY)){
			if(isRtl()) performTapAction(2) else performTapAction(1)
		}
	}

	private fun isRtl(): Boolean {
		// Direction comes from the global read setting, not from the view's layout direction.
		return ReadSettings.getTurnPageMode() == 1
	}

	/**
	 * All taps are ignored while the callback reports busy. In tap mode, taps that are not at the
	 * first or last page change nothing here. At the ends, tap mode posts ScrollEvent 1 or 2,
	 * while the other modes call the chapter callbacks.
	 */
	private fun performTapAction(direction: Int) {
		if (callback?.isBusy() == true) return

		when (direction) {
			0 -> callback?.onPrevPageTapped()
			2 -> { // 向左滑动/跳转前一页
				if (currentPosition > 0) {
					val targetIndex = currentPosition - 1
					if(mode == 2 || mode == 3){
						viewPager.setCurrentItem(targetIndex, true)
					}
				} else {
					// 划到头，触发上一章
					if(mode == 1){
						EventBus.getDefault().post(ScrollEvent(1))
					}else{
						callback?.onPreviousChapter()
					}
				}
			}
			1 -> { // 向右滑动/跳转后一页
				if (currentPosition < viewPager.adapter!!.itemCount - 1) {
					val targetIndex = currentPosition + 1
					if(mode == 2 || mode == 3){
						viewPager.setCurrentItem(targetIndex, true)
					}
				} else {
					// 划到尽头，触发下一章
					if(mode == 1){
						EventBus.getDefault().post(ScrollEvent(2))
					}else{
						callback?.onNextChapter()
					}
				}
			}
		}
	}

	/**
	 * Keeps its own copy of the items plus weak references to created fragments, keyed by
	 * position. Fragments released by FragmentStateAdapter can be collected, after which lookups
	 * return null.
	 */
	private inner class PageAdapter(private val activity: FragmentActivity) : FragmentStateAdapter(activity) {

		private val items = ArrayList<Any>()
		private val fragmentRefs = SparseArray<WeakReference<Fragment>>()

		fun submitPages(newItems: List<Any>) {
			// The diff must be computed against the old items before they are replaced. The new
			// list is copied, so later edits to pageContents need another submit.
			val diffResult = DiffUtil.calculateDiff(DiffCallback(newItems, this.items))
			this.items.clear()
			this.items.addAll(newItems)
			diffResult.dispatchUpdatesTo(this)
		}

		override fun getItemCount(): Int {
			return this.items.size
		}

		fun getCurrentItem2(): Any {
			return this.items[viewPager.currentItem]
		}

		override fun createFragment(position: Int): Fragment {
			val fragment: Fragment = when (val item = items[position]) {
				is ChapterPage -> ReaderPageFragment.newInstance(item.getPageIndex())
				is RecommendPage -> RecommendListFragment()
				is EndPage -> BookRecommendFragment()
				else -> throw IllegalStateException("Un handle data type :" + items[position])
			}
			// Overwrites any earlier reference held for the same position.
			fragmentRefs.put(position, WeakReference(fragment))
			return fragment
		}

		fun getCurrentFragment(): Fragment? {
			return getFragmentAt(viewPager.currentItem)
		}

		fun getFragmentAt(position: Int): Fragment? {
			return fragmentRefs.get(position)?.get()
		}

		override fun onBindViewHolder(holder: FragmentViewHolder, position: Int, payloads: MutableList<Any>) {
			super.onBindViewHolder(holder, position, payloads)
			// Finds the fragment by its "f" + position tag and pushes the page index of the item
			// now at that slot. A reused ReaderPageFragment can show a different ChapterPage after
			// a diff.
			val fragment = activity.getSupportFragmentManager().findFragmentByTag("f" + position)
			if (fragment is ReaderPageFragment) {
				val item = items[position]
				if (item is ChapterPage) {
					fragment.setPageIndex(item.getPageIndex())
				}
			}
		}

		/**
		 * Any two ChapterPages count as the same item whose contents differ, so a new chapter
		 * becomes change updates. Those rebind existing fragments rather than remove and recreate
		 * them. End and recommend pages are always treated as unchanged.
		 */
		inner class DiffCallback(
			private val newItems: List<Any>,
			private val oldItems: List<Any>
		) : DiffUtil.Callback() {

			override fun getNewListSize(): Int {
				return newItems.size
			}

			override fun getOldListSize(): Int {
				return oldItems.size
			}

			override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
				val newItem = newItems[newItemPosition]
				return newItem is EndPage || newItem is RecommendPage
			}

			override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
				val newItem = newItems[newItemPosition]
				val oldItem = oldItems[oldItemPosition]
				return newItem is ChapterPage && oldItem is ChapterPage || newItem is EndPage && oldItem is EndPage || newItem is RecommendPage && oldItem is RecommendPage
			}
		}
	}

	/**
	 * Contract for text page fragments. ReaderView casts with as?, so fragments that do not
	 * implement it are skipped.
	 */
	interface PageFragment {

		fun setHighlightIndex(index: Int)

		fun setAutoNextChapter(scroll: Boolean)

		fun getCharIndex(): Int

		fun setScrollOffset(highlightIndex: Int)

		fun getScreenCharCount(): Int

		fun getParagraphIndex(): Int

		fun getRecyclerView(): RecyclerView?
	}


	sealed class PageType {
		object FinalPageType : PageType()

		object TailPageType : PageType()

		object TextPageType : PageType()
	}

	/**
	 * isBusy gates tap-driven actions. The other methods are called on page changes, on
	 * centre-zone taps and at chapter edges.
	 */
	interface ReaderCallback {

		fun isBusy(): Boolean

		fun onNextChapter()

		fun onPageChanged()

		fun onPreviousChapter()

		fun onPrevPageTapped()
	}
}
