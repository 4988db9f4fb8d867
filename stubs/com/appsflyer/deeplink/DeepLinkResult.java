// Stand-in for AppsFlyer's deep-link result: FOUND with a link, else NOT_FOUND.
package com.appsflyer.deeplink;

public class DeepLinkResult {
    public enum Status { FOUND, NOT_FOUND, ERROR }

    private final DeepLink deepLink;

    public DeepLinkResult(DeepLink deepLink) {
        this.deepLink = deepLink;
    }

    public Status getStatus() {
        return deepLink != null ? Status.FOUND : Status.NOT_FOUND;
    }

    public DeepLink getDeepLink() {
        return deepLink;
    }
}
