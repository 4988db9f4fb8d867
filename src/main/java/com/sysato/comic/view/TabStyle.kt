/*
 * Lists the tab text looks in use. Each constant pairs a TextSizeEnum and a TextColorEnum for the
 * unselected and the selected state, plus a bold flag for each state. In every style the selected
 * size name is 2 above the unselected one, for example SIZE_16 to SIZE_18.
 */
package com.sysato.comic.view

/**
 * Each style sets size, colour and weight for unselected and selected tabs. No style makes
 * unselected text bold.
 */
enum class TabStyle(
    val normalTextSize:TextSizeEnum,
    val selectedTextSize:TextSizeEnum,
    val normalTextColor:TextColorEnum,
    val selectedTextColor:TextColorEnum,
    val isNormalBold:Boolean = false,
    val isSelectedBold: Boolean
    ) {
    /**
     * isNormalBold has a default but comes before the required isSelectedBold, so every entry
     * passes isSelectedBold by name. STYLE_PERSON_CENTER is the one style whose selected text
     * stays regular, and STYLE_BLACK and STYLE_HOME_DAYUPDATE carry equal values.
     */
    STYLE_BLACK(TextSizeEnum.SIZE_16,TextSizeEnum.SIZE_18,TextColorEnum.COLOR_A8ABB9,TextColorEnum.COLOR_2D2D2D,isSelectedBold = true),
    STYLE_WHITE(TextSizeEnum.SIZE_16,TextSizeEnum.SIZE_18,TextColorEnum.COLOR_B2B2B2,TextColorEnum.COLOR_FFFFFF,isSelectedBold = true),
    STYLE_COMMUNITY(TextSizeEnum.SIZE_18,TextSizeEnum.SIZE_20,TextColorEnum.COLOR_818181,TextColorEnum.COLOR_313131,isSelectedBold = true),
    STYLE_PERSON_CENTER(TextSizeEnum.SIZE_14,TextSizeEnum.SIZE_16,TextColorEnum.COLOR_A9A9B0,TextColorEnum.COLOR_313131,isSelectedBold = false),
    STYLE_HOME_NORMAL(TextSizeEnum.SIZE_16,TextSizeEnum.SIZE_18,TextColorEnum.COLOR_CCFFFFFF,TextColorEnum.COLOR_FFFFFF,isSelectedBold = true),
    STYLE_HOME_DAYUPDATE(TextSizeEnum.SIZE_16,TextSizeEnum.SIZE_18,TextColorEnum.COLOR_A8ABB9,TextColorEnum.COLOR_2D2D2D,isSelectedBold = true);
}
