/*
 * A title row model with string resources, defaulting to R.string.list_empty.
 */
package app.ui.list

import androidx.annotation.StringRes
import com.bravovio.comic.base.res.R

class TitleItem(@StringRes val titleRes: Int = R.string.list_empty, @StringRes val subtitleRes: Int? = null, val fullSpan: Boolean = false)
