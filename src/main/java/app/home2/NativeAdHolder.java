/*
 * Wraps a NativeAdLoader so that it can sit in a list as an item.
 */
package app.home2;

import com.bravovio.ad.NativeAdLoader;

public class NativeAdHolder {
    NativeAdLoader ad;

    public NativeAdHolder(NativeAdLoader ad) {
        this.ad = ad;
    }
}
