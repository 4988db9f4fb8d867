/*
 * Shows a menu as a bottom-sheet dialog, laid out as a four-column grid of items taken from the
 * MenuInfo given to the constructor. Setup is spread over the lifecycle: onCreate applies the
 * theme, onCreateView inflates the layout, onViewCreated installs the grid manager and spacing
 * decoration, and onActivityCreated attaches the adapter or closes when there is no menu. The
 * hashCode of each item's type serves as the RecyclerView view type, and the same values are
 * matched in the adapter, the span lookup and the spacing decoration, so a new item type needs a
 * branch in each of them. In landscape, onStart makes the sheet wrap its content and sets the peek
 * height to the full content height.
 */
package media.ake.showfun.menu

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import common.core.ui.display.dpToPx
import common.core.ui.tracker.ItemTracker
import media.ake.showfun.base.menu.R

/**
 * The menu is passed only through the constructor, so an instance the system recreates with no
 * arguments has a null menuInfo and closes.
 */
class MenuDialogFragment(private var menuInfo: MenuInfo? = null) : BottomSheetDialogFragment() {


    /**
     * lazy stores the first lookup for good, so the first read must happen once the view exists;
     * onViewCreated is the first place that reads it.
     */
    private val recyclerView by lazy { view?.findViewById<RecyclerView>(R.id.recycler) }

    companion object {

        // Base spacing between menu items, in pixels
        private val spacing = 24f.dpToPx()

        /**
         * Returns without doing anything when a fragment with this tag is already present, so
         * repeated calls don't stack several menus on top of each other.
         */
        @JvmStatic
        fun show(manager: FragmentManager, tag: String, initMenu: MenuInfo) {
            if (manager.findFragmentByTag(tag) != null) {
                return
            }

            val df = MenuDialogFragment(initMenu)
            df.show(manager, tag)
        }
    }

    private val adapter by lazy { MenuAdapter() }

    /**
     * This runs after onViewCreated, so the layout manager is already set when the adapter is
     * attached; with a null menuInfo the adapter still attaches but reports zero items.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (menuInfo == null) dismissAllowingStateLoss()
        recyclerView?.adapter = adapter
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, or the theme has no effect on
        // it.
        setStyle(STYLE_NORMAL, R.style.MenuBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        container?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // With a non-null container this two-argument inflate attaches the layout and returns the
        // container; with a null container it returns the layout's own root.
        return inflater.inflate(R.layout.base_menu_dialog, container)
    }

    override fun onStart() {
        super.onStart()
        // Only an exact SCREEN_ORIENTATION_LANDSCAPE request matches here; other landscape
        // variants keep the default sheet behaviour.
        val activity = activity
        // In landscape the sheet wraps its content and is fully expanded once measured
        if (activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            dialog?.let {
                val bottomSheet: View = it.findViewById(R.id.design_bottom_sheet)
                bottomSheet.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            // The post delays the work until after layout, so measuredHeight holds the real
            // content height; a peek height equal to that height shows the whole menu while the
            // sheet is collapsed, and it falls back to 0 if the view is gone.
            view?.post {
                (view?.parent as? View)?.layoutParams?.let {
                    if (it is CoordinatorLayout.LayoutParams) {
                        (it.behavior as? BottomSheetBehavior<*>)?.apply {
                            peekHeight = view?.measuredHeight ?: 0
                        }
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.apply {
            addItemDecoration(SpacingItemDecoration())
            // The span count of 4 must match the full-row value returned by MenuSpanSizeLookup.
            val lm = GridLayoutManager(context, 4)
            lm.setSpanSizeLookup(MenuSpanSizeLookup(this))
            layoutManager = lm
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    inner class MenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return menuInfo?.menu?.size ?: 0
        }

        /**
         * A null menuInfo or null type gives null.hashCode(), which is 0, and onCreateViewHolder
         * handles that through its else branch.
         */
        override fun getItemViewType(position: Int): Int {
            val item = menuInfo?.menu?.get(position)?.type
            return item.hashCode()
        }

        /**
         * Each branch casts both the item and the holder and skips binding if either cast fails;
         * divider holders have nothing to bind.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder.itemViewType) {
                MENU.MENU_NORMAL.hashCode() -> {
                    (menuInfo?.menu?.get(position) as? MenuInfo.NormalItem)?.let {
                        (holder as? NormalItemViewHolder)?.bind(it)
                    }
                }
                MENU.MENU_TITLE.hashCode() -> {
                    (menuInfo?.menu?.get(position) as? MenuInfo.TitleItem)?.let {
                        (holder as? TitleViewHolder)?.bind(it)
                    }
                }
                MENU.MENU_PLACEHOLDER.hashCode() -> {
                    (menuInfo?.menu?.get(position) as? MenuInfo.CustomItem)?.let {
                        (holder as? PlaceholderViewHolder)?.item = (it.view)
                    }
                }
            }
        }

        /**
         * Any type with no branch here gets an empty bare View, so the item takes up a grid slot
         * but shows nothing.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                MENU.MENU_NORMAL.hashCode() -> {
                    val view = LayoutInflater.from(context).inflate(R.layout.base_menu_dialog_menu_item, parent, false)
                    NormalItemViewHolder(view)
                }
                MENU.MENU_TITLE.hashCode() -> {
                    val view = layoutInflater.inflate(R.layout.base_menu_dialog_menu_header, parent, false)
                    TitleViewHolder(view)
                }
                MENU.MENU_DIVIDER.hashCode() -> {
                    val view = layoutInflater.inflate(R.layout.base_menu_dialog_menu_divider, parent, false)
                    DividerViewHolder(view)
                }
                MENU.MENU_PLACEHOLDER.hashCode() -> {
                    val view = layoutInflater.inflate(R.layout.base_menu_dialog_menu_placeholder, parent, false)
                    PlaceholderViewHolder(view)
                }
                else -> {
                    object : RecyclerView.ViewHolder(View(context)) {}
                }
            }
        }

        /**
         * The empty listener is set on the tracker and then the holder's reference is cleared, so
         * a holder that is attached again without being bound again skips this step.
         */
        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            super.onViewAttachedToWindow(holder)
            if (holder is PlaceholderViewHolder) {
                holder.item?.let {
                    it.setListener(object : ItemTracker.Listener {
                    })
                }
                holder.clearItem(null)
            }
        }
    }

    inner class DividerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Holds the ItemTracker assigned in onBindViewHolder until the holder is next attached to the
     * window.
     */
    inner class PlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun clearItem(itemVer: ItemTracker?) {
            item = itemVer
        }

        var item: ItemTracker? = null
    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView? by lazy { itemView.findViewById<TextView>(R.id.menu_title) }
        private val closeView: ImageView? by lazy { itemView.findViewById<ImageView>(R.id.menu_close) }

        /**
         * The close icon uses dismissAllowingStateLoss, so tapping it after the state has been
         * saved does not throw.
         */
        fun bind(item: MenuInfo.TitleItem) {
            titleView?.text = item.title
            closeView?.setOnClickListener {
                dismissAllowingStateLoss()
            }
        }
    }

    inner class NormalItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: ImageView? by lazy { itemView.findViewById<ImageView>(R.id.menu_item_image) }
        private val titleView: TextView? by lazy { itemView.findViewById<TextView>(R.id.menu_item_title) }
        fun bind(item: MenuInfo.NormalItem) {
            // The item's position field is passed as a drawable resource id.
            iconView?.setImageResource(item.position)
            titleView?.text = item.desc
            // The dialog is dismissed before the action runs; with a null action, a tap only
            // closes the menu.
            itemView.setOnClickListener {
                dismiss()
                item.action?.invoke()
            }
        }
    }

    // Normal items take one of the four columns, every other known type spans the full row
    private class MenuSpanSizeLookup(private val recyclerView: RecyclerView) : GridLayoutManager.SpanSizeLookup() {
        /**
         * A missing adapter or an unmatched type falls through to 1. For example, a title followed
         * by five normal items fills one row with the title, then a row of four items, then a row
         * with the single remaining item.
         */
        override fun getSpanSize(position: Int): Int {
            when (recyclerView.adapter?.getItemViewType(position)) {
                MENU.MENU_TITLE.hashCode(), MENU.MENU_DIVIDER.hashCode(), MENU.MENU_PLACEHOLDER.hashCode() -> {
                    return 4
                }
            }
            return 1
        }
    }

    /**
     * Nothing is applied unless the child uses GridLayoutManager layout params, and types with no
     * branch are left unchanged.
     */
    inner class SpacingItemDecoration : RecyclerView.ItemDecoration() {
        @SuppressLint("RtlHardcoded")
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val lp = view.layoutParams
            if (lp is GridLayoutManager.LayoutParams) {
                var vh = parent.getChildViewHolder(view)
                when (vh.itemViewType) {
                    // The title gets no bottom offset, because the top spacing of the row below
                    // supplies the gap.
                    MENU.MENU_TITLE.hashCode() -> {
                        outRect.top = spacing
                        outRect.bottom = 0
                        outRect.left = spacing
                        outRect.right = spacing
                    }
                    MENU.MENU_PLACEHOLDER.hashCode() -> {
                        outRect.top = spacing
                        outRect.bottom = spacing
                        outRect.left = 0
                        outRect.right = 0
                    }
                    MENU.MENU_DIVIDER.hashCode() -> {
                        outRect.top = 0
                        outRect.bottom = 0
                        outRect.left = 0
                        outRect.right = 0
                    }
                    // Half spacing on both sides gives a full spacing between neighbours and half
                    // at each edge; with spacing at 24dp in pixels, items sit 24 apart with 12 at
                    // the edges, and rows sit 48 apart since each bottom adds to the next top.
                    MENU.MENU_NORMAL.hashCode() -> {
                        outRect.top = spacing
                        outRect.bottom = spacing
                        outRect.left = spacing / 2
                        outRect.right = spacing / 2
                    }
                }
            }


        }
    }
}
