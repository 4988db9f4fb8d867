/*
 * Builds the end-of-book recommendation page inside the reading activity. It shows a horizontal
 * list of recommended titles loaded from the server, the book's ongoing or finished status, and an
 * evaluation card for rating the book. onViewCreated binds the views, sets up the list adapter,
 * starts the load and applies the theme colors. The load callback fills the list; in landscape it
 * appends the evaluation card to the list, while in portrait the card is a separate container
 * filled by updateEvaluation. Theme changes arrive over EventBus and repaint every themed view,
 * and book data, orientation and login prompts come from the host, which must be a
 * NewBookReadActivity.
 */
package recommend

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.account2.UserSession
import app.api2.FictionApi
import app.channel.adapter.FictionEvaluationAdapter
import app.channel.adapter.FictionEvaluationData
import app.channel.adapter.GuessLikeAdapter
import app.comic.util2.SpmReporter
import app.events.ChangeColorEvent
import app.events.SingleTapEvent
import app.home.model.RecommendListResult2
import app.navigation.ReviewRouter
import app.reader.ReaderTheme
import com.sysato.comic.apps.book.NewBookReadActivity
import com.sysato.comic.fiction.R
import com.sysato.comic.models.ComicDetailResult.ComicDetail
import com.sysato.comic.view.ComicRatingBar
import com.bravovio.comic.base.res.R.dimen
import com.bravovio.web.WebResponse
import com.drakeet.multitype.MultiTypeAdapter
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.ThreadMode

class BookRecommendFragment : Fragment() {

    private lateinit var bookRecommendLayout: View
    private lateinit var leftArrow: ImageView
    private lateinit var rightArrow: ImageView
    private lateinit var bookRecommendRecycler: RecyclerView
    private lateinit var bookRecommendBookStatusTitle: TextView
    /**
     * Created in setupRecycler, which runs before the first refreshColors call in onViewCreated;
     * reading it earlier would throw because it is lateinit.
     */
    private lateinit var recommendBinder: GuessLikeAdapter
    private val adapter: MultiTypeAdapter = MultiTypeAdapter()

    /**
     * Raw recommendation entries from the last non-empty load, kept apart from displayItems so the
     * evaluation card is not mixed into them.
     */
    private val recommendedItems = ArrayList<Any>()
    /**
     * Backing list of the recycler adapter: recommendations, plus one FictionEvaluationData card
     * at the end in landscape.
     */
    private val displayItems = ArrayList<Any>()

    private val settings = ReaderTheme.getInstance()

    /**
     * Wrapper of the evaluation card used outside the list; it is shown only when the activity
     * requests portrait orientation.
     */
    private lateinit var flEvaluationContainer: FrameLayout
    private lateinit var evaluationContainer: ConstraintLayout
    private lateinit var evaluationAction: ConstraintLayout
    private lateinit var evaluationExtraLabel: TextView
    private lateinit var scoreLabel: TextView
    private lateinit var ratingBar: ComicRatingBar

    /**
     * Set to true once a load returns at least one recommendation; it never goes back to false.
     */
    private var hasRecommendations = false

    private lateinit var bookRecommendTitle: TextView

    /**
     * Delivered on the main thread because refreshColors touches views; the subscription lasts
     * from onAttach to onDetach.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeColorEvent(event: ChangeColorEvent) {
        refreshColors()
    }

    /**
     * Repaints the background, titles, list items and evaluation card from the current
     * ReaderTheme. It runs once at view creation and again on each ChangeColorEvent.
     */
    private fun refreshColors() {
        bookRecommendLayout.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                settings.getBackgroundColor()
            )
        )

        val mainTextColor = ContextCompat.getColor(requireContext(), settings.getTextColorOff())
        bookRecommendBookStatusTitle.setTextColor(mainTextColor)
        bookRecommendTitle.setTextColor(mainTextColor)

        if (settings.isDarkTheme()) {
            recommendBinder.setTitleColor(
                ContextCompat.getColor(requireContext(), R.color.recommend_title_night))
            recommendBinder.setSubtitleColor(
                ContextCompat.getColor(requireContext(), R.color.recommend_subtitle_night))
        } else {
            recommendBinder.setTitleColor(
                ContextCompat.getColor(requireContext(), R.color.recommend_title_day))
            recommendBinder.setSubtitleColor(
                ContextCompat.getColor(requireContext(), R.color.recommend_subtitle_day))
        }
        // The non-null payload marks this as a partial update, so bound holders can be refreshed
        // in place with the new colors.
        adapter.notifyItemRangeChanged(0, adapter.itemCount, 0)

        // Looks for the evaluation card in the list. It exists only in landscape, so in portrait
        // the index stays -1 and nothing is replaced.
        var index = -1
        for (i in displayItems.indices) {
            if (displayItems[i] is FictionEvaluationData) {
                index = i
                break
            }
        }
        if (index != -1) {
            // A new item is required because FictionEvaluationData captures the style at creation;
            // rebinding the old one would keep the old theme.
            displayItems[index] = createEvaluationItem()
            adapter.notifyItemChanged(index)
        }
        // Also repaints the portrait container, or hides it in any other orientation.
        updateEvaluation()
    }

    /**
     * Fills the standalone evaluation card from the book's evaluationInfo. It shows the card only
     * for an exact portrait request with evaluation data present; landscape, any other requested
     * orientation, or null info all hide it.
     */
    private fun updateEvaluation() {
        val evaluationInfo = cartoonInfo.evaluationInfo
        if ((requireContext() as NewBookReadActivity).requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && evaluationInfo != null) {
            flEvaluationContainer.visibility = View.VISIBLE
            flEvaluationContainer.setOnClickListener { onEvaluationItemClick(it) }
            evaluationAction.setOnClickListener { onEvaluationActionClick(it) }
            evaluationExtraLabel.text = evaluationInfo.extraLabel
            if (evaluationInfo.scored) {
                scoreLabel.visibility = View.VISIBLE
                scoreLabel.text = evaluationInfo.scoreLabel
            } else {
                scoreLabel.visibility = View.GONE
                scoreLabel.visibility = View.GONE
            }
            // The ratio is scaled to five stars, for example 0.7 becomes 3.5.
            ratingBar.setRating(evaluationInfo.scoreRatio * 5f)

            // Can throw IllegalStateException when the theme name is not one of the five handled
            // names.
            val style = themeStyle
            evaluationContainer.setBackgroundResource(style.backgroundRes)
            if (evaluationInfo.scored) {
                evaluationExtraLabel.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        style.selectedTitleColor
                    )
                )

                scoreLabel.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        style.selectedDetailColor
                    )
                )
            } else {
                evaluationExtraLabel.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        style.unselectedTitleColor
                    )
                )
                scoreLabel.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        style.unselectedDetailColor
                    )
                )
            }
        } else {
            hideEvaluation()
        }
    }

    /**
     * Reports the click with the book id, then opens the evaluation list for that book.
     */
    private fun onEvaluationItemClick(view: View) {
        val args = Bundle().apply {
            putInt("cartoon_id", cartoonInfo.id)
        }
        SpmReporter.reportClick("player_fiction.evaluation.item", args)
        ReviewRouter.openEvaluationList(requireContext(), cartoonInfo.id)
    }

    /**
     * Without an access token it asks the host to prompt for login and reports nothing; with a
     * token it reports the click and opens the screen for sending an evaluation.
     */
    private fun onEvaluationActionClick(view: View) {
        if (!UserSession.hasAccessToken()) {
            (requireContext() as NewBookReadActivity).showLoginPrompt()
        } else {
            val args = Bundle().apply {
                putInt("cartoon_id", cartoonInfo.id)
            }
            SpmReporter.reportClick("player_fiction.evaluation.action", args)
            ReviewRouter.openSendEvaluation(requireContext(), cartoonInfo.id)
        }
    }


    /**
     * Maps the reader theme name to a card style. Three dark names share one style; any other name
     * throws rather than falling back.
     */
    private val themeStyle: FictionEvaluationAdapter.EvaluationStyle
        get() {
            val themeName = ReaderTheme.getInstance().themeName
            return when (themeName) {
                "black_blue" -> FictionEvaluationAdapter.EvaluationStyle.BLACK_BROWN_BLUE_GREEN
                "white_grey" -> FictionEvaluationAdapter.EvaluationStyle.WHITE_GREY
                "black_brown" -> FictionEvaluationAdapter.EvaluationStyle.BLACK_BROWN_BLUE_GREEN
                "black_green" -> FictionEvaluationAdapter.EvaluationStyle.BLACK_BROWN_BLUE_GREEN
                "black_white" -> FictionEvaluationAdapter.EvaluationStyle.BLACK_WHITE
                else -> throw IllegalStateException("Must handle this status.$themeName")
            }
        }

    /**
     * Each call reads the current theme, so cards made after a theme change pick up the new style.
     */
    private fun createEvaluationItem(): FictionEvaluationData {
        return FictionEvaluationData(themeStyle, cartoonInfo)
    }

    /**
     * Returns the host's chapterId; it is passed to the recommendation binder as the episode id.
     */
    private val readDirection: Int get() = (requireContext() as NewBookReadActivity).chapterId

    /**
     * Read from the host on every access, so it always reflects the activity's current detail
     * object.
     */
    private val cartoonInfo: ComicDetail
        get() = (requireContext() as NewBookReadActivity).getDetailInfo()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_book_recommend, container, false)
    }

    /**
     * The order matters here: setupRecycler must create recommendBinder before refreshColors uses
     * it, and all evaluation views must be bound before refreshColors calls updateEvaluation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bookRecommendLayout = view.findViewById(R.id.book_recommend_layout)
        // Taps on the page background go through this detector, which posts a SingleTapEvent for
        // the reader to handle.
        val gestureCompat = GestureDetectorCompat(
            requireContext(),
            TapListener()
        )
        bookRecommendLayout.setOnTouchListener { touchedView, event ->
            onGestureTouch(gestureCompat, touchedView, event)
        }

        leftArrow = view.findViewById(R.id.left_arrow)
        rightArrow = view.findViewById(R.id.right_arrow)
        bookRecommendBookStatusTitle = view.findViewById(R.id.book_recommend_book_status_title)
        bookRecommendTitle = view.findViewById(R.id.book_recommend_title)
        bookRecommendRecycler = view.findViewById(R.id.book_recommend_recycler)
        setupRecycler()

        flEvaluationContainer = view.findViewById(R.id.fl_evaluation_container)
        evaluationContainer = view.findViewById(R.id.evaluation_container)
        evaluationAction = view.findViewById(R.id.evaluation_action)
        evaluationExtraLabel = view.findViewById(R.id.evaluation_extra_label)
        scoreLabel = view.findViewById(R.id.score_label)
        ratingBar = view.findViewById(R.id.rating_bar)
        // Asynchronous; the list stays empty until onRecommendLoaded runs.
        loadRecommendations()
        refreshColors()

        bookRecommendBookStatusTitle.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                settings.getTextColorOff()
            )
        )
        // A status of 0 means ongoing; any other value shows the finished text.
        if (cartoonInfo.status == 0) {
            bookRecommendBookStatusTitle.setText(R.string.book_status_ongoing)
        } else {
            bookRecommendBookStatusTitle.setText(R.string.book_status_finished)
        }
    }

    private fun loadRecommendations() {
        // Requests recommendations for this book; the result arrives in onRecommendLoaded.
        FictionApi.loadFictionWatch(cartoonInfo.id) { callback: WebResponse? ->
            onRecommendLoaded(
                callback
            )
        }
    }

    /**
     * Fills the list from a load result. A null response, a null or different data type, or a
     * fragment no longer attached leaves the list untouched.
     */
    private fun onRecommendLoaded(callback: WebResponse?) {
        // The response can arrive after the fragment is detached; requireContext would throw then.
        if (activity == null) return

        if (callback?.data != null && callback.data is RecommendListResult2) {
            val recommendList = callback.data as RecommendListResult2
            // A non-empty list shows the title and fills the list; with 6 entries in landscape the
            // list holds 7 items, with the card at index 6.
            if (recommendList.data != null && recommendList.data!!.isNotEmpty()) {
                bookRecommendTitle.visibility = View.VISIBLE
                hasRecommendations = true
                bookRecommendTitle.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        settings.getTextColorOff()
                    )
                )
                // The binder needs the book and chapter before rebinding so each item can refer to
                // the book being read.
                recommendBinder.setCartoon(cartoonInfo)
                recommendBinder.setEpisodeId(readDirection)
                if (settings.isDarkTheme()) {
                    recommendBinder.setTitleColor(
                        ContextCompat.getColor(requireContext(), R.color.recommend_title_night))
                    recommendBinder.setSubtitleColor(
                        ContextCompat.getColor(requireContext(), R.color.recommend_subtitle_night))
                } else {
                    recommendBinder.setTitleColor(
                        ContextCompat.getColor(requireContext(), R.color.recommend_title_day))
                    recommendBinder.setSubtitleColor(
                        ContextCompat.getColor(requireContext(), R.color.recommend_subtitle_day))
                }
                // Clearing first keeps a repeated load from duplicating entries.
                recommendedItems.clear()
                recommendedItems.addAll(recommendList.data!!)
                displayItems.clear()
                displayItems.addAll(recommendedItems)
                // In landscape the evaluation card is appended as the last list item.
                if ((requireContext() as NewBookReadActivity).requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    displayItems.add(createEvaluationItem())
                }
                adapter.notifyDataSetChanged()
                return
            }
            // With no recommendations, landscape still shows the evaluation card as the only list
            // item; portrait shows nothing in the list.
            if ((requireContext() as NewBookReadActivity).requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                displayItems.clear()
                displayItems.add(createEvaluationItem())
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun hideEvaluation() {
        flEvaluationContainer.visibility = View.GONE
    }

    /**
     * Both item types are registered on one MultiTypeAdapter, so recommendations and the
     * evaluation card share a single horizontal list.
     */
    private fun setupRecycler() {
        recommendBinder = GuessLikeAdapter(requireContext())
        // The adapter is given displayItems as its items; each later change to displayItems is
        // followed by a notify call.
        adapter.items = displayItems
        adapter.register(RecommendListResult2.RecommendItem::class.java, recommendBinder)
        adapter.register(FictionEvaluationData::class.java, FictionEvaluationAdapter())
        val layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        bookRecommendRecycler.layoutManager = layoutManager
        bookRecommendRecycler.adapter = adapter
        bookRecommendRecycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // Read once when the decoration is created, converted from the dimension resource to
            // whole pixels.
            val spacing = resources.getDimension(dimen.recommend_item_spacing).toInt()
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every item gets spacing on both sides, so two neighbouring items are 2 × spacing
                // apart, and the bottom edge is padded while the top is not.
                outRect.left = spacing
                outRect.right = spacing
                outRect.top = 0
                outRect.bottom = spacing
            }
        })
    }

    /**
     * Returns whatever the gesture detector returns, so the touch is consumed only when the
     * detector handles it.
     */
    private fun onGestureTouch(
        gestureCompat: GestureDetectorCompat,
        view: View,
        event: MotionEvent
    ): Boolean {
        if (gestureCompat.onTouchEvent(event)) {
            return true
        }
        return false
    }

    /**
     * Registering in onAttach and unregistering in onDetach ties the theme subscription to the
     * fragment's attachment to its host.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Converts confirmed single taps on the page into SingleTapEvent broadcasts.
     */
    class TapListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true claims the gesture from its first event; otherwise the detector would not
         * receive the events it needs to confirm a single tap.
         */
        override fun onDown(event: MotionEvent): Boolean {
            return true
        }

        /**
         * Called only after the detector rules out a double tap; the coordinates are relative to
         * the touched page layout.
         */
        override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
            EventBus.getDefault().post(
                SingleTapEvent(
                    event.x,
                    event.y
                )
            )
            return true
        }
    }

}
