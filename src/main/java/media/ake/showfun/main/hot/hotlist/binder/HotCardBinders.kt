/*
 * Binds the hot list's cards for a MultiType list through one shared holder. Each binder inflates
 * its layout and, when it is given a click handler, attaches that handler once per holder. bind
 * then sets the card as the tag of both the view and the collect button, so handlers find the card
 * from the view they receive. A payload of 1 rebinds only the collect label and leaves the image
 * and text as they are.
 */
package media.ake.showfun.main.hot.hotlist.binder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.common.route.Navigator
import com.drakeet.multitype.ItemViewBinder
import com.facebook.drawee.view.SimpleDraweeView
import media.ake.showfun.analytics.Analytics
import media.ake.showfun.main.R
import media.ake.showfun.main.hot.hotlist.model.HotCard

/**
 * The hot list's cards. Each card's view carries the card as its tag, which the list's click
 * handlers read.
 */
open class CardHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The views are nullable because the layouts differ: an id missing from the inflated layout
     * yields null, and its step in bind is skipped.
     */
    val image: SimpleDraweeView? = view.findViewById(R.id.hot_card_image)
    val title: TextView? = view.findViewById(R.id.hot_card_title)
    val description: TextView? = view.findViewById(R.id.hot_card_description)
    val collect: TextView? = view.findViewById(R.id.hot_card_collect)

    fun bind(card: HotCard) {
        itemView.tag = card
        collect?.tag = card
        // The video's own cover wins over the card's image_url for the picture, but the card's
        // title wins over the video's title.
        image?.setImageURI(card.video?.cover ?: card.imageUrl)
        title?.text = card.title ?: card.video?.title
        // Only the side-description card uses its own description. Other cards fall back to the
        // video's intro, and so does that card when its description is null.
        description?.text = (card as? HotCard.LeftImageRightDescriptionCard)?.description ?: card.video?.intro
        bindCollect(card)
    }

    fun bindCollect(card: HotCard) {
        collect?.setText(if (card.video?.isCollected == true) R.string.hot_card_collected else R.string.hot_card_collect)
    }
}

abstract class CardBinder<T : HotCard>(private val layout: Int, private val onClick: ((View) -> Unit)?) :
    ItemViewBinder<T, CardHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CardHolder =
        CardHolder(inflater.inflate(layout, parent, false)).also { holder ->
            onClick?.let { click -> holder.itemView.setOnClickListener(click) }
        }

    override fun onBindViewHolder(holder: CardHolder, item: T) = holder.bind(item)

    /** Payload 1: the card's video was collected or no longer is. */
    override fun onBindViewHolder(holder: CardHolder, item: T, payloads: List<Any>) {
        // Any payload list without 1, including the empty one of a full rebind, binds the whole
        // card.
        if (payloads.contains(1)) holder.bindCollect(item) else holder.bind(item)
    }
}

class TitleCardBinder : CardBinder<HotCard.TitleCard>(R.layout.binder_hot_title_card, null)

/** A banner opens its link; the tap is reported with the list's [reportBundle]. */
class BannerCardBinder(reportBundle: Bundle) : CardBinder<HotCard.BannerCard>(R.layout.binder_hot_video_card, { view ->
    (view.tag as? HotCard.BannerCard)?.actionUrl?.let { url ->
        Analytics.report("hot_list.banner_card.0", Bundle(reportBundle).apply { putString("action_url", url) })
        // The report copies reportBundle before adding action_url, so taps leave the list's bundle
        // unchanged; a banner with no action_url does nothing.
        Navigator.open(view.context, url)
    }
})

class OneColumnCardBinder(onClickListener: (View) -> Unit) :
    CardBinder<HotCard.OneColumnCard>(R.layout.binder_hot_video_card, onClickListener)

class TwoColumnCardBinder(onClick: (View) -> Unit) :
    CardBinder<HotCard.TwoColumnCard>(R.layout.binder_hot_video_card, onClick)

class ThreeColumnCardBinder(onClick: (View) -> Unit) :
    CardBinder<HotCard.ThreeColumnCard>(R.layout.binder_hot_video_card, onClick)

/** A video with its description beside it and a collect button ([onCollect]). */
class LeftImageRightDescriptionCardBinder(onClick: (View) -> Unit, private val onCollect: (View) -> Unit) :
    CardBinder<HotCard.LeftImageRightDescriptionCard>(R.layout.binder_hot_left_image_card, onClick) {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CardHolder =
        super.onCreateViewHolder(inflater, parent).also { holder -> holder.collect?.setOnClickListener(onCollect) }
}
