/*
 * Tab text sizes, applied through TextView.textSize and so read as sp.
 */
package media.ake.showfun.main.widget

enum class TextSizeEnum(val textSize:Int) {
    SIZE_18(18),
    SIZE_16(16),
    SIZE_20(20),
    SIZE_14(14)
}
