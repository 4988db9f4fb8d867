/*
 * Holds two style resource ids whose names carry their hex values.
 */
package com.sysato.comic.comment;

public final class R$style {
    public static int style_7f140137 = 2132017463;
    public static int style_7f140139 = 2132017465;
}
