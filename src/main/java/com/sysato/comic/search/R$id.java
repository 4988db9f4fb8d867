/*
 * Holds twenty-six public static int fields, named a through z, each set to a fixed integer
 * constant. None is final, so any code in the program can reassign them at run time. The constants
 * strictly increase from a to z.
 */
package com.sysato.comic.search;

public final class R$id {
    /**
     * a through g take seven consecutive values and r through w take six; elsewhere neighbouring
     * fields can jump by much larger gaps.
     */
    public static int a = 2131362535;
    public static int b = 2131362536;
    public static int c = 2131362537;
    public static int d = 2131362538;
    public static int e = 2131362539;
    public static int f = 2131362540;
    public static int g = 2131362541;
    public static int h = 2131362659;
    public static int i = 2131362893;
    public static int j = 2131363082;
    public static int k = 2131363083;
    public static int l = 2131363154;
    public static int m = 2131363171;
    public static int n = 2131363282;
    public static int o = 2131364082;
    public static int p = 2131364083;
    public static int q = 2131364086;
    public static int r = 2131364091;
    public static int s = 2131364092;
    public static int t = 2131364093;
    public static int u = 2131364094;
    public static int v = 2131364095;
    public static int w = 2131364096;
    public static int x = 2131364290;
    public static int y = 2131364532;
    public static int z = 2131364533;
}
