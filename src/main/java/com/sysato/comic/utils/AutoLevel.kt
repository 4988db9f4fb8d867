/*
 * Three levels, each pairing a level number with speedPerPixel; higher levels hold smaller values.
 */
package com.sysato.comic.utils

enum class AutoLevel(val level: Int,val speedPerPixel: Float){
    LEVEL_1(1,3000f),
    LEVEL_2(2,2000f),
    LEVEL_3(3,1000f)
}
