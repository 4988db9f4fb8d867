/*
 * Shows a menu as a bottom sheet whose only content is a RecyclerView laid out as a four-column
 * grid. show() creates the fragment with its MenuInfo, and the adapter reads the list inside it.
 * The span lookup, binding and item decoration all branch on the same view type: the hash code of
 * each item's MENU type. A placeholder row carries a loader that runs once the row is attached,
 * and its callback splices the loaded items into the list in the placeholder's place.
 */
package com.sysato.comic.menu

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.b_2
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adcolony.sdk.x0_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sysato.comic.base.menu.R
import ob.ItemLoader
import v6.ItemClickListener
import w5.CloseClickListener

class MenuDialogFragment : BottomSheetDialogFragment() {

    companion object {

        @JvmField
        val ITEM_PADDING = x0_2.s(24f)

        @JvmStatic
        fun show(
            manager: FragmentManager,
            tag: String,
            initMenu: MenuInfo
        ) {
            // A new fragment is made only when none with this tag is found, so repeated calls with
            // the same tag open one sheet. The menu goes into a plain field, not into the
            // fragment's arguments.
            manager.findFragmentByTag(tag) ?: b_2(manager).apply {
                val sMenuDialogFragment = MenuDialogFragment()
                sMenuDialogFragment.menuInfo = initMenu
                g(0, sMenuDialogFragment, tag, 1)
                d()
            }
        }
    }

    /**
     * Holds every row. The adapter reads the menu list and edits it after a placeholder load, and
     * a null value means zero rows.
     */
    var menuInfo: MenuInfo? = null

    /**
     * Made once per fragment on first access and then returned from onCreateView. It stays null if
     * no context is attached at that moment, and the fragment then has no view.
     */
    val recyclerView: RecyclerView? by lazy {
        context?.let { RecyclerView(it) }
    }
    val adapter: MenuAdapter by lazy {
        MenuAdapter()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A sheet the framework makes again has lost its menu, which only show() sets: it closes.
        if (menuInfo == null) dismissAllowingStateLoss()
        // onActivityCreated runs after onViewCreated, so the grid layout manager is already set
        // when the adapter arrives. The adapter is attached even after a dismiss, and with no menu
        // it reports zero items.
        recyclerView?.adapter = adapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The width fills the parent and the height follows the grid, so the sheet is only as tall
        // as its rows.
        container?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return recyclerView
    }

    override fun onStart() {
        super.onStart()
        // Only a requested landscape or sensor landscape orientation changes the sheet. Any other
        // value, or no activity, keeps the default behaviour.
        val orientation = activity?.requestedOrientation ?: return
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        ) {
            dialog?.let {
                val bottomSheet: View = it.findViewById(R.id.design_bottom_sheet)
                bottomSheet.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            // Posted so that it runs once the view is attached and has a parent. The behaviour
            // then opens the sheet fully rather than at its collapsed height.
            view?.post {
                BottomSheetBehavior
                    .from(view?.parent as View)
                    .state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.run {
            addItemDecoration(MenuItemDecoration())
            // A normal item takes one span, so a row holds four of them. For example, a title
            // followed by six normal items gives a title row, a row of four, and a row of two with
            // two empty cells.
            layoutManager = GridLayoutManager(
                context,
                4
            ).apply {
                // Titles, dividers and placeholders take the whole row
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Read from the adapter, so these values match the hash codes that the
                        // adapter and the decoration compare against.
                        val viewType = this@MenuDialogFragment.adapter.getItemViewType(position)

                        return when (viewType) {
                            MENU.MENU_NORMAL.hashCode() ->
                                1
                            MENU.MENU_PLACEHOLDER.hashCode() ->
                                4
                            MENU.MENU_DIVIDER.hashCode() ->
                                4
                            MENU.MENU_TITLE.hashCode() ->
                                4
                            else ->
                                1
                        }
                    }
                }
            }
        }
    }


    inner class MenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = menuInfo?.menu?.size ?: 0

        /**
         * The hash code of the item's MENU type is the one key that every switch in this file
         * uses. A missing menu or item gives 0.
         */
        override fun getItemViewType(position: Int): Int =
            menuInfo?.menu?.get(position)?.let { it.type.hashCode() } ?: 0

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Each branch binds only when both the item and the holder are of the expected class;
            // otherwise the row stays as inflated. Divider rows and unknown types take no data.
            when (holder.itemViewType) {
                MENU.MENU_NORMAL.hashCode() -> {
                    menuInfo?.menu?.get(position)?.let { item ->
                        if (item is MenuInfo.NormalItem && holder is NormalItemViewHolder) {

                            holder.iconView?.setImageResource(item.iconRes)
                            holder.descView?.text = item.desc
                            holder.itemView.setOnClickListener(ItemClickListener(this@MenuDialogFragment, item, 2))
                        }
                    }
                }

                MENU.MENU_TITLE.hashCode() -> {
                    menuInfo?.menu?.get(position)?.let { item ->
                        if (item is MenuInfo.TitleItem && holder is TitleViewHolder) {
                            holder.titleView?.text = item.title
                            holder.closeButton?.setOnClickListener(CloseClickListener(this@MenuDialogFragment, 7))
                        }
                    }
                }

                MENU.MENU_PLACEHOLDER.hashCode() -> {
                    menuInfo?.menu?.get(position)?.let { item ->
                        if (item is MenuInfo.PlaceholderItem && holder is PlaceholderViewHolder) {
                            // Only the loader is stored here; loading waits for
                            // onViewAttachedToWindow.
                            holder.loader = item.placeholder
                        }
                    }
                }
                else -> {}
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Each known view type gets its own layout, and an unknown type gets a blank View with
            // no content.
            return when (viewType) {
                MENU.MENU_NORMAL.hashCode() -> {
                    NormalItemViewHolder(
                        view = LayoutInflater.from(context).inflate(
                            R.layout.base_ui_dialog_menu_item,
                            parent,
                            false
                        )
                    )
                }

                MENU.MENU_TITLE.hashCode() -> {
                    TitleViewHolder(
                        view = layoutInflater.inflate(
                            R.layout.base_ui_dialog_menu_header, parent, false
                        )
                    )
                }

                MENU.MENU_DIVIDER.hashCode() -> {
                    DividerViewHolder(
                        view = layoutInflater.inflate(
                            R.layout.base_ui_dialog_menu_divider, parent, false
                        )
                    )
                }

                MENU.MENU_PLACEHOLDER.hashCode() -> {
                    PlaceholderViewHolder(
                        view = layoutInflater.inflate(
                            R.layout.base_ui_dialog_menu_placeholder,
                            parent,
                            false
                        )
                    )
                }

                else -> {
                    EmptyViewHolder(view = View(context))
                }
            }
        }

        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            super.onViewAttachedToWindow(holder)
            // Loading starts on attach; the loader is cleared right after, so reattaching the same
            // holder does not load again. A rebind before the load ends starts a second load.
            if (holder is PlaceholderViewHolder) {
                holder.loader?.apply {
                    load(object : ItemLoader.Callback {
                        // For example, the menu [title, placeholder, divider] with three loaded
                        // items becomes [title, item, item, item, divider]. The whole list is then
                        // redrawn because its size and positions changed.
                        override fun onLoaded(items: ArrayList<MenuInfo.MenuItem>) {
                            menuInfo?.menu?.apply {
                                // Replaces the first placeholder still in the list, which need not
                                // be the one for this holder. With none left (a rebind's second
                                // load after the first replaced it), nothing changes.
                                val index = indexOfFirst { it.type == MENU.MENU_PLACEHOLDER }
                                // This return leaves onLoaded itself, so no refresh happens when
                                // nothing was replaced.
                                if (index < 0) return
                                removeAt(index)
                                addAll(index, items)
                            }
                            notifyDataSetChanged()
                        }

                        // Does the same splice, but a null result only removes the placeholder, so
                        // [title, placeholder, divider] becomes [title, divider].
                        override fun onLoadedNullable(items: ArrayList<MenuInfo.MenuItem>?) {
                            menuInfo?.menu?.apply {
                                val index = indexOfFirst { it.type == MENU.MENU_PLACEHOLDER }
                                if (index < 0) return
                                removeAt(index)
                                items?.let {
                                    addAll(index, it)
                                }
                            }
                            notifyDataSetChanged()
                        }
                    })
                    holder.loader = null
                }
            }
        }

        inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }

    class DividerViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Keeps the loader from binding until attach; onViewAttachedToWindow runs it once and then
     * clears it.
     */
    class PlaceholderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // Loads the items that replace the placeholder once the view is attached
        var loader: ItemLoader? = null
    }

    inner class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Each view is looked up once per holder on first use, and the same holds in
         * NormalItemViewHolder. A view is null if the inflated layout lacks that id.
         */
        val titleView: TextView? by lazy {
            itemView.findViewById(R.id.menu_title)
        }
        val closeButton: ImageView? by lazy {
            itemView.findViewById(R.id.menu_close)
        }
    }

    inner class NormalItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val iconView: ImageView? by lazy {
            itemView.findViewById(R.id.menu_item_image)
        }
        val descView: TextView? by lazy {
            itemView.findViewById(R.id.menu_item_title)
        }
    }

    /**
     * Sets spacing per view type. Titles get space on top and at the sides but none below,
     * placeholders get only vertical space, dividers get none, and normal items get vertical space
     * plus half a unit on each side.
     */
    class MenuItemDecoration : RecyclerView.ItemDecoration() {

        /**
         * Left and right are equal in every branch, so hard-coded left and right give the same
         * result in right-to-left layouts.
         */
        @SuppressLint("RtlHardcoded")
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            val layoutParams = view.layoutParams
            // Only children laid out by a grid get offsets, and unknown view types leave the rect
            // as it was passed in.
            if (layoutParams is GridLayoutManager.LayoutParams) {
                val holder = parent.getChildViewHolder(view)
                when (holder.itemViewType) {
                    MENU.MENU_TITLE.hashCode() -> {
                        outRect.top = ITEM_PADDING
                        outRect.bottom = 0
                        outRect.left = ITEM_PADDING
                        outRect.right = ITEM_PADDING
                    }
                    MENU.MENU_PLACEHOLDER.hashCode() -> {
                        outRect.top = ITEM_PADDING
                        outRect.bottom = ITEM_PADDING
                        outRect.left = 0
                        outRect.right = 0
                    }
                    MENU.MENU_DIVIDER.hashCode() -> {
                        outRect.top = 0
                        outRect.bottom = 0
                        outRect.left = 0
                        outRect.right = 0
                    }
                    MENU.MENU_NORMAL.hashCode() -> {
                        outRect.top = ITEM_PADDING
                        outRect.bottom = ITEM_PADDING
                        outRect.left = ITEM_PADDING / 2
                        outRect.right = ITEM_PADDING / 2
                    }
                    else -> {}
                }
            }
        }
    }
}
