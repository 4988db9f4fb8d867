/*
 * Five integer string-resource identifiers for the download helper package, each in a mutable
 * static field.
 */
package com.bravovio.comic.base.download.helper;

public final class R$string {

    public static int download_helper_string_1 = 2131951894;

    public static int download_helper_string_2 = 2131951895;

    public static int download_helper_string_3 = 2131951896;

    public static int download_helper_string_4 = 2131951897;

    public static int download_helper_string_5 = 2131951898;
}
