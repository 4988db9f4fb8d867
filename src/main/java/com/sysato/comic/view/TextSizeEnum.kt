package com.sysato.comic.view

/**
 * Declaration order is not size order, so ordinal cannot rank sizes.
 */
enum class TextSizeEnum(val textSize:Int) {
    SIZE_18(18),
    SIZE_16(16),
    SIZE_20(20),
    SIZE_14(14);
}
