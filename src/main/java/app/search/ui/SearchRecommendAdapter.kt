/*
 * Fills recommendation rows with the same layout and filling rules as search results: image,
 * texts, at most three tags and an optional colored badge. Clicks are not handled here. Each click
 * is passed as the clicked view to the itemClick callback given to the binder. The holder stores
 * the item as the view's tag during bind, so that callback can recover which item was tapped.
 */
package app.search.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.search.R
import com.sysato.comic.search.model.SearchRecommendItem
import com.drakeet.multitype.ItemViewBinder

/**
 * Receives the tapped row view, whose tag holds the bound SearchRecommendItem. The view can be
 * null by signature.
 */
class SearchRecommendAdapter(
    val itemClick: (View?) -> Unit
) : ItemViewBinder<SearchRecommendItem, SearchRecommendAdapter.SearchRecommendHolder>() {

    override fun onBindViewHolder(holder: SearchRecommendHolder, item: SearchRecommendItem) {
        bind(holder, item)
    }

    fun bind(holder: SearchRecommendHolder, item: SearchRecommendItem) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SearchRecommendHolder {
        // Reuses the search result layout, so the view ids below must match it.
        val view = inflater.inflate(R.layout.search_result_item, parent, false)
        return SearchRecommendHolder(view)
    }

    /**
     * Declared inner so onClick can reach the binder's itemClick.
     */
    inner class SearchRecommendHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        /**
         * Each view is found on first use and kept for later binds of this recycled holder.
         */
        private val imageView by lazy { view.findViewById<SimpleDraweeView>(R.id.image) }
        private val titleView by lazy { view.findViewById<TextView>(R.id.title) }
        private val subTitleView by lazy { view.findViewById<TextView>(R.id.sub_title) }
        private val descriptionView by lazy { view.findViewById<TextView>(R.id.description) }
        private val showStrView by lazy { view.findViewById<TextView>(R.id.show_str) }
        private val tagsView by lazy { view.findViewById<TextView>(R.id.tags) }
        private val subscriptView by lazy { view.findViewById<TextView>(R.id.subscript) }

        fun bind(item: SearchRecommendItem) {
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
                // For "x/y" this gives "x y". For "a/b/c/d" only "a b c" is shown.
                for (i in 0.until(kotlin.math.min(tagList.size, 3))) {
                    if (i > 0) {
                        tagText.append(" ")
                    }
                    tagText.append(tagList[i])
                }
            }

            tagsView.text = tagText.toString()

            // The subscript badge is hidden when its text or color is missing or the color is invalid
            val subscript = item.subscript
            val subscriptText = subscript?.text
            val color = subscript?.color
            // A missing or empty text or color hides the badge. Both branches set visibility
            // because rows are recycled.
            if (subscript == null || subscriptText.isNullOrEmpty() || color.isNullOrEmpty()) {
                subscriptView.visibility = View.GONE
            } else {
                subscriptView.visibility = View.VISIBLE
                subscriptView.text = subscript.text

                try {
                    // A color string parseColor cannot read throws IllegalArgumentException, and
                    // the catch hides the badge.
                    val sColor = Color.parseColor(color)
                    // The background must be a GradientDrawable. mutate keeps the color change
                    // from reaching other rows sharing that drawable.
                    val bg = subscriptView.background.mutate() as GradientDrawable
                    bg.setColor(sColor)
                } catch (e: IllegalArgumentException) {
                    subscriptView.visibility = View.GONE
                }
            }

            // This tag is what itemClick reads to learn which item was tapped.
            itemView.tag = item
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            itemClick(v)
        }
    }
}
