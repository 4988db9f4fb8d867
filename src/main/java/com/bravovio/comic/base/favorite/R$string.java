/*
 * Three public static int fields holding string resource identifiers, each reassignable at run
 * time.
 */
package com.bravovio.comic.base.favorite;

public final class R$string {
    public static int stringRef1 = 2131952608;
    public static int stringRef2 = 2131952609;
    public static int stringRef3 = 2131952610;
}
