/*
 * Named text colors as hex strings; COLOR_CCFFFFFF uses the eight-digit #AARRGGBB form with alpha.
 */
package com.sysato.comic.view

enum class TextColorEnum(val color: String) {
    COLOR_2D2D2D("#2d2d2d"),//文字黑色
    COLOR_818181("#818181"),
    COLOR_313131("#313131"),
    COLOR_B2B2B2("#B2B2B2"),
    COLOR_FFFFFF("#ffffff"),
    COLOR_CCFFFFFF("#CCffffff"),
    COLOR_A9A9B0("#A9A9B0"),
    COLOR_A8ABB9("#A8ABB9");

}
