/*
 * One static int field, a, which is not declared final.
 */
package com.sysato.comic.mine;

public final class R$array {
    public static int a = 2130903041;
}
