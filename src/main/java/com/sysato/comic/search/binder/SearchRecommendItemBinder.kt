/*
 * Binds one recommended comic row. j inflates the list item layout, and h copies the
 * SearchRecommendItem's cover, text fields, shortened type list and optional coloured tag into
 * views that the holder looks up lazily. The whole row is the click target: the item is stored as
 * the row's tag, and onClick passes the clicked view to itemClick, so the receiver reads the item
 * back from that tag.
 */
package com.sysato.comic.search.binder

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.search.R
import recommendmodel.SearchRecommendItem
import u3.b_2

class SearchRecommendItemBinder(val itemClick: (View?) -> Unit) : b_2() {

    override fun h(viewHolder: RecyclerView.ViewHolder, item: Any) {
        (viewHolder as ViewHolder).apply {
            (item as SearchRecommendItem).run {
                mCover.setImageURI(cover)
                mTitle.text = title
                mAuthor.text = author
                mIntro.text = intro
                mNumber.text = number
                val sb = StringBuilder()
                // Show at most the first three "/"-separated types, joined by spaces
                type?.let {
                    if (it.isNotEmpty()) {
                        val split = it.split("/")
                        // Example: the type "a/b/c/d" splits into four parts, the loop stops after
                        // three, and the text becomes "a b c". A null or empty type gives empty
                        // text, which also clears any value left from a recycled row.
                        for (i in 0 until split.size.coerceAtMost(3)) {
                            if (i > 0) {
                                sb.append(" ")
                            }
                            sb.append(split[i])
                        }
                    }
                }

                mType.text = sb.toString()

                if (tag != null) {
                    // The tag is shown only when both name and color are non-empty. Every other
                    // path sets GONE explicitly, so a recycled row never keeps an old tag.
                    if (tag.name.isNullOrEmpty() || tag.color.isNullOrEmpty()) {
                        mTag.visibility = View.GONE
                    } else {
                        mTag.visibility = View.VISIBLE
                        mTag.text = tag.name
                        try {
                            // Color.parseColor throws IllegalArgumentException for a string it
                            // cannot parse, and the catch below hides the tag in that case.
                            // mutate() gives this view its own drawable, so the recolouring does
                            // not change other views that share the same background state.
                            val colorInt = Color.parseColor(tag.color)
                            (mTag.background.mutate() as GradientDrawable).setColor(colorInt)
                        } catch (e: IllegalArgumentException) {
                            mTag.visibility = View.GONE
                        }
                    }
                } else {
                    mTag.visibility = View.GONE
                }
            }

            itemView.setTag(item)
            itemView.setOnClickListener(this)
        }
    }

    override fun j(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.search_cartoon_list_item_layout, parent, false))
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val mCover by lazy {
            view.findViewById<SimpleDraweeView>(R.id.cartoon_list_item_cover)
        }
        val mTitle by lazy {
            view.findViewById<TextView>(R.id.cartoon_list_item_title)
        }
        val mAuthor by lazy {
            view.findViewById<TextView>(R.id.cartoon_list_item_author)
        }
        val mIntro by lazy {
            view.findViewById<TextView>(R.id.cartoon_list_item_intro)
        }
        val mNumber by lazy {
            view.findViewById<TextView>(R.id.cartoon_list_item_str)
        }
        val mType by lazy {
            view.findViewById<TextView>(R.id.cartoon_list_item_type)
        }
        val mTag by lazy {
            view.findViewById<TextView>(R.id.cartoon_list_item_tag)
        }

        override fun onClick(v: View?) {
            itemClick.invoke(v)
        }
    }
}
