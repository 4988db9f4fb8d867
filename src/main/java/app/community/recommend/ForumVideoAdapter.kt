/*
 * Binds forum video cards in a multitype RecyclerView list: each row shows a cover with an episode
 * name, a rounded series image with its name, a like count and an optional report overlay. A full
 * bind goes through bindItem to VideoViewHolder.bind, while payload updates refresh only the
 * report overlay or the GIF playback state. GIF covers load with autoplay off and play only while
 * the card's isPlayGif flag is set. Clicks go to the four listeners passed in, with the card
 * stored as the tag of the view that fires them.
 */
package app.community.recommend

import android.graphics.drawable.Animatable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.comic.util2.DraweeStyleUtils
import app.comic.util2.NumberFormatter
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.community.R
import com.sysato.comic.community.recommend.model.BaseForumCard.ForumVideoItemCard
import com.drakeet.multitype.ItemViewBinder

/**
 * The same four listener instances serve every row and receive only the clicked view, so the tag
 * is how they tell cards apart.
 */
class ForumVideoAdapter(
    val itemClickListener: View.OnClickListener,
    val itemLongClickListener: View.OnLongClickListener,
    val reportCloseClickListener: View.OnClickListener,
    val reportClickListener: View.OnClickListener,
) :
    ItemViewBinder<ForumVideoItemCard, ForumVideoAdapter.VideoViewHolder>() {

    override fun onBindViewHolder(holder: VideoViewHolder, item: ForumVideoItemCard) {
        bindItem(holder, item)
    }

    override fun onBindViewHolder(
        holder: VideoViewHolder,
        item: ForumVideoItemCard,
        payloads: List<Any>,
    ) {
        bindItemWithPayloads(holder, item, payloads)
    }

    fun bindItem(holder: VideoViewHolder, item: ForumVideoItemCard) {
        holder.bind(item)
    }

    fun bindItemWithPayloads(
        holder: VideoViewHolder,
        item: ForumVideoItemCard,
        payloads: List<Any>,
    ) {
        // An empty list means a full rebind, which the multitype base class routes to the
        // two-argument onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, item, payloads)
            return
        }
        // 1: report status changed, 2: gif playing state changed
        when (payloads[0]) {
            // Only the first payload is read, so later entries in a merged list are not acted on,
            // and any value other than 1 or 2 throws.
            1 -> {
                holder.bindReportStatus(item)
            }
            2 -> {
                holder.setGifPlaying(item)
            }
            else -> throw IllegalArgumentException("Un handle payload ${payloads[0]}")
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): VideoViewHolder {
        val view = inflater.inflate(R.layout.item_forum_video, parent, false)
        return VideoViewHolder(view)
    }

    companion object {}

    /**
     * Declared inner so it can reach the adapter's listeners; views are looked up once and reused
     * across recycled binds.
     */
    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // content
        private val coverView: SimpleDraweeView = itemView.findViewById(R.id.cover_view)
        private val episodeNameView: TextView = itemView.findViewById(R.id.episode_name)

        private val coverImageView: SimpleDraweeView = itemView.findViewById(R.id.cover_image)
        private val cartoonNameView: TextView = itemView.findViewById(R.id.cartoon_name)

        // stats
        private val likeCountView: TextView = itemView.findViewById(R.id.like_count)

        // report
        private val reportLayout: ConstraintLayout = itemView.findViewById(R.id.report_layout)
        private val reportCloseButton: ImageView = itemView.findViewById(R.id.report_close)

        /**
         * Applied once at creation because the style stays on the view through later rebinds.
         */
        init {
            DraweeStyleUtils.applyRoundedImageStyle(coverImageView)
        }

        /**
         * Every view is set on each call because a recycled holder still shows the previous card.
         */
        fun bind(item: ForumVideoItemCard) {
            (coverView.layoutParams as ConstraintLayout.LayoutParams).apply {
                // The "H," prefix makes ConstraintLayout derive height from width: at 300px wide a
                // small card (4:3) gets 225px, any other (3:4) gets 400px. Reassigning the params
                // triggers relayout.
                dimensionRatio = if (item.isSmallCard) "H,4:3" else "H,3:4"
            }.also { coverView.layoutParams = it }

            loadCoverImage(item)
            episodeNameView.text = item.episodeName

            coverImageView.setImageURI(item.coverImageUrl)
            cartoonNameView.text = item.cartoonName

            likeCountView.text = NumberFormatter.formatCount(itemView.context, item.likeN)

            bindReportStatus(item)

            itemView.apply {
                tag = item
                setOnClickListener(itemClickListener)
                setOnLongClickListener(itemLongClickListener)
            }
        }

        /**
         * Reads card.isPlayGif when the decoded image arrives, so a flag changed while loading is
         * still honored.
         */
        private inner class GifFinalImageListener(private val card: ForumVideoItemCard) :
            BaseControllerListener<Any>() {
            override fun onFinalImageSet(id: String?, imageInfo: Any?, animatable: Animatable?) {
                super.onFinalImageSet(id, imageInfo, animatable)
                if (card.isPlayGif) {
                    animatable?.start()
                }
            }
        }

        private fun loadCoverImage(card: ForumVideoItemCard) {
            if (card.imageUrl.isNullOrEmpty()) {
                // With no URL, a placeholder matching the card size is loaded through the same
                // drawee via a res URI holding the resource id.
                val drawableId = if (card.isSmallCard) R.drawable.forum_video_placeholder_small else R.drawable.forum_video_placeholder
                coverView.setImageURI("res://drawable/$drawableId")
                return
            }

            // GIF detection is a substring test, so ".gif" anywhere in the URL, query included,
            // takes this path; autoplay stays off so playback follows isPlayGif.
            if (!TextUtils.isEmpty(card.imageUrl) && card.imageUrl.contains(".gif")) {
                val controller = Fresco.newDraweeControllerBuilder()
                    .setUri(card.imageUrl)
                    .setAutoPlayAnimations(false)
                    .setControllerListener(GifFinalImageListener(card))
                    .build()
                coverView.controller = controller
            } else {
                coverView.setImageURI(card.imageUrl)
            }
        }

        /**
         * With no animatable, as for a still cover, both calls do nothing.
         */
        fun setGifPlaying(card: ForumVideoItemCard) {
            if (card.isPlayGif) coverView.controller?.animatable?.start()
            else coverView.controller?.animatable?.stop()
        }

        /**
         * The overlay gets the cover's ratio so it spans the same area; when hidden only
         * visibility changes, and an earlier bind's tag and listeners stay on the gone views.
         */
        fun bindReportStatus(item: ForumVideoItemCard) {
            if (item.isReportStatus) {
                reportLayout.visibility = View.VISIBLE
                (reportLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                    dimensionRatio = if (item.isSmallCard) "H,4:3" else "H,3:4"
                }.also { reportLayout.layoutParams = it }

                reportLayout.apply {
                    tag = item
                    setOnClickListener(reportClickListener)
                }

                reportCloseButton.apply {
                    tag = item
                    setOnClickListener(reportCloseClickListener)
                }

            } else {
                reportLayout.visibility = View.GONE
            }
        }
    }
}
