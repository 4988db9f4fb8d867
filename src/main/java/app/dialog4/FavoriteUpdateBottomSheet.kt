/*
 * Shows a bottom sheet of favorite-update comics as a three-column grid of at most three cards.
 * The list is filled through addItems, and the inner adapter reads the sheet's own items list.
 * onCreate reads the spacing dimensions, sets up the grid with an item decoration and binds the
 * click handlers. Tapping a card reports the click, opens the item through the hosting
 * BaseDialogActivity and dismisses the sheet. Tapping the cover image only dismisses. Tapping the
 * page container dismisses and opens the library page, and that container is visible only when
 * more items exist than the grid shows.
 */
package app.dialog4

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.comic.util2.SpmReporter
import app.home.MangaNavigator
import app.ui.card.ComicCardView
import app.ui.home.HomeHeaderBinding
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sysato.comic.apps.BaseDialogActivity
import com.sysato.comic.home.R
import com.sysato.comic.models.FavoriteUpdateItemV2
import com.bravovio.comic.base.res.R.dimen

class FavoriteUpdateBottomSheet(val mContext: Context) : BottomSheetDialog(mContext) {

    private val binding = HomeHeaderBinding.inflate(LayoutInflater.from(this.context))
    private val adapter: FavoriteUpdateAdapter = FavoriteUpdateAdapter()
    /**
     * Both spacings stay 0 until onCreate reads the dimensions, so any layout pass before then
     * gets no gaps.
     */
    private var horizontalSpacing = 0
    private var bottomSpacing = 0

    private val itemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildLayoutPosition(view)
            // Splits the horizontal gap so each cell gives up the same total inset. With a spacing
            // of 30 px, column 0 gets 0/20, column 1 gets 10/10 and column 2 gets 20/0. Every
            // column loses 20 px, so the columns keep equal width and each gap between columns is
            // 30 px.
            val index = position % 3
            outRect.top = 0
            outRect.bottom = bottomSpacing
            when (index % 3) {
                0 -> {
                    outRect.left = 0
                    outRect.right = horizontalSpacing * 2 / 3
                }
                1 -> {
                    outRect.left = horizontalSpacing / 3
                    outRect.right = horizontalSpacing / 3
                }
                else -> {
                    outRect.left = horizontalSpacing * 2 / 3
                    outRect.right = 0
                }
            }
        }
    }

    /**
     * Public and shared with the adapter, which indexes it directly. addItems only appends to it,
     * so repeated calls accumulate items, duplicates included.
     */
    val items = ArrayList<FavoriteUpdateItemV2>()

    init {

        // The binding is set as content in init so its views exist before onCreate wires them up.
        setContentView(binding.root)
    }

    fun addItems(newItem: ArrayList<FavoriteUpdateItemV2>) {
        this.items.addAll(newItem)
        this.adapter.notifyDataSetChanged()

        // Checks the whole list rather than the three shown cards. For example, with 5 items the
        // grid shows 3 and the container appears, and with exactly 3 it stays hidden.
        binding.pageContainer.visibility = if (this.items.size > 3) View.VISIBLE else View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getDimension returns pixels as a float, and toInt truncates any fraction.
        horizontalSpacing = context.resources.getDimension(dimen.grid_horizontal_spacing).toInt()
        bottomSpacing = context.resources.getDimension(com.sysato.comic.base.ui.R.dimen.grid_bottom_spacing).toInt()

        binding.recyclerView.layoutManager = GridLayoutManager(context, 3)
        binding.recyclerView.addItemDecoration(itemDecoration)
        binding.recyclerView.adapter = adapter

        binding.coverImage.setOnClickListener {
            dismiss()
        }

        binding.pageContainer.setOnClickListener {
            dismiss()
            MangaNavigator.openLibraryPage(mContext, 1, 0)
        }
    }

    inner class FavoriteUpdateAdapter : RecyclerView.Adapter<FavoriteUpdateAdapter.UpdateItemViewHolder>() {
        override fun getItemCount(): Int {
            // Caps the count at 3, which also keeps every bound position inside items.
            return if (items.size < 3) items.size else 3
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): UpdateItemViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_favorite_update, parent, false)
            return UpdateItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: UpdateItemViewHolder, position: Int) {
            bindItem(holder, position)
        }

        private fun bindItem(holder: UpdateItemViewHolder, position: Int) {
            val item = this@FavoriteUpdateBottomSheet.items[position]
            holder.coverView.setImageURI(item.img_url)
            holder.nameView.text = item.name
            holder.statusView.text = ComicCardView.buildStatusTextWithContext(
                this@FavoriteUpdateBottomSheet.mContext,
                item.type,
                item.update_status,
                item.episodes_count
            )

            holder.itemView.setOnClickListener {
                onItemClicked(item, it)
            }
        }

        private fun onItemClicked(item: FavoriteUpdateItemV2, view: View) {
            // Requires the sheet to be built with a BaseDialogActivity and throws otherwise. The
            // check also smart-casts mContext so openByType can be called below.
            if (mContext !is BaseDialogActivity) {
                throw IllegalArgumentException("$mContext is not BaseActivity")
            }

            SpmReporter.reportClick("home.favorite_update.item")

            // The same location string is used both for the click report and for the value passed
            // into openByType.
            val spm = SpmReporter.buildMainSpm(
                "home.favorite_update.item"
            )

            mContext.openByType(
                mContext,
                item.type,
                item.id,
                spm
            )

            // Dismisses only after openByType returns.
            dismiss()
        }

        inner class UpdateItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val coverView: SimpleDraweeView = itemView.findViewById(R.id.favorite_update_cover)
            val nameView: TextView = itemView.findViewById(R.id.favorite_update_name)
            val statusView: TextView = itemView.findViewById(R.id.favorite_update_status)
        }
    }
}
