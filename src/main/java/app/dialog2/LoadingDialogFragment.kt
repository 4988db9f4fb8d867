/*
 * Shows a loading dialog from a layout resource. createInstance puts the cancelable flag into the
 * arguments Bundle so that it survives recreation. onCreate applies the style, and
 * onActivityCreated reads the flag back.
 */
package app.dialog2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import media.ake.base.player.R

class LoadingDialogFragment : DialogFragment() {
    companion object {
        fun createInstance(isCancelable: Boolean = false): LoadingDialogFragment {
            return LoadingDialogFragment().apply {
                arguments = Bundle(1).apply {
                    putBoolean("cancelable", isCancelable)
                }
            }
        }
    }

    /**
     * If the fragment was created without createInstance, there are no arguments, and the dialog
     * falls back to non-cancelable.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        @Suppress("DEPRECATION")
        isCancelable = arguments?.getBoolean("cancelable") ?: false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DialogFragment needs setStyle before its dialog is built, so the call belongs in
        // onCreate.
        setStyle(
                STYLE_NORMAL,
                R.style.b
        )
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.a, container, false)
    }
}
