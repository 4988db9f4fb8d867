// Stand-in for the Ad2iction SDK's ad positioning in a list, under the short name its caller uses: a() starts one,
// a(position) fixes the row the ad takes.
package com.ad2iction.b;

public class s {
    int position = -1;

    public static s a() {
        return new s();
    }

    public s a(int position) {
        this.position = position;
        return this;
    }
}
