// Stand-in for the mediation SDK's init settings: the app key and the ad types to preload.
package com.mitavio.sdk;

import java.util.Arrays;
import java.util.List;

public final class InitConfiguration {
    final String appKey;
    private final List<OmAds.AD_TYPE> preloadTypes;

    private InitConfiguration(String appKey, List<OmAds.AD_TYPE> preloadTypes) {
        this.appKey = appKey;
        this.preloadTypes = preloadTypes;
    }

    public boolean preloads(OmAds.AD_TYPE type) {
        return preloadTypes.contains(type);
    }

    public static final class Builder {
        private String appKey;
        private List<OmAds.AD_TYPE> preloadTypes = List.of();

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder preloadAdTypes(OmAds.AD_TYPE... types) {
            preloadTypes = Arrays.asList(types);
            return this;
        }

        public InitConfiguration build() {
            return new InitConfiguration(appKey, preloadTypes);
        }
    }
}
