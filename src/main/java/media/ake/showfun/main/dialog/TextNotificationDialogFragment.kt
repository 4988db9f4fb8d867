/*
 * Shows a text dialog whose HomeDialogUiText is passed through newInstance's arguments and
 * restored from saved state after recreation. onCreate reads the data, onViewCreated binds the
 * title, content and two buttons, and onSaveInstanceState writes the data back under the same key.
 * A pre-draw listener trims the root view to half the screen height the first time it is taller.
 * Each button reports an analytics event with its track data and then dismisses the dialog, and
 * confirm first opens the action URL when one is set.
 */
package media.ake.showfun.main.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import media.ake.showfun.analytics.Analytics
import lib.report.source.ReportSource
import base.common.route.Navigator
import lib.log.core.Logger
import media.ake.showfun.main.R
import media.ake.showfun.main.main.model.BaseHomeDialogUi

class TextNotificationDialogFragment : DialogFragment(), ReportSource {

    lateinit var title: TextView
    lateinit var content: TextView
    lateinit var cancelBtn: TextView
    lateinit var confirmBtn: TextView
    var uiData: BaseHomeDialogUi.HomeDialogUiText? = null

    /**
     * Lazy because resources are only available once the fragment is attached, so a 2400px-tall
     * screen yields 1200.
     */
    private val halfScreenHeight by lazy {
        resources.displayMetrics.heightPixels / 2
    }

    // Caps the dialog height at half the screen height once it is laid out.
    private val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            // takeIf gives null while the view fits, so the listener stays registered and checks
            // again on every frame until the view grows too tall.
            val contentHeight = view?.height?.takeIf { it > halfScreenHeight }
            if (contentHeight != null) {
                view?.let {
                    // With a view 1500px tall and a limit of 1200, the height becomes 1200 and the
                    // listener removes itself, so it trims only once.
                    it.layoutParams?.height = halfScreenHeight
                    it.requestLayout()
                    it.viewTreeObserver?.removeOnPreDrawListener(this)
                }
            }
            // Returning true lets the current frame draw, and the new height takes effect on the
            // next layout pass.
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TextNotificationDialogTheme)
        // Saved state wins over arguments, which is why both are read and written with the same
        // "text_data_key".
        uiData = if (savedInstanceState != null) {
            savedInstanceState.getParcelable("text_data_key")
        } else {
            arguments?.getParcelable("text_data_key")
        }
        Logger.tag("dialog").log(uiData.toString())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_fragment_text_notification, container)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        uiData?.let {
            outState.putParcelable("text_data_key", it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.viewTreeObserver.addOnPreDrawListener(preDrawListener)
        title = view.findViewById(R.id.tv_title)
        content = view.findViewById(R.id.tv_content)
        cancelBtn = view.findViewById(R.id.tv_cancel_button)
        confirmBtn = view.findViewById(R.id.tv_confirm_button)
        // When uiData is null, the texts keep their layout defaults and neither button gets a
        // click listener.
        uiData?.let {
            title.text = it.title
            content.text = it.content
            if (!TextUtils.isEmpty(it.cancelButtonLabel)) {
                cancelBtn.text = it.cancelButtonLabel
            } else {
                cancelBtn.text = resources.getString(R.string.main_home_dialog_cancel_label)
            }
            if (!TextUtils.isEmpty(it.confirmButtonLabel)) {
                confirmBtn.text = it.confirmButtonLabel
            } else {
                confirmBtn.text = resources.getString(R.string.main_home_dialog_confirm_label)
            }
            confirmBtn.setOnClickListener { _ ->
                if (!it.actionUrl.isNullOrEmpty()) {
                    Navigator.open(
                        requireContext(),
                        it.actionUrl
                    )
                }
                val bundle = Bundle().also { extras ->
                    extras.putString("track_data", it.trackData)
                }
                Analytics.report("home_text_dialog.confirm_button.0", bundle)
                dismiss()

            }
            cancelBtn.setOnClickListener { _ ->
                val bundle = Bundle().also { extras ->
                    extras.putString("track_data", it.cancelTrackData)
                }
                Analytics.report("home_text_dialog.cancel_button.0", bundle)
                dismiss()
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        /**
         * Callers should use this factory so the data lives in the arguments bundle and survives
         * recreation.
         */
        fun newInstance(data: BaseHomeDialogUi.HomeDialogUiText): TextNotificationDialogFragment {
            return TextNotificationDialogFragment().apply {
                arguments = Bundle().apply { putParcelable("text_data_key", data) }
            }
        }
    }

    /**
     * Gives the analytics page id that ReportSource exposes for this dialog.
     */
    override fun getSpmId(): String = Analytics.formatSpmId("home_text_dialog.0.0")
}
