/*
 * Bundles three Int fields and a reassignable recommendation list, null by default.
 */
package com.sysato.comic.bookcase.favorite.model

import androidx.annotation.Keep

@Keep
data class FavoriteEmptyData(
    val iconRes: Int,
    val hintRes: Int,
    val buttonTextRes: Int,
    var recommendItems: List<BookcaseRecommendItem>? = null
)
