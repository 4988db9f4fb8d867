// Stand-in for a Pollfish SDK listener (see com.pollfish.main.PollFish).
package com.pollfish.interfaces;

public interface PollfishClosedListener {
    void onPollfishClosed();
}
