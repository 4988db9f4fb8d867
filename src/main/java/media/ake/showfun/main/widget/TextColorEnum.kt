/*
 * Hex strings for Color.parseColor in #RRGGBB form, except COLOR_A6EBEBF5, which leads with an
 * alpha byte.
 */
package media.ake.showfun.main.widget

enum class TextColorEnum(
    val textColor:String
) {
    COLOR_2D2D2D("#2d2d2d"),
    COLOR_818181("#818181"),
    COLOR_313131("#313131"),
    COLOR_B2B2B2("#B2B2B2"),
    COLOR_FFFFFF("#ffffff"),
    COLOR_A9A9B0("#A9A9B0"),
    COLOR_A6EBEBF5("#A6EBEBF5")
}
