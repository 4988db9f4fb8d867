/*
 * A three-button DialogFragment whose listener is set only by create(). An instance the fragment
 * manager restores has no listener, so a pick then only closes the dialog.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.mine.binding.ThreeButtonBinding

/**
 * Where a new picture comes from: the camera ("camera") or the album ("album"), or cancel.
 */
class CameraAlbumDialog : DialogFragment() {
    private var listener: ItemClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ThreeButtonBinding.inflate(inflater, container, false)
        binding.btn1.setOnClickListener { pick("camera") }
        binding.btn2.setOnClickListener { pick("album") }
        binding.btn3.setOnClickListener { dismiss() }
        return binding.root
    }

    /**
     * The dialog is dismissed first, then the listener receives the source string, so it runs
     * while the dialog is already closing.
     */
    private fun pick(id: String) {
        dismiss()
        listener?.onClick(id)
    }

    companion object factory {
        fun create(listener: ItemClickListener): CameraAlbumDialog {
            val dialog = CameraAlbumDialog()
            dialog.listener = listener
            return dialog
        }
    }
}
