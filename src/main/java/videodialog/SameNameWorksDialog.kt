/*
 * newInstance flattens the works into two parallel string lists in the arguments, names and action
 * URLs, matched by index. onCreateView reads them back and builds one padded text row per name in
 * a vertical LinearLayout. Each row routes to the URL at its own index and then closes the sheet.
 * Keeping the lists in the arguments lets a recreated fragment rebuild the same rows.
 */
package videodialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.router.RouterFacade
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sysato.comic.models.SameNameWork

/**
 * The works that share a video's name (its comic, novel or audio book); a tap opens one.
 */
class SameNameWorksDialog : BottomSheetDialogFragment() {
    companion object {
        fun newInstance(works: List<SameNameWork>): SameNameWorksDialog {
            val dialog = SameNameWorksDialog()
            dialog.arguments = Bundle().apply {
                putStringArrayList("names", ArrayList(works.map { it.name }))
                // A work without action_url stores an empty string, so both lists keep the same
                // length and urls[i] stays matched to names[i].
                putStringArrayList("action_urls", ArrayList(works.map { it.action_url ?: "" }))
            }
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context)
        list.orientation = LinearLayout.VERTICAL
        val names = arguments?.getStringArrayList("names") ?: arrayListOf()
        val urls = arguments?.getStringArrayList("action_urls") ?: arrayListOf()
        // 16dp in pixels: at density 2.0 this gives 32.
        val padding = (16 * resources.displayMetrics.density).toInt()
        names.forEachIndexed { i, name ->
            val row = TextView(inflater.context)
            row.text = name
            row.setTextColor(Color.DKGRAY)
            row.setPadding(padding, padding, padding, padding)
            row.setOnClickListener {
                RouterFacade.route(requireContext(), urls[i])
                dismissAllowingStateLoss()
            }
            list.addView(row)
        }
        return list
    }
}
