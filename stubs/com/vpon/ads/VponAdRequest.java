// Stand-in for the Vpon ad SDK's ad request (no ad server is asked here).
package com.vpon.ads;

public class VponAdRequest {
    final boolean autoRefresh;

    VponAdRequest(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public static class Builder {
        private boolean autoRefresh;

        public Builder setAutoRefresh(boolean autoRefresh) {
            this.autoRefresh = autoRefresh;
            return this;
        }

        public VponAdRequest build() {
            return new VponAdRequest(autoRefresh);
        }
    }
}
