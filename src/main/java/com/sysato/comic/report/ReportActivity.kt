/*
 * This screen lets the user report an item by choosing a category from a radio group and typing a
 * description, then sends both through ReportViewModel. The item's id and type come from the
 * launch extras or saved state. Tapping titleText checks the input and then calls sendEvaluation.
 * The view model's loading, error and result LiveData drive a blocking dialog, toasts and closing
 * the screen. Closing asks for confirmation while any non-blank text is typed.
 */
package com.sysato.comic.report

import app.activity.BaseToolbarActivity
import android.app.AlertDialog
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.args.ActivityExtras
import com.blankj.utilcode.util.ToastUtils
import com.sysato.comic.community.R
import app.databinding.RadioChoiceBinding
import app.dialog4.CancelableDialogFragment
import extras.PageSource
import app.report.ReportViewModel
import app.comic.util2.SpmReporter

class ReportActivity : BaseToolbarActivity(), PageSource {
    private lateinit var viewModel: ReportViewModel
    private lateinit var binding: RadioChoiceBinding
    private var reportType = 0
    private var reportId = 0
    private var reportCategory = 0

    private lateinit var edit: EditText

    override fun createDialogFragment(name: String?): Fragment? {
        // Only the loading dialog is built here, and it is non-cancelable so the user cannot
        // dismiss it while the request runs; any other name goes to the base class.
        if (name == SHOW_REPORT_LOADING) {
            val fragment = CancelableDialogFragment()
            fragment.setCancelable(false)
            return fragment
        }
        return super.createDialogFragment(name)
    }

    override fun getSpmId() = SpmReporter.buildMainSpm("community_report.0.0")

    // Ask before leaving when the user has already typed report text
    override fun closeWithAnimation() {
        // The text is trimmed, so input that is only whitespace closes the screen without asking.
        if (hasReportText()) {
            AlertDialog.Builder(this)
                .setTitle(com.bravovio.comic.base.res.R.string.discard_edit_title)
                .setMessage(com.bravovio.comic.base.res.R.string.discard_edit_message)
                .setNegativeButton(com.sysato.comic.base.ui.R.string.cancel) { di, _ -> di.dismiss() }
                .setPositiveButton(com.sysato.comic.base.ui.R.string.confirm) { di, _ ->
                    di.dismiss()
                    // This calls the base close directly, so the confirmation is not shown a
                    // second time.
                    super.closeWithAnimation()
                }.show()
            return
        }
        super.closeWithAnimation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleRes(R.string.report_title)
        // -1 is passed as the default when neither the extras nor the saved state hold the key.
        reportType = ActivityExtras.getIntExtra(this, savedInstanceState, "report_type", -1)
        reportId = ActivityExtras.getIntExtra(this, savedInstanceState, "report_id", -1)
        binding = RadioChoiceBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        edit = binding.inputEdit

        viewModel = ViewModelProvider(this).get(ReportViewModel::class.java)
        // The dialog is looked up by name, and createDialogFragment makes it non-cancelable.
        viewModel.loading.observe(this) {
            if (it) {
                showDialog(SHOW_REPORT_LOADING)
            } else {
                dismissDialog(SHOW_REPORT_LOADING)
            }
        }
        viewModel.error.observe(this) {
            if (it) {
                ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.request_failed))
            }
        }
        // Only a successful result shows the toast and finishes the screen; any other result
        // leaves it open with no message from this observer.
        viewModel.result.observe(this) {
            if (it.isSuccess) {
                ToastUtils.showShort(getString(R.string.report_success))
                finish()
            }
        }
        binding.titleText.setOnClickListener {
            val text = edit.text.toString().trim()
            // Length is counted after trimming, so "  abc  " counts as 3 characters and is
            // rejected.
            if (text.length < 10) {
                ToastUtils.showShort(getString(R.string.report_content_too_short))
                return@setOnClickListener
            }

            val optionId = binding.optionGroup.checkedRadioButtonId
            // checkedRadioButtonId returns -1 when no button is checked, which falls to 0 and is
            // rejected below.
            when (optionId) {
                R.id.choice_option1_button -> reportCategory = 1
                R.id.choice_option2_button -> reportCategory = 2
                R.id.choice_option4_button -> reportCategory = 4
                R.id.choice_option3_button -> reportCategory = 3
                else -> reportCategory = 0
            }
            if (reportCategory == 0) {
                ToastUtils.showShort(getString(R.string.report_category_required))
                return@setOnClickListener
            }
            // reportCategory is recomputed on every tap, so only the current selection is sent.
            viewModel.sendEvaluation(reportId, reportType, reportCategory, text)
        }
    }

    private fun hasReportText(): Boolean {
        val text = edit.text.toString().trim()
        return text.isNotEmpty()
    }

    companion object {
        private const val SHOW_REPORT_LOADING = "show_report_loading"
    }
}
