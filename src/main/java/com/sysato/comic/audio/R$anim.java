/*
 * Holds one animation resource id as a mutable static int.
 */
package com.sysato.comic.audio;

public final class R$anim {
        public static int animResource = 0x7f010012;
    }
