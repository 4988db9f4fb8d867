// Stand-in for Facebook Audience Network: an ad object (see AudienceNetworkAds).
package com.facebook.ads;

public interface Ad {
    void destroy();
}
