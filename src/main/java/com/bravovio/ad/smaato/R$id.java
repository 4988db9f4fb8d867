package com.bravovio.ad.smaato;

/**
 * Holds integer view identifiers as mutable static fields with fixed values set when the class
 * loads.
 */
public final class R$id {
    public static int adFrame = 2131363611;
    public static int bannerAd = 2131363612;
    public static int interstitialAd = 2131363613;
    public static int splashAd = 2131363614;
    public static int splashIdOne = 2131363616;
    public static int splashIdTwo = 2131364048;
}
