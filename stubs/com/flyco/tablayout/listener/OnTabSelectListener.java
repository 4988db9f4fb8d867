// Stand-in for FlycoTabLayout's tab listener (the library isn't served).
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
