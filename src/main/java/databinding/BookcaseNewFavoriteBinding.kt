package databinding

import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * The views of the favorites page (layout bookcase_fragment_new_favorite_layout): its type tabs, its
 * grid, and the root, which also holds the view dragged over the grid.
 */
class BookcaseNewFavoriteBinding(
    val root: FrameLayout,
    val bookCaseFragmentItemLayout: LinearLayout,
    val bookCaseFragmentRecycler: RecyclerView,
    val bookCaseFragmentRoot: FrameLayout
)
