// Stand-in for the Batmobi ad SDK's load request (see EtapLib).
package com.briratia;

import android.content.Context;

public class EtapBuild {
    final Context context;
    final String placementId;
    final int type;
    final IAdListener listener;

    private EtapBuild(Builder builder) {
        context = builder.context;
        placementId = builder.placementId;
        type = builder.type;
        listener = builder.listener;
    }

    public static class Builder {
        private final Context context;
        private final String placementId;
        private final int type;
        private final IAdListener listener;

        public Builder(Context context, String placementId, int type, IAdListener listener) {
            this.context = context;
            this.placementId = placementId;
            this.type = type;
            this.listener = listener;
        }

        public EtapBuild build() {
            return new EtapBuild(this);
        }
    }
}
