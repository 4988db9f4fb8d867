/*
 * Binds the profile header, a HistoryCardView built in code, from UserSession. Taps on its parts
 * become PersonHeadAction values for the constructor's callback. The bound PersonHeadItem is never
 * read; what shows depends only on whether a session token exists. A single listener, the holder
 * itself, serves the card and three child views and tells them apart by view id.
 */
package mine.recommend

import com.sysato.comic.person.binder.PersonHeadClickType as PersonHeadAction

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.account2.UserSession
import mine.history.HistoryCardView
import com.drakeet.multitype.ItemViewBinder

class PersonHeadDelegate(private val callback: (dialogType: PersonHeadAction) -> Unit) :
    ItemViewBinder<PersonHeadItem, PersonHeadDelegate.PersonHeadHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): PersonHeadHolder {
        return PersonHeadHolder(HistoryCardView(inflater.context))
    }

    override fun onBindViewHolder(holder: PersonHeadHolder, item: PersonHeadItem) {
        // With a token, the session's profile fields fill the card. Without one, showFallback is
        // called instead.
        if (UserSession.hasAccessToken()) {
            UserSession.getInstance().also {
                holder.headView.bindData(
                    it.nickname,
                    it.imageUrl,
                    it.balance,
                    it.readCouponCount,
                    it.level,
                    it.userId,
                    it.isVipEnabled,
                    it.isAudioVipEnabled,
                    it.coverFrameUrl
                )
            }
        } else {
            holder.headView.showFallback()
        }
    }

    /**
     * Declared inner so onClick can reach the delegate's callback.
     */
    inner class PersonHeadHolder(personHeadView: HistoryCardView) :
        RecyclerView.ViewHolder(personHeadView), View.OnClickListener {
        val headView = personHeadView

        init {
            personHeadView.setOnClickListener(this)
            headView.coverImage.setOnClickListener(this)
            headView.arrowView.setOnClickListener(this)
            headView.moreView.setOnClickListener(this)
        }

        /**
         * Ids are compared in order, so if two of these views share an id, the earlier branch
         * wins. A null view or an unmatched id invokes nothing. For example, tapping moreView
         * sends TYPE_READ_COUPON.
         */
        override fun onClick(v: View?) {
            val id = v?.id
            if (id == headView.id) {
                callback.invoke(PersonHeadAction.TYPE_LOGIN)
            } else if (id == headView.coverImage.id) {
                callback.invoke(PersonHeadAction.TYPE_HEAD_IMAGE)
            } else if (id == headView.arrowView.id) {
                callback.invoke(PersonHeadAction.TYPE_RICE)
            } else if (id == headView.moreView.id) {
                callback.invoke(PersonHeadAction.TYPE_READ_COUPON)
            }
        }
    }
}
