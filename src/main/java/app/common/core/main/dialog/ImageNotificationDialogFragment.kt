/*
 * Shows a picture popup built from parcelled arguments. newInstance stores the UI data, and
 * onViewCreated reads it back to fill the image and wire the two buttons. Each button reports an
 * analytics event with its own tracking data before dismissing.
 */
package app.common.core.main.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import base.common.route.Navigator
import com.facebook.drawee.view.SimpleDraweeView
import media.ake.showfun.analytics.Analytics
import media.ake.showfun.main.R
import media.ake.showfun.main.main.model.BaseHomeDialogUi

/**
 * The home picture popup: tapping the picture opens its link, the close button dismisses it.
 */
class ImageNotificationDialogFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_fragment_image_notification, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without the data the popup stays blank, and neither button gets a listener.
        val ui = requireArguments().getParcelable<BaseHomeDialogUi.HomeDialogUiImage>(KEY_DATA) ?: return
        val image = view.findViewById<SimpleDraweeView>(R.id.sdv_image)
        image.setImageURI(ui.image)
        image.setOnClickListener {
            // A null or empty link skips the navigation, but the tap still reports the event and
            // dismisses.
            if (!ui.actionUrl.isNullOrEmpty()) {
                Navigator.open(requireContext(), ui.actionUrl)
            }
            Analytics.report("home_image_dialog.image.0", Bundle().apply { putString("track_data", ui.trackData) })
            dismiss()
        }
        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            Analytics.report("home_image_dialog.close.0", Bundle().apply { putString("track_data", ui.cancelTrackData) })
            dismiss()
        }
    }

    companion object {
        private const val KEY_DATA = "data"

        /**
         * Use this instead of the constructor: the data goes into the arguments, which the system
         * restores when it recreates the fragment.
         */
        fun newInstance(data: BaseHomeDialogUi.HomeDialogUiImage) = ImageNotificationDialogFragment().apply {
            arguments = Bundle().apply { putParcelable(KEY_DATA, data) }
        }
    }
}
