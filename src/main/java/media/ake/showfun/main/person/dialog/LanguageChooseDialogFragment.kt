/*
 * Shows a bottom sheet of six languages and highlights the one LanguageManager reports, asked with
 * TRADITIONAL_CHINESE as the argument. Tapping a row always dismisses the sheet. Only when the
 * choice differs from the highlighted language does it store the new language and call the
 * callback passed to newInstance. The callback lives only in a field, so an instance not made
 * through newInstance has none and skips the call.
 */
package media.ake.showfun.main.person.dialog

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import common.lib.core.dialog.CustomBottomSheetDialog
import common.lib.core.language.LanguageManager
import common.lib.core.util.DisplayUtil

import media.ake.showfun.i18n.LANGUAGE
import media.ake.showfun.main.R

class LanguageChooseDialogFragment : DialogFragment() {

    companion object {
        /**
         * Array order is row order: onBindViewHolder indexes it by adapter position and
         * getItemCount returns its size, so six rows.
         */
        private val LANGUAGES = arrayOf(
                LANGUAGE.SIMPLIFIED_CHINESE,
                LANGUAGE.TRADITIONAL_CHINESE,
                LANGUAGE.ENGLISH,
                LANGUAGE.VIETNAM,
                LANGUAGE.THAILAND,
                LANGUAGE.INDONESIAN
        )

        fun newInstance(
                click: (LANGUAGE) -> Unit
        ): LanguageChooseDialogFragment {
            return LanguageChooseDialogFragment().also {
                it.onLanguageClick = click
            }
        }
    }

    private var onLanguageClick: ((LANGUAGE) -> Unit)? = null

    /**
     * Resolved once, on first bind. Every row's highlight and the click comparison use this value
     * for the dialog's lifetime.
     */
    private val defaultLanguage by lazy {
        LanguageManager.getLanguage(LANGUAGE.TRADITIONAL_CHINESE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
                R.layout.dialog_fragment_language_choose,
                container, false
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The bottom sheet gets the fragment's theme and 240 dp converted to pixels.
        return CustomBottomSheetDialog(requireContext(), theme, DisplayUtil.dpToPx(240))
    }

    /**
     * Runs after onCreateView, so requireView finds the inflated list before the layout manager
     * and adapter are attached.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.language_list).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }

        requireView().findViewById<RecyclerView>(R.id.language_list).apply {
            adapter = LanguageAdapter()
        }
    }

    inner class LanguageAdapter : RecyclerView.Adapter<LanguageViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
            return LanguageViewHolder(
                    LayoutInflater.from(context).inflate(
                            R.layout.dialog_fragment_language_choose_item_layout,
                            parent, false
                    )
            )
        }

        override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {

            val language = LANGUAGES[position]

            holder.titleView.text = language.title
            holder.setSelectedStyle(language == defaultLanguage)

            // Dismissal comes first, so tapping the highlighted language just closes the sheet
            // with no change.
            holder.titleView.setOnClickListener {
                dismiss()

                if (language != defaultLanguage) {
                    LanguageManager.setLanguage(language)
                    onLanguageClick?.invoke(language)
                }
            }
        }

        override fun getItemCount(): Int {
            return LANGUAGES.size
        }
    }

    inner class LanguageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The item layout's root must be a TextView, or this cast throws when a row is created.
         */
        val titleView: TextView = view as TextView

        /**
         * The selected row gets the title color in bold; all other rows get the body color in the
         * default typeface.
         */
        fun setSelectedStyle(selected: Boolean) {
            if (selected) {
                titleView.setTextColor(resources.getColor(R.color.base_ui_title_color_light))
                titleView.setTypeface(Typeface.DEFAULT_BOLD)
            } else {
                titleView.setTextColor(resources.getColor(R.color.base_ui_body_color_light))
                titleView.setTypeface(Typeface.DEFAULT)
            }
        }
    }
}
