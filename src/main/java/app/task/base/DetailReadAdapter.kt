/*
 * Binds a ComicLoadTask's ComicDetail into two optional entry rows. A coupon row is shown when
 * isCoupon is true, and a reward-prompt row is shown when rewardPrompt is non-empty. Each visible
 * row stores the ComicDetail as its view tag and routes clicks to the holder's onClick, which
 * reads the tag back. The coupon click opens the ticket page for a logged-in user and otherwise
 * asks the host activity to show a login prompt.
 */
package app.task.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import api.ApiUrls
import app.account2.UserSession
import app.evaluation.ComicRouter
import app.task.ComicLoadTask
import com.sysato.comic.apps.DetailActivity
import com.sysato.comic.detail.R
import com.sysato.comic.models.ComicDetailResult.ComicDetail
import com.drakeet.multitype.ItemViewBinder

class DetailReadAdapter : ItemViewBinder<ComicLoadTask, DetailReadAdapter.DetailReadHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DetailReadHolder {
        return DetailReadHolder(inflater.inflate(R.layout.detail_info_read, parent, false))
    }

    override fun onBindViewHolder(holder: DetailReadHolder, item: ComicLoadTask) {
        val detail = item.model
        holder.bindDetail(detail)
    }

    class DetailReadHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val startLayout: ConstraintLayout =
            itemView.findViewById(R.id.i)
        private val readLayout: ConstraintLayout =
            itemView.findViewById(R.id.j)
        private val hashTags: TextView = itemView.findViewById(R.id.l)
        private val mTagInfo: TextView = itemView.findViewById(R.id.k)

        fun bindDetail(comicDetail: ComicDetail) {
            if (comicDetail.isCoupon) {
                startLayout.apply {
                    visibility = View.VISIBLE
                    tag = comicDetail
                    setOnClickListener(this@DetailReadHolder)
                }
            } else {
                startLayout.visibility = View.GONE
            }
            // Visibility is decided by rewardPrompt, while the two displayed texts come from
            // rewardPromptLeft and rewardPromptRight.
            comicDetail.rewardPrompt.run {
                if (!comicDetail.rewardPrompt.isNullOrEmpty()) {
                    readLayout.visibility = View.VISIBLE
                    hashTags.text = comicDetail.rewardPromptLeft
                    mTagInfo.text = comicDetail.rewardPromptRight
                    readLayout.tag = comicDetail
                    readLayout.setOnClickListener(this@DetailReadHolder)
                } else {
                    readLayout.visibility = View.GONE
                }
            }

        }

        override fun onClick(v: View?) {
            if (v == null) return
            when (v.id) {
                R.id.i -> {
                    val detail: ComicDetail = v.tag as ComicDetail
                    // Without an access token, the host context is cast to DetailActivity, so this
                    // row only works when it is shown inside that activity.
                    if (UserSession.hasAccessToken()) {
                        // The cartoon id is appended as the query, e.g. id 42 gives the ticket URL
                        // followed by "?cartoon_id=42".
                        val url = ApiUrls.getMyTicketUrl() + "?cartoon_id=" + detail.id
                        ComicRouter.openUrl(itemView.context, url)
                    } else {
                        (itemView.context as DetailActivity).showLoginPrompt()
                    }
                }
                R.id.j -> {
                    val detail: ComicDetail = v.tag as ComicDetail
                    // The reward-prompt row opens the comic page for the id stored in its tag by
                    // bindDetail.
                    ComicRouter.openComicPage(itemView.context, detail.id)
                }
                else -> {
                    // Any other view that reaches this listener throws, reporting its id.
                    error("Must handle click event id: ${v.id}")
                }
            }
        }
    }
}
