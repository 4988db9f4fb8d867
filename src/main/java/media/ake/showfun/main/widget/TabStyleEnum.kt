/*
 * Bundles the text size, color and bold flag for the default and selected tab states that
 * StyleCommonTabLayout and StyleSlidingTabLayout apply to their titles. In every entry the
 * selected size is the default size plus 2.
 */
package media.ake.showfun.main.widget

/**
 * 控件的样式枚举
 */
enum class TabStyleEnum(
    val defaultTextSize: TextSizeEnum,
    val selectedTextSize: TextSizeEnum,
    val defaultTextColor: TextColorEnum,
    val selectedTextColor: TextColorEnum,
    val defaultIsBold: Boolean,
    val selectedIsBold: Boolean
) {
    //普通的黑色样式
    STYLE_BLACK(
        defaultTextSize = TextSizeEnum.SIZE_16,
        selectedTextSize = TextSizeEnum.SIZE_18,
        defaultTextColor = TextColorEnum.COLOR_B2B2B2,
        selectedTextColor = TextColorEnum.COLOR_2D2D2D,
        defaultIsBold = false,
        selectedIsBold = true
    ),

    //普通的白色样式
    STYLE_WHITE(
        defaultTextSize = TextSizeEnum.SIZE_16,
        selectedTextSize = TextSizeEnum.SIZE_18,
        defaultTextColor = TextColorEnum.COLOR_B2B2B2,
        selectedTextColor = TextColorEnum.COLOR_FFFFFF,
        defaultIsBold = false,
        selectedIsBold = true
    ),
    /**
     * Larger text than the other styles: 18 unselected, 20 selected.
     */
    STYLE_COMMUNITY(
        defaultTextSize = TextSizeEnum.SIZE_18,
        selectedTextSize = TextSizeEnum.SIZE_20,
        defaultTextColor = TextColorEnum.COLOR_818181,
        selectedTextColor = TextColorEnum.COLOR_313131,
        defaultIsBold = false,
        selectedIsBold = true
    ),
    /**
     * Selected tabs here are not bold, so only size and color mark the selection.
     */
    STYLE_PERSON_CENTER(
        defaultTextSize = TextSizeEnum.SIZE_14,
        selectedTextSize = TextSizeEnum.SIZE_16,
        defaultTextColor = TextColorEnum.COLOR_A9A9B0,
        selectedTextColor = TextColorEnum.COLOR_313131,
        defaultIsBold = false,
        selectedIsBold = false
    ),
    /**
     * Same as STYLE_PERSON_CENTER except for the default color.
     */
    STYLE_PERSON_CENTER_FOLLOW(
        defaultTextSize = TextSizeEnum.SIZE_14,
        selectedTextSize = TextSizeEnum.SIZE_16,
        defaultTextColor = TextColorEnum.COLOR_818181,
        selectedTextColor = TextColorEnum.COLOR_313131,
        defaultIsBold = false,
        selectedIsBold = false
    ),
    /**
     * Its default color carries an alpha channel, so unselected titles are partly transparent.
     */
    STYLE_SHOW_FUN_MAIN(
        defaultTextSize = TextSizeEnum.SIZE_16,
        selectedTextSize = TextSizeEnum.SIZE_18,
        defaultTextColor = TextColorEnum.COLOR_A6EBEBF5,
        selectedTextColor = TextColorEnum.COLOR_FFFFFF,
        defaultIsBold = false,
        selectedIsBold = true
    )
}
