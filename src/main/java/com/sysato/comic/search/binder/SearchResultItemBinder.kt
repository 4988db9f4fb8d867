/*
 * Fills one search-result row of a RecyclerView and handles taps on it. onCreateViewHolder
 * inflates the row layout. onBindViewHolder writes the cover, text fields, up to three categories
 * and an optional colored tag, then stores the item in itemView.tag and registers the holder as
 * the click listener. On click the holder reads the item back from the view's tag, records an
 * analytics event and navigates through DeepLinkRouter, either to the item's url or to a uri that
 * the hosting BaseActivity builds from id and type.
 */
package com.sysato.comic.search.binder

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.f_2
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.apps.BaseActivity
import com.sysato.comic.search.R
import com.sysato.comic.search.model.BaseSearchItem

import analytics.AnalyticsTracker

import kotlin.text.split

import adapter.BaseItemBinder

import route.RouteIntent

import bundle.BundleUtils

import router.DeepLinkRouter

class SearchResultItemBinder: BaseItemBinder<BaseSearchItem.SearchItem, SearchResultItemBinder.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(
            inflater.inflate(
                R.layout.search_cartoon_list_item_layout,
                parent,
                false
            )
        )
    }

    /**
     * Every field is rewritten on each bind, including empty or hidden values, so a recycled row
     * keeps nothing from the item it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: BaseSearchItem.SearchItem) {
        holder.mCover.setImageURI(item.cover)
        holder.mTitle.text = item.title
        holder.mAuthor.text = item.author
        holder.mIntro.text = item.intro
        holder.mNumber.text = item.number

        // Show at most the first three "/"-separated type names
        var typeStr = ""
        val tags = StringBuilder()
        if (!item.categories.isNullOrEmpty()) {
            val list = item.categories?.split("/")
            list?.let {
                // Example: "Action/Comedy/Romance/Drama" gives "Action Comedy Romance"; a single
                // "Action" gives "Action".
                val count = it.size.coerceAtMost(3)
                for (index in 0 until count) {
                    // Spaces go only between names, so the result has no leading or trailing
                    // space.
                    if (index > 0) {
                        tags.append(" ")
                    }
                    tags.append(it[index])
                }
            }
            // When categories is null or empty, typeStr stays "", which clears the type text left
            // by a previous item.
            typeStr = tags.toString()
        }
        holder.mType.text = typeStr

        // The tag is shown only when both its text and its color are non-empty.
        if (item.tag?.text.isNullOrEmpty() || item.tag?.color.isNullOrEmpty()) {
            holder.getTagView().visibility = View.GONE
        } else {
            holder.getTagView().visibility = View.VISIBLE
            holder.getTagView().text = item.tag?.text
            try {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse;
                // the catch below then hides the tag, even though its text was already set.
                val bgColor = Color.parseColor(item.tag?.color)
                // mutate() keeps the color change from reaching other views that share the same
                // drawable state.
                val tagBg = holder.getTagView().background.mutate() as GradientDrawable
                tagBg.setColor(bgColor)
            } catch (ex: IllegalArgumentException) {
                holder.getTagView().visibility = View.GONE
            }
        }

        // onClick reads the item back from this tag, so the tag must be set again on every bind.
        holder.itemView.tag = item
        holder.itemView.setOnClickListener(holder)
    }

    /**
     * Each view is looked up once, on first access, and then cached for the life of the holder.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val mCover by lazy {
            itemView.findViewById<SimpleDraweeView>(R.id.cartoon_list_item_cover)
        }

        val mTitle by lazy {
            itemView.findViewById<TextView>(R.id.cartoon_list_item_title)
        }

        val mAuthor by lazy {
            itemView.findViewById<TextView>(R.id.cartoon_list_item_author)
        }

        val mIntro by lazy {
            itemView.findViewById<TextView>(R.id.cartoon_list_item_intro)
        }

        val mNumber by lazy {
            itemView.findViewById<TextView>(R.id.cartoon_list_item_str)
        }

        val mType by lazy {
            itemView.findViewById<TextView>(R.id.cartoon_list_item_type)
        }

        val mTag by lazy {
            itemView.findViewById<TextView>(R.id.cartoon_list_item_tag)
        }

        override fun onClick(v: View?) {
            if (v == null) {
                return
            }
            if (v.tag != null) {
                val data = v.tag
                if (data is BaseSearchItem.SearchItem) {
                    // Taps do nothing unless the view's context is a BaseActivity, which is needed
                    // to build the uri below.
                    if (v.context is BaseActivity) {
                        val activity = v.context as BaseActivity
                        // Items with a url open it; others open the cartoon by id and type
                        if (!data.url.isNullOrEmpty() ||
                            data.id == null || data.type == null
                        ) {
                            // When url is null or empty (so id or type is missing), the click does
                            // nothing: no tracking and no navigation.
                            data.url?.takeIf { it.isNotEmpty() }?.let {
                                // adapterPosition is read at click time, so it reflects the row's
                                // current position in the adapter.
                                AnalyticsTracker.track(
                                    "search_result.search_result.item",
                                    BundleUtils.bundleOf(
                                        Pair("url", it),
                                        Pair("position", adapterPosition))
                                )
                                // from_spmid is added to the route only when getSpmid returns a
                                // non-empty value.
                                DeepLinkRouter.navigate(RouteIntent(v.context, it).apply {
                                    AnalyticsTracker.getSpmid(
                                        "search_result.search_result.item"
                                    ).let { spmid ->
                                        if (spmid.isNullOrEmpty()) {
                                            return@let
                                        }
                                        putParam("from_spmid", spmid)
                                    }
                                })
                            }
                        } else {
                            // This branch runs only when url is null or empty and both id and type
                            // are non-null.
                            AnalyticsTracker.track(
                                "search_result.search_result.item",
                                BundleUtils.bundleOf(
                                    Pair("cartoon_id", data.id),
                                    Pair("content_type", f_2.c(data.type)),
                                    Pair("position", adapterPosition))
                            )

                            // The uri comes from the hosting activity's createUriByType, built
                            // from the same id and type that were tracked above.
                            DeepLinkRouter.navigate(RouteIntent(
                                v.context,
                                activity.createUriByType(
                                    data.id,
                                    data.type,
                                    true)
                            ).apply {
                                AnalyticsTracker.getSpmid(
                                    "search_result.search_result.item"
                                ).let { spmid ->
                                    if (spmid.isNullOrEmpty()) {
                                        return@let
                                    }
                                    putParam("from_spmid", spmid)
                                }
                            })
                        }
                    }

                }
            }
        }

        /**
         * Returns the lazily looked-up tag view, so the first call performs the findViewById.
         */
        fun getTagView(): TextView {
            return mTag
        }
    }
}
