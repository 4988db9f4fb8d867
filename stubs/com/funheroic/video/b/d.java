// Stand-in for the MobPower SDK's close info of a rewarded video (com.funheroic.video.b.d, short names as its callers use them).
package com.funheroic.video.b;

public class d {
    /** The play status: 1 when the video played to its end, else 0. */
    public int a;
    /** Whether the viewer closed it. */
    public boolean b;
}
