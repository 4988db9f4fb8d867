/*
 * Integer constants for layout resources; authorizeLayout is the one both activities set as
 * content.
 */
package com.bravovio.account;

public final class R$layout
{
    /**
     * Layout that must contain the toolbar and fragmentContainer views the activities look up.
     */
    public static int authorizeLayout = 2131558432;
    public static int layout_7f0d0170 = 2131558768;
    public static int layout_7f0d01b9 = 2131558841;
    public static int layout_7f0d01ba = 2131558842;
    public static int layout_7f0d01bf = 2131558847;
    public static int layout_7f0d02a7 = 2131559079;
    public static int layout_7f0d02a8 = 2131559080;
    public static int layout_7f0d02bf = 2131559104;
    public static int layout_7f0d02db = 2131559132;
    public static int layout_7f0d02df = 2131559136;
    public static int layout_7f0d02e1 = 2131559138;
    public static int layout_7f0d02e2 = 2131559139;
}
