/*
 * Holds two string resource ids as mutable static ints.
 */
package com.sysato.comic.audio;

public final class R$string {
        public static int stringResourceA = 0x7f1300f6;
        public static int stringResourceB = 0x7f1300f7;
    }
