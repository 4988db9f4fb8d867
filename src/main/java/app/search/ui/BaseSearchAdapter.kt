/*
 * Fills search-result rows in a multitype list and decides where a click on a row leads. The
 * binder inflates the result layout, and its holder writes the item's image, texts, a short tag
 * line and an optional colored badge, then stores the item as the row's tag. On click, the holder
 * reads that tag back. It acts only when the row sits inside a BaseDialogActivity. It then reports
 * the click and opens either the item's action url or a url the activity builds from the item's id
 * and type.
 */
package app.search.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import app.comic.util2.SpmReporter
import app.navigate.ContentTypeNames
import app.search.SearchRouter
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.apps.BaseDialogActivity
import com.sysato.comic.search.R
import com.sysato.comic.search.model.BaseSearchItem
import kotlin.math.min
import com.drakeet.multitype.ItemViewBinder

class BaseSearchAdapter : ItemViewBinder<BaseSearchItem.SearchItem, BaseSearchAdapter.BaseSearchHolder>() {

    override fun onBindViewHolder(holder: BaseSearchHolder, item: BaseSearchItem.SearchItem) {
        bind(holder, item)
    }

    /**
     * Just forwards to the holder, which does all the filling and click wiring.
     */
    fun bind(holder: BaseSearchHolder, item: BaseSearchItem.SearchItem) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BaseSearchHolder {
        // Passing parent with attachToRoot false gives the row the right layout params but leaves
        // adding it to RecyclerView.
        val view = inflater.inflate(R.layout.search_result_item, parent, false)
        return BaseSearchHolder(view)
    }

    class BaseSearchHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        /**
         * Each lookup runs once, on the first bind, and the result is reused every time this
         * recycled holder is bound again.
         */
        private val imageView by lazy { view.findViewById<SimpleDraweeView>(R.id.image) }
        private val titleView by lazy { view.findViewById<TextView>(R.id.title) }
        private val subTitleView by lazy { view.findViewById<TextView>(R.id.sub_title) }
        private val descriptionView by lazy { view.findViewById<TextView>(R.id.description) }
        private val showStrView by lazy { view.findViewById<TextView>(R.id.show_str) }
        private val tagsView by lazy { view.findViewById<TextView>(R.id.tags) }
        private val subscriptView by lazy { view.findViewById<TextView>(R.id.subscript) }

        fun bind(item: BaseSearchItem.SearchItem) {
            imageView.setImageURI(item.image_url)
            titleView.text = item.title
            subTitleView.text = item.sub_title
            descriptionView.text = item.description
            showStrView.text = item.show_str

            // Shows at most the first three "/"-separated tags, joined by spaces
            val tagText = StringBuilder()
            val tagString: String? = item.tags
            if (!tagString.isNullOrEmpty()) {
                val tagList = tagString.split("/")
                // For "a/b/c/d" the loop runs i = 0..2 and yields "a b c". Empty parts are kept,
                // so "a//b" yields "a  b" with two spaces.
                for (i in 0.until(min(tagList.size, 3))) {
                    if (i > 0) {
                        tagText.append(" ")
                    }
                    tagText.append(tagList[i])
                }
            }

            // Null or empty tags set an empty text, so a recycled row never keeps the previous
            // item's tags.
            tagsView.text = tagText.toString()

            // The subscript badge is hidden when its text or color is missing or the color is invalid
            val subscript = item.subscript
            val subscriptText = subscript?.text
            val color = subscript?.color
            // Visibility is set on every path, because a recycled row may have been hidden or
            // shown by its last item.
            if (subscript == null || subscriptText.isNullOrEmpty() || color.isNullOrEmpty()) {
                subscriptView.visibility = View.GONE
            } else {
                subscriptView.visibility = View.VISIBLE
                subscriptView.text = subscript.text

                try {
                    // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                    // IllegalArgumentException on anything it cannot read, which the catch turns
                    // into a hidden badge.
                    val sColor = Color.parseColor(color)
                    // The badge background must be a GradientDrawable. mutate gives this view its
                    // own drawable state, so recoloring it does not change other rows that share
                    // the same resource.
                    val bg = subscriptView.background.mutate() as GradientDrawable
                    bg.setColor(sColor)
                } catch (e: IllegalArgumentException) {
                    subscriptView.visibility = View.GONE
                }
            }

            // The tag is how onClick finds the item currently shown. The holder itself is the
            // single listener.
            itemView.tag = item
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            if (v == null) {
                return
            }
            val tag = v.tag
            // A row whose tag is not a search item is ignored.
            if (tag == null || tag !is BaseSearchItem.SearchItem) {
                return
            }
            val context = v.context
            // buildUrlByType comes from BaseDialogActivity, so clicks in any other context do
            // nothing.
            if (context !is BaseDialogActivity) {
                return
            }

            val item = tag
            // Items with an explicit action url (or without id/type) open that url directly
            if ((!item.action_url.isNullOrEmpty() || item.id == null || item.type == null)) {
                // let skips a null or empty url. With such a url and a missing id or type, the
                // click neither reports nor navigates.
                item.action_url?.takeIf { it.isNotEmpty() }?.let {
                    // adapterPosition is read at click time. It can be RecyclerView.NO_POSITION
                    // (-1) while the row is being removed.
                    SpmReporter.reportClick(
                        "search_result.search_result.item",
                        bundleOf(
                            "url" to it,
                            "position" to adapterPosition
                        )
                    )
                    SearchRouter.openUri(
                        v.context,
                        it,
                        SpmReporter.buildMainSpm("search_result.search_result.item")
                    )
                }
            } else {
                // This branch is reached only with an empty or null action_url and both id and
                // type present.
                val contentId = item.id
                val contentType = item.type
                SpmReporter.reportClick(
                    "search_result.search_result.item",
                    bundleOf(
                        "cartoon_id" to contentId,
                        "content_type" to ContentTypeNames.toName(contentType),
                        "position" to adapterPosition
                    )
                )
                // The target url is built by the hosting activity from id and type, and the click
                // is reported before navigation.
                SearchRouter.openUri(
                    v.context,
                    context.buildUrlByType(contentId, contentType, true),
                    SpmReporter.buildMainSpm("search_result.search_result.item")
                )
            }
        }
    }
}
