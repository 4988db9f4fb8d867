/*
 * Binds MessageItem to a row inflated from R.layout.B. It shows the item's message text and calls
 * the constructor listener on any tap. Span and size params are rebuilt on every bind so that
 * recycled holders get the right layout.
 */
package app.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.sysato.comic.base.ui.R
import com.drakeet.multitype.ItemViewBinder

class MessageItemAdapter(
    private val listener: () -> Unit
) : ItemViewBinder<MessageItem, MessageItemAdapter.MessageViewHolder>() {
    class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * R.id.y is looked up lazily on the first setMessage and then cached for the holder's
         * lifetime.
         */
        private val messageView: TextView by lazy { view.findViewById(R.id.y) }

        fun setMessage(message: String) {
            messageView.setText(message)
        }
    }

    override fun onBindViewHolder(holder: MessageViewHolder, data: MessageItem) {
        // A null or empty message skips setMessage, so the TextView keeps whatever text it already
        // shows, including text from an earlier bind.
        data.message?.takeIf { !it.isNullOrEmpty() }?.let { holder.setMessage(it) }
        holder.itemView.setOnClickListener(this@MessageItemAdapter::onItemClick)
        // fullSpan picks StaggeredGridLayoutManager params that cover all columns; otherwise plain
        // match-parent params apply.
        if (data.fullSpan) {
            val params = StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT
            )
            params.setFullSpan(true)
            holder.itemView.layoutParams = params
        } else {
            holder.itemView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    private fun onItemClick(v: View) {
        listener()
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MessageViewHolder = MessageViewHolder(inflater.inflate(R.layout.B, parent, false))
}
