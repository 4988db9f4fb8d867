package com.sysato.comic.view

/**
 * Each style sets size, colour and weight for unselected and selected tabs. No style passes
 * defaultIsBold, so unselected text is never bold.
 */
enum class TabStyleEnum(
    val defaultTextSize:TextSizeEnum,
    val selectedTextSize:TextSizeEnum,
    val defaultTextColor:TextColorEnum,
    val selectedTextColor:TextColorEnum,
    val defaultIsBold:Boolean = false,
    val selectedIsBold: Boolean
    ) {
    STYLE_BLACK(TextSizeEnum.SIZE_16,TextSizeEnum.SIZE_18,TextColorEnum.COLOR_A8ABB9,TextColorEnum.COLOR_2D2D2D,selectedIsBold = true),
    STYLE_WHITE(TextSizeEnum.SIZE_16,TextSizeEnum.SIZE_18,TextColorEnum.COLOR_B2B2B2,TextColorEnum.COLOR_FFFFFF,selectedIsBold = true),
    /**
     * Only style with 14/16 sizes and non-bold selected text.
     */
    STYLE_PERSON_CENTER(TextSizeEnum.SIZE_14,TextSizeEnum.SIZE_16,TextColorEnum.COLOR_A9A9B0,TextColorEnum.COLOR_313131,selectedIsBold = false),
    STYLE_HOME_NORMAL(TextSizeEnum.SIZE_16,TextSizeEnum.SIZE_18,TextColorEnum.COLOR_CCFFFFFF,TextColorEnum.COLOR_FFFFFF,selectedIsBold = true),
    STYLE_HOME_DAYUPDATE(TextSizeEnum.SIZE_16,TextSizeEnum.SIZE_18,TextColorEnum.COLOR_A8ABB9,TextColorEnum.COLOR_2D2D2D,selectedIsBold = true);
}
