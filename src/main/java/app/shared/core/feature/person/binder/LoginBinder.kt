/*
 * Inflates the login row and wires its click to the constructor's callback; the row shows no item
 * data.
 */
package app.shared.core.feature.person.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.shared.core.feature.person.item.LoginItem
import com.drakeet.multitype.ItemViewBinder
import media.ake.showfun.main.R

/**
 * The "log in" row of the user center.
 */
class LoginBinder(private val click: (LoginItem) -> Unit) : ItemViewBinder<LoginItem, LoginBinder.Holder>() {
    /**
     * Holds no view references, since the row binds nothing but its click.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        Holder(inflater.inflate(R.layout.item_person_login, parent, false))

    override fun onBindViewHolder(holder: Holder, item: LoginItem) {
        /**
         * Reset on each bind so a recycled row reports its current item.
         */
        holder.itemView.setOnClickListener { click(item) }
    }
}
