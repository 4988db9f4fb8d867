// Stand-in for the Batmobi ad SDK's ad types (see EtapLib).
package com.briratia;

public enum EtapAdType {
    INTERSTITIAL_320X480(3);

    public enum Banner {
        BANNER_320X50(1), MEDIUM_300X250(7);

        private final int type;

        Banner(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private final int type;

    EtapAdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
