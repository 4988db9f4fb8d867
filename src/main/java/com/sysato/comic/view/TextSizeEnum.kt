/*
 * Four float text sizes, declared out of numeric order.
 */
package com.sysato.comic.view

enum class TextSizeEnum(val size: Float) {
    SIZE_18(18f),
    SIZE_16(16f),
    SIZE_20(20f),
    SIZE_14(14f);
}
