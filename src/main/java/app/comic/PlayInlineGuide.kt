/*
 * Shows a one-time guide dialog before inline play, then runs the caller's play action. The
 * object-level guideShown and playInline are shared with GuideDialog: showGuide sets them, and the
 * dialog clears them on cancel or when its last step is tapped. GuideSettings.state drives the
 * steps: 1 shows topBar, 2 shows bottomBar, and 0 means the guide is done, so showGuide plays at
 * once.
 */
package app.comic

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.base.BaseDialogFragment
import app.settings.GuideSettings
import video.databinding.VideoControlsBinding

object PlayInlineGuide {
    /**
     * Keeps a second call from stacking another dialog while one is open.
     */
    private var guideShown = false
    private var playInline: (() -> Unit)? = null

    fun showGuide(activity: FragmentActivity?, playInline: () -> Unit) {
        if (guideShown || activity == null) return
        this.playInline = playInline
        guideShown = true
        // Example: state 1 opens the dialog; a topBar tap moves it to 2, a bottomBar tap stores 0
        // and plays, and later calls with state 0 go straight to playInline.
        if (GuideSettings.state != 0) {
            GuideDialog().show(activity.supportFragmentManager, "TAG_GUIDE_TIP")
        } else {
            guideShown = false
            GuideSettings.state = 0
            playInline()
        }
    }

    class GuideDialog : BaseDialogFragment() {
        private var _binding: VideoControlsBinding? = null
        private val binding: VideoControlsBinding
            get() = _binding!!

        private fun onPrimaryClick(v: View) {
            GuideSettings.state = 0
            dismissGuide()
        }

        private fun onSecondaryClick(v: View) {
            GuideSettings.state = 2
            updateOptionViews()
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            _binding = VideoControlsBinding.inflate(
                /* inflater = */ inflater,
                /* parent = */ container,
                /* attachToParent = */ false
            )
            return binding.root
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            updateOptionViews()
            binding.topBar.isClickable = true
            binding.topBar.setOnClickListener { onSecondaryClick(it) }
            binding.bottomBar.isClickable = true
            binding.bottomBar.setOnClickListener { onPrimaryClick(it) }
        }

        /**
         * Any other state leaves both bars as the layout inflates them.
         */
        private fun updateOptionViews() {
            when (GuideSettings.state) {
                1 -> {
                    binding.topBar.visibility = View.VISIBLE
                    binding.bottomBar.visibility = View.GONE
                }

                2 -> {
                    binding.topBar.visibility = View.GONE
                    binding.bottomBar.visibility = View.VISIBLE
                }
            }
        }

        override fun onCancel(dialog: DialogInterface) {
            super.onCancel(dialog)
            guideShown = false
            // Cancelling drops the action without running it, so nothing plays.
            playInline = null
        }

        private fun dismissGuide() {
            // guideShown is cleared before the action runs, so a showGuide call made from inside
            // the action is not ignored.
            dismissAllowingStateLoss()
            guideShown = false
            playInline?.invoke()
            playInline = null
        }
    }
}
