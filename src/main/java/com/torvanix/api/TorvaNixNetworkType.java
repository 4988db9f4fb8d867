/*
 * Turns a numeric network id into a lowercase name string through a single switch.
 */
package com.torvanix.api;

public class TorvaNixNetworkType
{

    /**
     * Returns a distinct name for each id from 1 to 22; -1 and every other id yield the string
     * "unknow", spelled exactly as the code has it.
     */
    public static String getNetworkName(int networkId)
    {
        String s = "unknow";
        // The -1 check only skips the switch; the result is the same as the default branch would
        // give.
        if(networkId != -1)
            switch(networkId)
            {
            // Although listed first, the default still catches only ids with no case below, since
            // case order does not change where a switch jumps.
            default:
                break;

            case 1:
                s = "facebook";
                break;

            case 14:
                s = "adcolony";
                break;

            case 6:
                s = "mintegral";
                break;

            case 15:
                s = "toutiao";
                break;

            case 13:
                s = "vungle";
                break;

            case 5:
                s = "applovin";
                break;

            case 8:
                s = "gdt";
                break;

            case 7:
                s = "mopub";
                break;

            case 2:
                s = "admob";
                break;

            case 4:
                s = "flurry";
                break;

            case 3:
                s = "inmobi";
                break;

            case 16:
                s = "uniplay";
                break;

            case 17:
                s = "oneway";
                break;

            case 10:
                s = "tapjoy";
                break;

            case 11:
                s = "ironsource";
                break;

            case 12:
                s = "unityads";
                break;

            case 9:
                s = "chartboost";
                break;

            case 18:
                s = "mobpower";
                break;

            case 19:
                s = "ksyun";
                break;

            case 20:
                s = "yeahmobi";
                break;

            case 21:
                s = "appnext";
                break;

            case 22:
                s = "baidu";
                break;
            }
        // A string is always returned, never null.
        return s;
    }

}
