/*
 * Shows a Menu2 as a bottom sheet whose only content is one RecyclerView laid out as a four-column
 * grid. show() adds the fragment under a tag with the menu already set; onCreateView returns the
 * lazily built RecyclerView, onViewCreated gives it its decoration and layout manager, and
 * onActivityCreated attaches the adapter. The adapter, the span lookup and the decoration all key
 * on the same view type, the hashCode of an item's MenuType, so a new type needs a case in each. A
 * placeholder item carries a listener that, once its view is attached, replaces the placeholder in
 * menu.items with loaded items and redraws the whole list.
 */
package com.sysato.comic.menu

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
import com.sysato.comic.base.menu.R
import menutype.MenuType
import app.util2.DensityUtil

class MenuSheetDialog : BottomSheetDialogFragment() {

    /**
     * Set only through setMenu; a null menu or null items make the adapter report zero items.
     */
    private var menu: Menu2? = null
    /**
     * Built on first access, which is the return in onCreateView, and then reused as the same
     * instance by every later callback.
     */
    private val recyclerView: RecyclerView? by lazy { context?.let { context -> RecyclerView(context) } }
    private val _adapter: MenuAdapter by lazy { MenuAdapter() }

    fun setMenu(menu: Menu2?) {
        this.menu = menu
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter is attached after onViewCreated, so the grid layout manager and span lookup
        // are already in place before the first layout.
        recyclerView?.adapter = _adapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Asks the container for full width and content height.
        container?.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        return recyclerView
    }

    override fun onStart() {
        super.onStart()
        // Only a fixed or sensor landscape request resizes the sheet; any other orientation keeps
        // the default bottom sheet size.
        val isFixedLandscape =
            activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        val isSensorLandscape =
            activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        if (!isFixedLandscape && !isSensorLandscape) {
            return
        }

        //横屏时让弹窗高度包裹内容，并以完整高度展开
        dialog?.let { dialog ->
            val bottomSheet: View = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)
            // Makes the sheet container as tall as its content instead of a preset height.
            bottomSheet.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // Posted so it runs after layout, when measuredHeight is known; using the whole height as
        // peek height opens the sheet fully shown, and a missing view gives 0.
        view?.post {
            val peekHeightParam = view?.measuredHeight ?: 0
            (((view?.parent as? View)?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? BottomSheetBehavior<*>)
                ?.setPeekHeight(peekHeightParam)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.run {
            addItemDecoration(SpacingDecoration())
            // Normal items take one of SPAN_SIZE cells, while titles, dividers and placeholders
            // fill a row; for example a title plus five normal items gives a title row, a row of
            // four and a row of one.
            layoutManager = GridLayoutManager(context, SPAN_SIZE).apply {
                setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return when (_adapter.getItemViewType(position)) {
                            MenuType.MENU_NORMAL.hashCode() -> {
                                1
                            }

                            MenuType.MENU_TITLE.hashCode(),
                            MenuType.MENU_DIVIDER.hashCode(),
                            MenuType.MENU_PLACEHOLDER.hashCode() -> {
                                SPAN_SIZE
                            }

                            else -> {
                                1
                            }
                        }
                    }
                })
            }
        }
    }

    inner class MenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        //根据数据的position获取item的类型，用于显示
        override fun getItemViewType(position: Int): Int {
            // A null menu, missing item or null type yields 0, which onCreateViewHolder answers
            // with its empty fallback holder.
            return menu?.items?.get(position)?.type?.hashCode() ?: 0
        }

        override fun getItemCount(): Int {
            return menu?.items?.size ?: 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Dividers have no case because they bind nothing; if the item's class does not match
            // the view type, binding is skipped for that row.
            when (holder.itemViewType) {
                MenuType.MENU_NORMAL.hashCode() -> {
                    val item = menu?.items?.get(position) as? Menu2.ActionItem ?: return
                    (holder as? NormalViewHolder)?.bind(item)
                }

                MenuType.MENU_TITLE.hashCode() -> {
                    val item = menu?.items?.get(position) as? Menu2.TitleItem ?: return
                    (holder as? TitleViewHolder)?.bind(item)
                }

                MenuType.MENU_PLACEHOLDER.hashCode() -> {
                    val item = menu?.items?.get(position) as? Menu2.CustomItem ?: return
                    (holder as? PlaceholderViewHolder)?.run {
                        // Binding only stores the listener; it is registered later in
                        // onViewAttachedToWindow, which runs after binding.
                        setListener(item.content)
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                MenuType.MENU_NORMAL.hashCode() -> {
                    val view =
                        LayoutInflater.from(context).inflate(
                            R.layout.item_menu_normal,
                            parent, false
                        )
                    NormalViewHolder(view)
                }

                MenuType.MENU_TITLE.hashCode() -> {
                    val view = layoutInflater.inflate(R.layout.item_menu_title, parent, false)
                    TitleViewHolder(view)
                }

                MenuType.MENU_DIVIDER.hashCode() -> {
                    val view = layoutInflater.inflate(R.layout.item_menu_divider, parent, false)
                    DividerViewHolder(view)
                }

                MenuType.MENU_PLACEHOLDER.hashCode() -> {
                    val view = layoutInflater.inflate(R.layout.item_menu_placeholder, parent, false)
                    PlaceholderViewHolder(view)
                }

                else -> {
                    // Unknown view types, including 0, get a bare empty View so the RecyclerView
                    // always receives a holder.
                    object : RecyclerView.ViewHolder(View(context)) {}
                }
            }
        }

        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            super.onViewAttachedToWindow(holder)

            //占位符的监听只注册一次，随后从 ViewHolder 上解除
            (holder as? PlaceholderViewHolder)?.run {
                // Registers once per bind: detachListener(null) then clears the holder's field, so
                // a later attach of the same holder registers nothing until it is bound again.
                getListener()?.setMenuListener(object : MenuListener.MenuDataListener {
                    override fun onMenuLoaded(dataList: java.util.ArrayList<Menu2.MenuItem2>?) {
                        //获取占位符的位置，然后进行插入
                        menu?.items?.let { items ->
                            val placeholderIndex = items.indexOfFirst { it.type == MenuType.MENU_PLACEHOLDER }
                            menu?.items?.removeAt(placeholderIndex)
                            if (dataList != null) {
                                menu?.items?.addAll(placeholderIndex, dataList)
                            }
                        }
                        // A full refresh is used because the item count and positions after the
                        // placeholder both change.
                        notifyDataSetChanged()
                    }

                    override fun onMenuUpdated(dataList: java.util.ArrayList<Menu2.MenuItem2>?) {
                        //获取占位符的位置，然后进行插入替换
                        menu?.items?.let { items ->
                            val placeholderIndex = items.indexOfFirst { it.type == MenuType.MENU_PLACEHOLDER }
                            // With no placeholder left the list is left unchanged, though the
                            // refresh below still runs.
                            if (placeholderIndex < 0) return@let
                            menu?.items?.removeAt(placeholderIndex)
                            if (dataList != null) {
                                menu?.items?.addAll(placeholderIndex, dataList)
                            }
                        }
                        notifyDataSetChanged()
                    }
                })
                detachListener(null)
            }
        }
    }

    /**
     * Holds the listener between binding and attaching; the field is cleared after registration.
     */
    private inner class PlaceholderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private var listener: MenuListener? = null

        fun getListener(): MenuListener? = listener

        fun setListener(listener: MenuListener?) {
            this.listener = listener
        }

        fun detachListener(listener: MenuListener?) {
            this.listener = listener
        }
    }

    private inner class NormalViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val iconView: ImageView? by lazy {
            view.findViewById<ImageView>(R.id.iv_icon)
        }

        private val titleView: TextView? by lazy {
            view.findViewById<TextView>(R.id.tv_name)
        }

        /**
         * Icon and title come from the item, and a click on the whole row dismisses the sheet and
         * then runs the item's action.
         */
        fun bind(item: Menu2.ActionItem) {
            iconView?.setImageResource(item.icon)
            titleView?.text = item.title
            itemView.setOnClickListener {
                dismissAndRun(item)
            }
        }

        /**
         * The dismiss is requested before the action runs; a null action only closes the sheet.
         */
        private fun dismissAndRun(item: Menu2.ActionItem) {
            this@MenuSheetDialog.dismiss()
            item.action?.invoke()
        }
    }

    private inner class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val titleView: TextView? by lazy {
            itemView.findViewById<TextView>(R.id.tv_title)
        }

        private val iconView: ImageView? by lazy {
            itemView.findViewById<ImageView>(R.id.iv_close)
        }

        fun bind(item: Menu2.TitleItem) {
            titleView?.text = item.title
            // The close icon dismisses allowing state loss, so it does not throw if the state is
            // already saved.
            iconView?.setOnClickListener {
                dismissQuietly()
            }
        }

        private fun dismissQuietly() {
            this@MenuSheetDialog.dismissAllowingStateLoss()
        }
    }

    private inner class DividerViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private class SpacingDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Only views laid out by a GridLayoutManager get offsets; others keep zero.
            view.layoutParams as? GridLayoutManager.LayoutParams ?: return
            val item = parent.getChildViewHolder(view)

            // Titles get top and side space but none below, placeholders only vertical space,
            // dividers none, and unknown types keep zero.
            when (item.itemViewType) {
                MenuType.MENU_TITLE.hashCode() -> {
                    outRect.top = spacingPx
                    outRect.bottom = 0
                    outRect.left = spacingPx
                    outRect.right = spacingPx
                    return
                }

                MenuType.MENU_PLACEHOLDER.hashCode() -> {
                    outRect.top = spacingPx
                    outRect.bottom = spacingPx
                    outRect.left = 0
                    outRect.right = 0
                    return
                }

                MenuType.MENU_DIVIDER.hashCode() -> {
                    outRect.top = 0
                    outRect.bottom = 0
                    outRect.left = 0
                    outRect.right = 0
                    return
                }

                MenuType.MENU_NORMAL.hashCode() -> {
                    outRect.top = spacingPx
                    outRect.bottom = spacingPx
                    // Each normal cell gets half the spacing on each side, so two neighbours add
                    // up to one full gap; if spacingPx is 72, each side gets 36 and cells sit 72
                    // apart.
                    outRect.left = spacingPx / 2
                    outRect.right = spacingPx / 2
                    return
                }

                else -> {
                    return
                }
            }
        }
    }

    companion object {

        /**
         * Computed once for all instances from DensityUtil.dpToPx(24f) and shared by every
         * decoration.
         */
        private val spacingPx: Int = DensityUtil.dpToPx(24f)

        /**
         * Number of grid columns, which is also the span given to full-row items.
         */
        private const val SPAN_SIZE = 4

        /**
         * @param initMenu 初始菜单。
         */
        @JvmStatic
        fun show(
            fragmentManager: FragmentManager,
            tag: String,
            initMenu: Menu2
        ) {
            // Adds nothing if a fragment with this tag is already found, so repeated calls while
            // the sheet is showing do not stack sheets.
            if (fragmentManager.findFragmentByTag(tag) == null) {
                // The menu is set on the instance before the transaction; commitAllowingStateLoss
                // keeps the commit from throwing after the state is saved.
                fragmentManager.beginTransaction().add(MenuSheetDialog().apply {
                    setMenu(initMenu)
                }, tag).commitAllowingStateLoss()
            }
        }
    }
}
