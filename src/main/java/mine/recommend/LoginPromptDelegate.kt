/*
 * Binds the login/VIP prompt row, taking its texts and visible views from the current UserSession
 * rather than from the bound item. Session state is read only during a bind, so the row changes
 * only when the list rebinds it. Taps on the container go to the callback passed to the
 * constructor.
 */
package mine.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.account2.UserSession
import app.comic.util2.DateFormatter
import com.sysato.comic.mine.R
import com.drakeet.multitype.ItemViewBinder

class LoginPromptDelegate(private val itemClickCallback: (isLogin: Boolean) -> Unit) :
    ItemViewBinder<LoginPromptItem, LoginPromptDelegate.LoginPromptHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater, parent: ViewGroup
    ): LoginPromptHolder {
        return LoginPromptHolder(
            inflater.inflate(
                R.layout.Q, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: LoginPromptHolder, item: LoginPromptItem) {
        // This branch needs both a stored access token and isEnVip. If either is false, the row
        // shows the expiry text and hides the action and icon views.
        if (UserSession.hasAccessToken() && UserSession.isEnVip()) {
            holder.titleView.setText(R.string.e0)
            holder.detailView.setText(com.bravovio.comic.base.res.R.string.i1)
            holder.actionView.visibility = View.VISIBLE
            holder.iconView.visibility = View.VISIBLE
        } else {
            holder.titleView.setText(R.string.f0)
            // The expiry timestamp comes from the session and is formatted by DateFormatter into
            // the mine_vip_valid_until string.
            holder.detailView.text = holder.item.context.resources.getString(
                R.string.mine_vip_valid_until,
                DateFormatter.formatTimestamp(UserSession.getInstance().enVipExpireTime)
            )
            holder.actionView.visibility = View.GONE
            holder.iconView.visibility = View.GONE
        }
    }

    /**
     * Declared inner so onClick can reach the delegate's itemClickCallback.
     */
    inner class LoginPromptHolder(val item: View) : RecyclerView.ViewHolder(item),
        View.OnClickListener {
        private val container = item.findViewById<ConstraintLayout>(R.id.y2)
        val titleView = item.findViewById<TextView>(R.id.A2)
        val detailView = item.findViewById<TextView>(R.id.z2)
        val actionView = item.findViewById<TextView>(R.id.x2)
        val iconView = item.findViewById<ImageView>(R.id.e)

        init {
            container.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // The callback receives false on every tap, whatever the session state.
            itemClickCallback.invoke(false)
        }
    }
}
