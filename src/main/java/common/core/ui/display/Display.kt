package common.core.ui.display

import common.lib.core.util.DisplayUtil

/** This many dp in pixels on this screen. */
fun Float.dpToPx(): Int = DisplayUtil.dp(this)
