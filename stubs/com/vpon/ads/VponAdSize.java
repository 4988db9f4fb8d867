// Stand-in for the Vpon ad SDK's ad sizes.
package com.vpon.ads;

public class VponAdSize {
    public static final VponAdSize BANNER = new VponAdSize(320, 50);

    final int width;
    final int height;

    VponAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
