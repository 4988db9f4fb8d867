/*
 * Shows the bundled community agreement HTML from assets in a web view, under a toolbar titled
 * from a string resource. Tapping the frame layout records the agreement through
 * CommunityInputHelper and closes the page only when the checkbox is ticked. Otherwise a short
 * toast asks the user to tick it.
 */
package com.sysato.comic.community

import android.os.Bundle
import android.view.View
import app.activity.BaseToolbarActivity
import app.comic.util2.SpmReporter
import app.databinding.PostDetailBinding
import com.blankj.utilcode.util.ToastUtils
import extras.PageSource

class CommunityAgreementActivity : BaseToolbarActivity(), PageSource {

    private lateinit var binding: PostDetailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleRes(R.string.community_agreement_title)
        binding = PostDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.webView.loadUrl("file:///android_asset/manga_community_agreement.html")
        binding.frameLayout.setOnClickListener(this::onAgreeClick)
    }

    // Closes the page only once the agreement checkbox has been ticked
    private fun onAgreeClick(v: View) {
        if (this.binding.checkBox.isChecked) {
            CommunityInputHelper.saveAgreement()
            this.finish()
        } else {
            ToastUtils.showShort(getString(R.string.community_agreement_check_hint))
        }
    }

    /**
     * Reports this page under the community_agreement segment of the main spm id.
     */
    override fun getSpmId(): String = SpmReporter.buildMainSpm("community_agreement.0.0")
}
