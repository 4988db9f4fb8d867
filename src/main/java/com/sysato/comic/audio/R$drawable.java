/*
 * Holds two drawable resource ids as mutable static ints.
 */
package com.sysato.comic.audio;

public final class R$drawable {
        public static int drawableResourceA = 0x7f0801c7;
        public static int drawableResourceB = 0x7f0801c8;
    }
