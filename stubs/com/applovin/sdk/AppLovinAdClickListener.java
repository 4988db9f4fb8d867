// Stand-in for an AppLovin SDK listener (see AppLovinSdk).
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
