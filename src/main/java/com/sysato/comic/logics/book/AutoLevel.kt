/*
 * Three fixed auto levels, each pairing a level number, time and speed.
 */
package com.sysato.comic.logics.book

enum class AutoLevel(val level: Int, val time: Long, val speedPerPixel: Float) {

    LEVEL_1(1, 35000, 6000f),
    LEVEL_2(2, 25000, 4000f),
    LEVEL_3(3, 15000, 2000f)
}
