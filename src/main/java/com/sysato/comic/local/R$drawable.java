/*
 * Holds a single non-final drawable resource id that callers read at run time.
 */
package com.sysato.comic.local;

public final class R$drawable {

    public static int firstDrawable = 2131232003;
}
