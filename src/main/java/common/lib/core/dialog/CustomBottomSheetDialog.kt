package common.lib.core.dialog

import android.content.Context
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A bottom sheet that opens at the given height.
 */
class CustomBottomSheetDialog(context: Context, theme: Int, private val peekHeight: Int) : BottomSheetDialog(context, theme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        behavior.peekHeight = peekHeight
    }
}
