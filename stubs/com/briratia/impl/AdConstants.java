// Stand-in for the Batmobi ad SDK's constants (its package com.briratia): the error messages and
// creative sizes that the SDK's in-tree AdError and Ad read.
package com.briratia.impl;

public final class AdConstants {
    public static final String MSG_NO_NETWORK = "No network";
    public static final String MSG_NO_OFFERS = "No offers";
    public static final String MSG_NO_MATERIAL = "No material";
    public static final String MSG_NO_APPKEY = "No app key";
    public static final String MSG_ADDISPLAYSTYLE_REQUIRED = "Ad display style required";
    public static final String MSG_SERVER_ERROR = "Server error";
    public static final String MSG_ALL_ADS_CONSUMED = "All ads consumed";
    public static final String MSG_ILLEGAL_PLACEMENT_ID = "Illegal placement id";
    public static final String MSG_REQUEST_FREQUENTLY = "Requested too frequently";
    public static final String MSG_ALREADY_DISPLAYED = "Already displayed";
    public static final String CREATIVE_SIZE_320X200 = "320x200";
    public static final String CREATIVE_SIZE_480X800 = "480x800";
    public static final String CREATIVE_SIZE_640X100 = "640x100";
    public static final String CREATIVE_SIZE_1200X627 = "1200x627";
    public static final String DEFAULT_CALL_TO_ACTION = "Install";

    private AdConstants() {
    }
}
