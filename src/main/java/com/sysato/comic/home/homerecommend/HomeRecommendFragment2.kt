/*
 * Fills a vertical list with the recommend cards of one category and keeps it in step with the
 * view model. load() asks HomeRecommendViewModel for the category in typeId and the stored gender.
 * recommendData feeds showCards, which switches the loading and empty views and refills items with
 * only the card classes in shownCards. A change button calls replaceCard, which sends the card's
 * next_request_param to replaceRecommend, and the replaceData observer swaps in the answer for the
 * card whose param matches. The view model must exist before load() runs, and each view's EventBus
 * registration is dropped when that view goes.
 */
package com.sysato.comic.home.homerecommend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.comic.util2.SpmReporter
import app.event.GenderChangeEvent
import app.home.MangaNavigator
import app.home.viewmodel.HomeRecommendViewModel
import app.rank.BaseFragment
import app.result.Action
import app.settings.UserSettings
import banner.BannerAdapter
import banner.LeftImageRightTextAdapter
import banner.OneBigThreeSmallAdapter
import banner.ThreeCardAdapter
import banner.TwoBigCardAdapter
import com.sysato.comic.home.R
import com.sysato.comic.home.homerecommend.model.BaseHomeRecommendCard
import com.sysato.comic.layouts.LoadingView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import page.Reselectable
import com.drakeet.multitype.MultiTypeAdapter
import unnamed.TwoCardAdapter

/**
 * The recommend page of one home category: the cards home/index gives for the category and the
 * reader's gender, one row each. A card's change button asks home/takeTurns for its next works and
 * puts the answer in the card's place.
 */
class HomeRecommendFragment2 : BaseFragment(), Reselectable {

    /**
     * Set only through newInstance; with no arguments or no key it falls back to 0, so category id
     * 0 is requested.
     */
    private val typeId by lazy { arguments?.getInt("type_id", 0) ?: 0 }

    private lateinit var viewModel: HomeRecommendViewModel
    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingView: LoadingView
    private lateinit var emptyView: View

    private val adapter = MultiTypeAdapter()
    /**
     * The adapter's list: showCards and the replaceData observer change it in place and then
     * notify the adapter, so the rows follow it.
     */
    private val items = ArrayList<Any>()

    /** The card classes that have a row adapter; cards of other kinds are left out of the list. */
    private val shownCards: List<Class<*>> = listOf(
        BaseHomeRecommendCard.BannerCard::class.java,
        BaseHomeRecommendCard.ThreeCard::class.java,
        BaseHomeRecommendCard.LeftImageRightTextCard::class.java,
        BaseHomeRecommendCard.OneBigThreeSmallCard::class.java,
        BaseHomeRecommendCard.TwoBigCard::class.java,
        BaseHomeRecommendCard.TwoCard::class.java
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.l, container, false)
        recyclerView = view.findViewById(R.id.H)
        loadingView = view.findViewById(R.id.m)
        emptyView = view.findViewById(R.id.i)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.register(BaseHomeRecommendCard.BannerCard::class.java, BannerAdapter(::openItem))
        adapter.register(BaseHomeRecommendCard.ThreeCard::class.java, ThreeCardAdapter(::openItem, MoreItemClick1, ::replaceCard))
        adapter.register(
            BaseHomeRecommendCard.LeftImageRightTextCard::class.java,
            LeftImageRightTextAdapter(::openItem, MoreItemClick2, ::replaceCard)
        )
        adapter.register(
            BaseHomeRecommendCard.OneBigThreeSmallCard::class.java,
            OneBigThreeSmallAdapter(::openItem, MoreItemClick3, ::replaceCard)
        )
        adapter.register(BaseHomeRecommendCard.TwoBigCard::class.java, TwoBigCardAdapter(::openItem, MoreItemClick4, ::replaceCard))
        adapter.register(BaseHomeRecommendCard.TwoCard::class.java, TwoCardAdapter(::openItem, MoreItemClick5, ::replaceCard))
        adapter.items = items
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        emptyView.setOnClickListener { load() }

        // Created before the observers and before load() at the end of this method;
        // onGenderChangeEvent and the empty view's tap also call load(), which needs it.
        viewModel = ViewModelProvider(this).get(HomeRecommendViewModel::class.java)
        viewModel.recommendData.observe(viewLifecycleOwner) { showCards(it) }
        viewModel.replaceData.observe(viewLifecycleOwner) { result ->
            // The card whose change button asked for these works is the one replaced.
            val index = items.indexOfFirst { takeTurnsParam(it) == result.last_request_param }
            val card = result.data
            // The answer also needs data and a class in shownCards, so a replacement never brings
            // in a card kind without a row adapter; only that one row is rebound.
            if (index >= 0 && card != null && card.javaClass in shownCards) {
                items[index] = card
                adapter.notifyItemChanged(index)
            }
        }
        viewModel.messageData.observe(viewLifecycleOwner, ToastMessageHandler)
        // Registered after viewModel is set, so a gender event cannot reach load() first;
        // onDestroyView unregisters, which lets a recreated view register again without EventBus
        // rejecting a second registration.
        EventBus.getDefault().register(this)
        load()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Scrolls smoothly back to the first card when the tab is chosen again.
     */
    override fun onReselected() {
        recyclerView.smoothScrollToPosition(0)
    }

    /**
     * Delivered on the main thread; load() reads the gender again, so the list is fetched for the
     * newly chosen one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGenderChangeEvent(event: GenderChangeEvent) {
        load()
    }

    private fun load() {
        viewModel.loadRecommend(typeId, UserSettings.getUserGender(requireContext()))
    }

    private fun showCards(state: Action) {
        // Only Loading shows the loading view; empty and error both show emptyView, whose tap runs
        // load() again.
        loadingView.visibility = if (state is Action.Loading) View.VISIBLE else View.GONE
        emptyView.visibility = if (state is Action.EmptyState || state is Action.ErrorState) View.VISIBLE else View.GONE
        // Cleared for every state, so while loading or after an error the list shows no rows.
        items.clear()
        // On success the data must be a List; nulls and cards outside shownCards are skipped, so
        // [BannerCard, null, an unlisted card, TwoCard] leaves two rows, BannerCard then TwoCard.
        if (state is Action.SuccessState) {
            (state.data as List<*>).filterNotNull().filterTo(items) { it.javaClass in shownCards }
        }
        adapter.notifyDataSetChanged()
    }

    /** An item's tag is the item of its card. */
    private fun openItem(view: View) {
        // Any other tag, including null, ends here without opening or reporting anything.
        val (actionUrl, trackData) = when (val item = view.tag) {
            is BaseHomeRecommendCard.BannerCard.BannerItem -> item.actionUrl to item.trackData
            is BaseHomeRecommendCard.ThreeCard.ThreeCardItem -> item.actionUrl to item.trackData
            is BaseHomeRecommendCard.LeftImageRightTextCard.LeftImageRightTextCardItem -> item.actionUrl to item.trackData
            is BaseHomeRecommendCard.OneBigThreeSmallCard.OneBigThreeSmallCardItem -> item.actionUrl to item.trackData
            is BaseHomeRecommendCard.TwoBigCard.TwoBigCardItem -> item.actionUrl to item.trackData
            is BaseHomeRecommendCard.TwoCard.TwoCardItem -> item.actionUrl to item.trackData
            else -> return
        }
        // Every item opens with the same spm id and reports under the same key, told apart only by
        // its own track_data.
        MangaNavigator.openUrlWithSpmid(view.context, actionUrl, SpmReporter.buildMainSpm("home_recommend.item.0"))
        SpmReporter.reportClick("home_recommend.item.0", Bundle().also { it.putString("track_data", trackData) })
    }

    /** A change button's tag is its card. */
    private fun replaceCard(view: View) {
        // Banner cards, cards without take_turns and any other tag give null, and no request is
        // sent.
        val param = takeTurnsParam(view.tag) ?: return
        viewModel.replaceRecommend(param)
    }

    /**
     * Read both to request the next works and, when the answer comes, to find the card that asked,
     * so both sides use the same card's current value.
     */
    private fun takeTurnsParam(card: Any?): String? = when (card) {
        is BaseHomeRecommendCard.ThreeCard -> card.take_turns?.next_request_param
        is BaseHomeRecommendCard.LeftImageRightTextCard -> card.take_turns?.next_request_param
        is BaseHomeRecommendCard.OneBigThreeSmallCard -> card.take_turns?.next_request_param
        is BaseHomeRecommendCard.TwoBigCard -> card.take_turns?.next_request_param
        is BaseHomeRecommendCard.TwoCard -> card.take_turns?.next_request_param
        else -> null
    }

    companion object {
        @JvmStatic
        fun newInstance(id: Int): HomeRecommendFragment2 {
            // The id goes into arguments under type_id, where typeId reads it back.
            return HomeRecommendFragment2().also {
                it.arguments = Bundle().apply { putInt("type_id", id) }
            }
        }
    }
}
