package com.sysato.tv.phonepaysdk.config;

/**
 * The SDK's settings that its requests and pay pages read. PhonePaySdk fills them: the app's own
 * key and name, and for a scanned TV code the reader's token, the device and the code.
 */
public class AppConfig {
    public static String appKey;
    public static String gameCenterAppKey;
    public static String appName;
    public static String accessToken;
    public static String referrer;
    public static String searchCode;
    public static String callbackUrl;
}
