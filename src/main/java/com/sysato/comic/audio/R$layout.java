/*
 * Holds one layout resource id as a mutable static int.
 */
package com.sysato.comic.audio;

public final class R$layout {
        public static int layoutResource = 0x7f0d00c5;
    }
