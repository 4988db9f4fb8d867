/*
 * Holds three parallel four-entry tables, two of float ratios and one of dp sizes, exposed as
 * static fields to Java through @JvmStatic.
 */
package com.sysato.comic.fragment

abstract class ChannelMetrics {
    companion object {
        @JvmStatic
        val fadeRatios: FloatArray = floatArrayOf(
            0.087f, 0.067f,
            0.056999996f, 0.040999997f
        )
        @JvmStatic
        val scaleRatios: FloatArray = floatArrayOf(
            0.047f, 0.047f,
            0.055999998f, 0.058000002f
        )
        @JvmStatic
        val dpSizes: IntArray = intArrayOf(24, 24, 20, 20)
    }
}
