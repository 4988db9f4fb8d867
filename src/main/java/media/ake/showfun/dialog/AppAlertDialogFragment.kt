/*
 * Shows a modal alert with an optional title, optional body text and a row of equal-width buttons,
 * built through a chained Builder that creates the fragment and adds it in a FragmentManager
 * transaction. Title, content and spmKey travel in the arguments Bundle and are read back in
 * onCreate. onCreateView inflates one view per button and wires each to ButtonClickListener, and
 * onViewCreated fills or hides the text views and installs a pre-draw height check. Cancelling
 * forwards to the builder's listener, and spmKey drives the ReportSource methods enable and
 * getSpmId.
 */
package media.ake.showfun.dialog

import lib.report.source.ReportSource
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.bravovio.context.AppContext
import common.lib.core.util.DisplayUtil
import media.ake.showfun.analytics.Analytics
import androidx.fragment.app.DialogFragment
import media.ake.showfun.ui.R

/**
 * Only title, content and spmKey go through arguments and saved state. The buttons and
 * dismissListener fields are set only by Builder.show, so a recreated fragment, which has no buttons
 * and no cancel callback, closes.
 */
class AppAlertDialogFragment : DialogFragment(),
    ReportSource {
    private var title: String? = ""
    private var content: String? = ""
    private var spmKey: String? = ""
    private var buttons: ArrayList<Button>? = null
    private var dismissListener: DialogInterface.OnCancelListener? = null


    companion object {
        private fun create(title: String, content: String, spmKey: String?): AppAlertDialogFragment {
            return AppAlertDialogFragment().apply {
                arguments = Bundle().also {
                    it.putString(TITLE, title)
                    it.putString(CONTENT, content)
                    it.putString(SPM_KEY, spmKey)
                }
            }
        }

        /**
         * The three key constants are shared by create, onCreate and onSaveInstanceState, so a
         * value written under one key is read back under the same key.
         */
        private const val TITLE = "DIALOG_TITLE"

        private const val CONTENT = "DIALOG_CONTENT"

        private const val SPM_KEY = "DIALOG_SPM_KEY"

        /**
         * One shared lazy instance whose label comes from application resources on first access;
         * it carries no listener, so tapping it only dismisses the dialog.
         */
        val CANCEL_BTN: Button by lazy {
            Button.Builder()
                .setText(AppContext.getApplication().resources.getString(R.string.commonlibs_qxwebview_dialog_cancel))
                .setBackgroundRes(R.drawable.btn_app_alert_dialog_left).build()
        }

        /**
         * Shared like CANCEL_BTN; to attach a click action, copy it with
         * Button.Builder(CONFIRM_BTN), which keeps the text and background, then call setListener.
         */
        val CONFIRM_BTN: Button by lazy {
            Button.Builder()
                .setText(AppContext.getApplication().resources.getString(R.string.commonlibs_qxwebview_dialog_ok))
                .setBackgroundRes(R.drawable.btn_app_alert_dialog_right).build()
        }
    }

    /**
     * Computed once on first use, for example a 2400 px tall display gives 1200.
     */
    private val halfScreenHeight by lazy { resources.displayMetrics.heightPixels / 2 }

    // Caps the dialog's height at half of the screen height.
    private val preDrawListener: ViewTreeObserver.OnPreDrawListener = object : ViewTreeObserver.OnPreDrawListener {
        // Returning true lets every frame draw; the listener removes itself only after it shrinks
        // the view, so a short dialog keeps being checked on every pre-draw pass.
        override fun onPreDraw(): Boolean {
            view?.apply {
                if (height > halfScreenHeight) {
                    view?.apply {
                        // With halfScreenHeight 1200 and a measured height of 1500, the height is
                        // forced to 1200 and a new layout pass is requested.
                        layoutParams?.height = halfScreenHeight
                        requestLayout()
                        viewTreeObserver?.removeOnPreDrawListener(this@AppAlertDialogFragment.preDrawListener)
                    }
                }
            }
            return true
        }
    }

    override fun enable(): Boolean {
        // Reporting is on only when a non-empty spmKey was given to the Builder.
        return !this.spmKey.isNullOrEmpty()
    }

    override fun getSpmId(): String {
        // A key of "home.popup" is passed on as "home.popup.0.0".
        return Analytics.formatSpmId(this.spmKey + ".0.0")
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Runs after the base cancel handling, so the listener sees a dialog that is already being
        // cancelled.
        dismissListener?.onCancel(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppAlertDialogTheme)
        // Saved state wins when present; since onSaveInstanceState writes the same keys, both
        // sources yield the same values.
        this.title = if (savedInstanceState != null) savedInstanceState.getString(TITLE) else arguments?.getString(TITLE)
        this.content = if (savedInstanceState != null) savedInstanceState.getString(CONTENT) else arguments?.getString(CONTENT)
        this.spmKey = if (savedInstanceState != null) savedInstanceState.getString(SPM_KEY) else arguments?.getString(SPM_KEY)
        if (buttons == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Each button is inflated against buttons_container without attaching it, so it gets
        // LinearLayout params that can be changed before addView.
        val rootView = inflater.inflate(R.layout.dialog_fragment_app_alert, container)

        this.buttons?.forEach { btn ->
            val textView =
                inflater.inflate(R.layout.btn_dialog_app_alert, rootView.findViewById<ViewGroup>(R.id.buttons_container), false) as? TextView
            textView?.apply {
                text = btn.text
                setBackgroundResource(btn.backgroundRes)
                setOnClickListener(ButtonClickListener(btn, rootView, this@AppAlertDialogFragment, inflater))
                val lp = layoutParams as? LinearLayout.LayoutParams
                // Weight 1 on every button splits the row evenly: two buttons each take half of
                // the width left after the 6 dp side margins.
                lp?.setMargins(DisplayUtil.dp(6f), 0, DisplayUtil.dp(6f), 0)
                lp?.weight = 1f
                layoutParams = lp
                val group = rootView.findViewById<LinearLayout?>(R.id.buttons_container)
                // Buttons are added in the order they were passed to addButtons.
                group?.addView(this)
            }
        }

        return rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(TITLE, title)
        outState.putString(CONTENT, content)
        outState.putString(SPM_KEY, spmKey)
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart because the dialog's window is available by then; full width, with height
        // following the content until the pre-draw check caps it.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.viewTreeObserver.addOnPreDrawListener(preDrawListener)

        this.view?.findViewById<TextView?>(R.id.title)?.apply {
            // An empty or null title hides the view, so the layout does not leave a gap for it.
            if (title.isNullOrEmpty()) {
                visibility = View.GONE
                text = ""
            } else {
                visibility = View.VISIBLE
                text = title
            }
        }
        this.view?.findViewById<TextView?>(R.id.content)?.apply {
            if (content.isNullOrEmpty()) {
                visibility = View.GONE
                text = ""
            } else {
                visibility = View.VISIBLE
                text = content
            }
        }
    }

    class Builder {
        private var fragmentManager: FragmentManager? = null
        private var title: String = ""
        private var content: String = ""
        private val buttons = ArrayList<Button>()
        private var dismissListener: DialogInterface.OnCancelListener? = null
        private var spmKey: String = ""

        /**
         * Without this call fragmentManager stays null and show does nothing.
         */
        fun setActivity(activity: FragmentActivity): Builder {
            this.fragmentManager = activity.supportFragmentManager
            return this
        }

        fun setSpmKey(spmKey: String): Builder {
            this.spmKey = spmKey
            return this
        }

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        fun addButtons(vararg btn: Button): Builder {
            this.buttons.addAll(btn)
            return this
        }

        fun setDismissListener(listener: DialogInterface.OnCancelListener): Builder {
            this.dismissListener = listener
            return this
        }

        fun show() {
            // Committing after the state is saved would throw IllegalStateException, so the dialog
            // is silently skipped instead.
            if (this.fragmentManager?.isStateSaved == true) {
                return
            }
            fragmentManager?.beginTransaction()?.apply {
                val fragment = create(this@Builder.title, this@Builder.content, this@Builder.spmKey)
                // These two fields are set directly on the new fragment and are not put in the
                // Bundle; they exist only in this instance.
                fragment.buttons = this@Builder.buttons
                fragment.dismissListener = this@Builder.dismissListener
                // The fragment is added with an empty tag.
                add(fragment, "")
                commit()
            }
        }
    }

    class Button() : Parcelable {
        var text: String = ""
        @DrawableRes
        var backgroundRes: Int = 0
        var listener: View.OnClickListener? = null

        constructor(parcel: Parcel) : this() {
            // Reads must follow the order used in writeToParcel: text first, then backgroundRes.
            text = parcel.readString() ?: ""
            backgroundRes = parcel.readInt()
        }

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            // The listener is not written, so a Button restored from a Parcel has a null listener.
            dest?.writeString(text)
            dest?.writeInt(backgroundRes)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object: Parcelable.Creator<Button> {
                override fun createFromParcel(parcel: Parcel) = Button(parcel)
                override fun newArray(size: Int) = arrayOfNulls<Button>(size)
            }
        }
        class Builder() {
            /**
             * Copies text and backgroundRes only; the copied button's listener must be set again.
             */
            constructor(btn: Button) : this() {
                text = btn.text
                backgroundRes = btn.backgroundRes
            }
            private var text: String = ""
            @DrawableRes
            private var backgroundRes: Int = 0
            private var listener: View.OnClickListener? = null

            fun setText(txt: String): Builder {
                this.text = txt
                return this
            }

            fun setBackgroundRes(@DrawableRes b: Int): Builder {
                this.backgroundRes = b
                return this
            }

            fun setListener(listener: View.OnClickListener): Builder {
                this.listener = listener
                return this
            }

            fun build(): Button {
                val b = Button()
                b.text = text
                b.backgroundRes = backgroundRes
                b.listener = listener
                return b
            }
        }
    }

}
