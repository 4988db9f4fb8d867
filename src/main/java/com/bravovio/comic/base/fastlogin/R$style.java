/*
 * Integer resource identifier of FastLoginStyle, held in one static field.
 */
package com.bravovio.comic.base.fastlogin;

public final class R$style {

    public static int FastLoginStyle = 2132017505;
}
