/*
 * Bottom sheet dialog that pins both its collapsed peek height and its window height to one pixel
 * value once the dialog is created.
 */
package com.sysato.comic.view

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class FixedHeightBottomSheetDialog(
    context: Context, themeResId: Int, private val fixedHeight: Int
) : BottomSheetDialog(context, themeResId) {

    private fun getBottomSheetBehavior(): BottomSheetBehavior<*>? {
        return window?.findViewById<View?>(R.id.design_bottom_sheet)?.let { BottomSheetBehavior.from(it) }
    }

    private fun applyWindowHeight(height: Int) {
        if (height <= 0) return
        // -1 is MATCH_PARENT, so the window spans the full width at the fixed height, anchored to
        // the bottom.
        window?.setLayout(-1, height)
        window?.setGravity(Gravity.BOTTOM)
    }

    private fun applyPeekHeight(height: Int) {
        if (height <= 0) return
        getBottomSheetBehavior()?.peekHeight = height
    }

    /**
     * Runs after super.onCreate so the window and the sheet view exist; a non-positive fixedHeight
     * leaves both the peek height and the window as they are.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StringBuilder().append("fixedHeight:").append(fixedHeight)
        applyPeekHeight(fixedHeight)
        applyWindowHeight(fixedHeight)
    }
}
