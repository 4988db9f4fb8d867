package com.sysato.comic.evaluation

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.args.ActivityExtras
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.gyf.immersionbar.ImmersionBar
import com.sysato.comic.activity.FloatButtonBaseActivity
import com.sysato.comic.evaluation.send.model.EvaluationData
import com.sysato.comic.layouts.EmptyLayoutView
import app.dialog4.CancelableDialogFragment
import extras.PageSource
import ui.keyboard.SoftKeyboardPopup
import kotlin.math.roundToInt
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import androidx.core.content.ContextCompat
import app.util2.DensityUtil
import app.comic.util2.SpmReporter
import com.sysato.comic.evaluation.send.SendEvaluationViewModel

// Activity for submitting or editing an evaluation/rating on a comic
class SendEvaluationActivity : FloatButtonBaseActivity(), PageSource {

    // ViewModel that manages evaluation data loading and submission
    private lateinit var viewModel: SendEvaluationViewModel
    // ID of the comic whose evaluation is being edited or submitted
    private var cartoonId = -1

    // Toolbar at the top of the activity
    private lateinit var toolBar: Toolbar
    // Layout displayed when content is loading or has an error
    private lateinit var emptyLayout: EmptyLayoutView
    // Card that is resized above the keyboard
    private lateinit var cardContainer: CardView

    // Scroll view whose taps focus the edit text
    private lateinit var scrollView: ScrollView
    // Image matching the current star rating
    private lateinit var icon: SimpleDraweeView
    // Text description of the current rating
    private lateinit var descriptionLabel: TextView
    // Material rating bar with 5 stars
    private lateinit var ratingBar: MaterialRatingBar
    // Multi-line text field for written evaluation content
    private lateinit var edit: EditText

    // Cached height of the card container (used to resize it when the keyboard shows)
    private var cardHeight = -1
    // Last detected keyboard height (-1 means not yet measured)
    private var keyboardHeight = -1
    // Reports keyboard height changes
    private lateinit var keyboardHeightProvider: SoftKeyboardPopup

    // Handler used to debounce the card resize operation after keyboard events
    private val handler2 = Handler(Looper.getMainLooper())
    // Runnable that adjusts the card's height to fill available space above the keyboard
    private val heightUpdater: Runnable = Runnable {
        // Cache the height from before the first shrink; re-reading it later would return the
        // already reduced height and shrink the card further each time.
        if (cardHeight == -1) {
            cardHeight = cardContainer.height
        }
        // Derived from the cached full height. For example, a 1200px card, an 800px keyboard and
        // 24dp = 72px (density 3), doubled to 144px, gives 1200 - 800 + 144 = 544px.
        cardContainer.layoutParams.height = cardHeight - keyboardHeight + DensityUtil.dpToPx(24.0f) * 2
        val layoutParams = cardContainer.layoutParams as ConstraintLayout.LayoutParams
        // Set to -1 while resized for the keyboard; updateCardHeight puts it back to 0 when the
        // keyboard hides.
        layoutParams.bottomToBottom = -1
        cardContainer.layoutParams = layoutParams
    }

    // Set once the user edits the text
    private var textChanged = false

    // TextWatcher that sets textChanged to true when the edit text changes
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            textChanged = true
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    // Set when the user changes the rating (vs. programmatically set rating)
    private var ratedByUser = false

    // Updates the displayed icon and description when the user changes the rating
    private val ratingChangeListener = MaterialRatingBar.OnRatingChangeListener { _, rating ->
        ratedByUser = true
        // Rounds the bar value to a whole star count, e.g. 3.5 becomes 4. updateStarDisplay resets
        // the bar through setRatingSilently, so this listener does not fire again.
        updateStarDisplay((5 * rating * 0.2).roundToInt())
    }

    // Called when activity is first created; sets up layout, observers, and initial data load
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_evaluation)
        ImmersionBar.with(this).statusBarDarkFont(true).transparentStatusBar().init()
        // Taken from the saved state when restoring, otherwise from the launching extras. It stays
        // -1 if neither has "cartoon_id".
        cartoonId = ActivityExtras.getIntExtra(this, savedInstanceState, "cartoon_id", -1)
        initViews()
        observeViewModel()
        // Must run after observeViewModel(), which assigns the lateinit viewModel; loading earlier
        // would throw UninitializedPropertyAccessException.
        loadEvaluation()
        keyboardHeightProvider = SoftKeyboardPopup(this)
    }

    // Initializes and wires up all views (toolbar, card, rating bar, edit text, etc.)
    private fun initViews() {
        toolBar = findViewById(R.id.toolbar)
        toolBar.title = ""
        setSupportActionBar(toolBar)
        val actionBar: ActionBar? = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }

        setBackIconColor(R.color.toolbar_icon)

        // Empty layout with retry option, and the card container
        emptyLayout = findViewById(R.id.empty_layout)
        // Retry repeats the same load for the same cartoonId.
        emptyLayout.setOnRetryClickListener { loadEvaluation() }
        cardContainer = findViewById(R.id.card_container)

        descriptionLabel = findViewById(R.id.description_label)

        edit = findViewById(R.id.edit)
        // Show the initial empty state icon before user selects a rating
        icon = findViewById(R.id.icon)
        icon.setActualImageResource(R.drawable.evaluation_icon_0)


        initRatingBar()
        scrollView = findViewById(R.id.scroll_view)
        // GestureDetector lets tapping on the scrollView also focus/show keyboard on the edit text
        val gestureDetectorCompat = GestureDetectorCompat(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                edit.requestFocus()
                // Move cursor to end of existing text
                edit
                    .setSelection(edit.text?.length ?: 0)
                KeyboardUtils.showSoftInput(edit)
                return true
            }
        })
        // Forward touch events from the scrollView to the gesture detector so taps open keyboard
        scrollView.setOnTouchListener { _, motionEvent -> gestureDetectorCompat.onTouchEvent(motionEvent) }
    }

    // Initializes the rating bar and handles star color changes on touch
    private fun initRatingBar() {
        ratingBar = findViewById(R.id.rating_bar)
        // Adjusts the star background color based on touch state: highlight when pressed, normal when released
        ratingBar.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> ratingBar.setSupportProgressBackgroundTintList(
                    ContextCompat.getColorStateList(this, R.color.rating_background_pressed)
                )
                MotionEvent.ACTION_UP -> ratingBar.setSupportProgressBackgroundTintList(
                    ContextCompat.getColorStateList(this, R.color.rating_background_normal)
                )
            }
            // Returning false leaves the event unconsumed, so the bar still handles the touch and
            // updates its rating.
            false
        }
        // When rating changes, update the displayed icon and description text
        ratingBar.setOnRatingChangeListener(ratingChangeListener)
    }

    // Called whenever the keyboard height changes; resizes the card to use available space
    private fun updateCardHeight(keyboardHeight: Int) {
        // Keyboard height < 50px means it's basically hidden — reset the card's height and constraint
        if (keyboardHeight < 50) {
            handler2.removeCallbacks(heightUpdater)
            // A height of 0 inside a ConstraintLayout means match constraints, so the card returns
            // to its layout-defined size once the keyboard is gone.
            cardContainer.layoutParams.height = 0
            val layoutParams = cardContainer.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomToBottom = 0
            cardContainer.layoutParams = layoutParams
            // Skip a height that is exactly twice the stored one
        } else if (keyboardHeight != this.keyboardHeight * 2) {
            // Store the measured keyboard height if this is the first measurement or a smaller one
            if (this.keyboardHeight == -1 || this.keyboardHeight > keyboardHeight) {
                // Only the smallest height seen is kept, so a later larger report never shrinks
                // the card further.
                this.keyboardHeight = keyboardHeight
            }
            // Debounce: cancel any pending resize and schedule a new one after 300ms
            handler2.removeCallbacks(heightUpdater)
            // Several height reports in quick succession collapse into one resize, run 300ms after
            // the last one.
            handler2.postDelayed(heightUpdater, 300L)
        }
    }

    // Observes the view model's LiveData and updates the UI
    private fun observeViewModel() {
        // viewModel is first assigned here; loadEvaluation() and the retry listener depend on it.
        viewModel = ViewModelProvider(this).get(SendEvaluationViewModel::class.java)
        // Observe the empty state type (loading, error, empty list, etc.)
        viewModel
            .evaluationStatusLiveData
            .observe(this) { intValue ->
                // Update the empty layout type
                emptyLayout
                    .setEmptyType(intValue)
                // Only show the card for empty type 4
                cardContainer.setVisibility(if (intValue == 4) 0 else 8)
            }
        // Observe the fetched evaluation data (populates form fields if editing existing evaluation)
        viewModel
            .evaluationResultLiveData
            .observe(this) { data: EvaluationData? ->
                edit
                    .removeTextChangedListener(textWatcher)
                if (data != null) {
                    val content: CharSequence? = data.content
                    if (content != null && content.length != 0) {
                        // Pre-fill the edit text with existing evaluation content
                        edit.setText(data.content)
                    }
                    // Restore the rating star count from the percentage
                    updateStarDisplay(
                        (data.getPercent() * 5.0f).roundToInt()
                    )
                } else {
                    // No existing evaluation — reset to empty state
                    updateStarDisplay(0)
                }
                // Attach the text watcher after pre-filling, so filling in does not count as a change
                // Removing before adding keeps a repeated emission from registering the
                // same watcher twice.
                edit
                    .addTextChangedListener(textWatcher)
            }
        // Observe success state after submission (finish activity with OK result)
        viewModel
            .sendSuccessLiveData
            .observe(this) { bool ->
                if (bool) {
                    ToastUtils.showShort(getString(R.string.evaluation_send_success))
                    // -1 is Activity.RESULT_OK, telling the caller the evaluation was sent.
                    setResult(-1)
                    finish()
                }
            }
        // Observe send-in-progress state to show a loading dialog
        viewModel
            .sendingLiveData
            .observe(this) { bool ->
                if (bool) {
                    // The tag must match the one checked in createDialogFragment, or the
                    // non-cancelable loading dialog is not created.
                    showDialog("show_send_loading")
                } else {
                    dismissDialog("show_send_loading")
                }
            }
        // Observe error state and show an error toast
        viewModel
            .sendErrorLiveData
            .observe(this) { bool ->
                if (bool) {
                    ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.request_error))
                }
            }
    }

    // Inflates the action bar menu (adds the "Send" button)
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_send_evaluation, menu)
        return true
    }

    // Handles action bar menu item taps (send button or back arrow)
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_send) {
            // Track the send button tap and submit the evaluation
            SpmReporter.reportClick(
                "send_evaluation.send.0",
                bundleOf(
                    Pair(
                        "cartoon_id",
                        cartoonId
                    )
                )
            )
            submitEvaluation()
            return true
        } else if (item.itemId == 16908332) {
            // Handle the back navigation arrow (toolbar home-as-up)
            closeWithAnimation()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // Reads the edit text content and rating, validates, then calls ViewModel's submit method
    private fun submitEvaluation() {
        val trimmedContent = edit.text.toString().trim()
        // Leading and trailing whitespace is trimmed before the check, so padding cannot reach the
        // 15-character minimum. The trimmed text is what gets submitted.
        if (trimmedContent.length < 15) {
            ToastUtils.showShort(getString(R.string.evaluation_content_too_short))
            return
        }
        // Convert the star count to a percentage
        val percentage = (ratingBar.progress * 100) / 5
        // Integer arithmetic, so progress 3 gives 300 / 5 = 60 and progress 1 gives 20. Only
        // progress 0 gives 0, which blocks sending without a rating.
        if (percentage == 0) {
            ToastUtils.showShort(getString(R.string.evaluation_rating_required))
            return
        }
        viewModel.send(cartoonId, percentage, trimmedContent)
    }

    // Sets the rating bar value without triggering the rating-change callback
    private fun setRatingSilently(rating: Float) {
        // Detaching first keeps programmatic changes from setting ratedByUser and from re-entering
        // updateStarDisplay through the listener.
        ratingBar.setOnRatingChangeListener(null)
        ratingBar.rating = rating
        ratingBar.setOnRatingChangeListener(ratingChangeListener)
    }

    // Updates the icon, description text, and rating bar for the given star count (0-5)
    private fun updateStarDisplay(starCount: Int) {
        // Only 0..5 are accepted; any other count, such as one from an out-of-range loaded
        // percent, throws IllegalStateException.
        when (starCount) {
            0 -> {
                icon.setActualImageResource(R.drawable.evaluation_icon_0)
                descriptionLabel.text = getString(R.string.evaluation_star_0)
                setRatingSilently(0.0f)
            }
            1 -> {
                icon.setActualImageResource(R.drawable.evaluation_icon_1)
                descriptionLabel.text = getString(R.string.evaluation_star_1)
                setRatingSilently(1.0f)
            }
            2 -> {
                icon.setActualImageResource(R.drawable.evaluation_icon_2)
                descriptionLabel.text = getString(R.string.evaluation_star_2)
                setRatingSilently(2.0f)
            }
            3 -> {
                icon.setActualImageResource(R.drawable.evaluation_icon_3)
                descriptionLabel.text = getString(R.string.evaluation_star_3)
                setRatingSilently(3.0f)
            }
            4 -> {
                icon.setActualImageResource(R.drawable.evaluation_icon_4)
                descriptionLabel.text = getString(R.string.evaluation_star_4)
                setRatingSilently(4.0f)
            }
            5 -> {
                icon.setActualImageResource(R.drawable.evaluation_icon_5)
                descriptionLabel.text = getString(R.string.evaluation_star_5)
                setRatingSilently(5.0f)
            }
            else -> throw IllegalStateException("Star Num Changed")
        }
    }

    // Triggers a data fetch from the ViewModel for this comic's evaluation
    private fun loadEvaluation() {
        viewModel.loadEvaluation(cartoonId)
    }

    // Page identifier used for analytics
    override fun getSpmId(): String {
        return SpmReporter.buildMainSpm("send_evaluation.0.0")
    }

    override fun getExtras(): Bundle {
        // Uses the same "cartoon_id" key as the launching extras and the saved state.
        return bundleOf(Pair<String, Int>("cartoon_id", cartoonId))
    }

    // Uses the default implementation of PageSource
    override fun enable(): Boolean {
        return super<PageSource>.enable()
    }

    // Saves the cartoon ID so it survives configuration changes
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Same key that onCreate reads back on restore.
        outState.putInt("cartoon_id", cartoonId)
    }

    // Creates the non-cancelable loading dialog shown while sending
    override fun createDialogFragment(tag: String): Fragment {
        if (tag == "show_send_loading") {
            // Not cancelable, so the user cannot dismiss it while a send is in progress. It closes
            // only when loading turns false.
            return CancelableDialogFragment().apply {
                setCancelable(
                    false
                )
            }
        }
        return super.createDialogFragment(tag)
    }

    // Release the keyboard height provider
    override fun onDestroy() {
        super.onDestroy()
        // keyboardHeightProvider is always created in onCreate, so it is initialized by the time
        // this runs.
        keyboardHeightProvider.close()
    }

    // Start the keyboard height provider whenever window focus changes
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs on both gaining and losing focus, not only on gaining it.
        keyboardHeightProvider.show()
    }

    // Start listening for keyboard height changes
    override fun onResume() {
        super.onResume()
        // The listener exists only between onResume and onPause, so keyboard reports are ignored
        // while paused.
        keyboardHeightProvider.setKeyboardListener { height, _ -> updateCardHeight(height) }
    }

    // Stop listening to keyboard changes while paused
    override fun onPause() {
        super.onPause()
        keyboardHeightProvider.setKeyboardListener(null)
    }

    // Determines if the activity has unsaved user-entered content
    private fun hasUnsavedChanges(): Boolean {
        // Ratings restored from loaded data go through setRatingSilently and never set
        // ratedByUser, so only user input counts as unsaved.
        return textChanged || ratedByUser
    }

    // Intercept the back action: if there's unsaved content, show a confirmation dialog
    override fun closeWithAnimation() {
        if (hasUnsavedChanges()) {
            AlertDialog
                .Builder(this)
                .setTitle(com.bravovio.comic.base.res.R.string.dialog_title)
                .setMessage(R.string.evaluation_exit_message)
                .setNegativeButton(com.sysato.comic.base.ui.R.string.cancel) { dialogInterface, which -> onExitCancelled(dialogInterface, which) }
                .setPositiveButton(com.sysato.comic.base.ui.R.string.confirm) { dialogInterface, which -> onExitConfirmed(dialogInterface, which) }
                .show()
        } else {
            // Nothing to lose, so close immediately without asking.
            super.closeWithAnimation()
        }
    }

    // User confirmed exit (discarding unsaved work) — dismiss dialog and close the activity
    private fun onExitConfirmed(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        // Calls the superclass directly; going through the overridden closeWithAnimation would
        // show this dialog again.
        super.closeWithAnimation()
    }

    // User chose to stay — just dismiss the confirmation dialog
    private fun onExitCancelled(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
