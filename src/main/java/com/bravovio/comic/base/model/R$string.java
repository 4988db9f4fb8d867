/*
 * Three string resource identifiers, stored as non-final static ints that any code may reassign.
 */
package com.bravovio.comic.base.model;

public final class R$string {
    public static int stringRef1 = 2131951902;
    public static int stringRef2 = 2131951903;
    public static int stringRef3 = 2131951904;
}
