/*
 * Relays each order selection to the listener currently set on the wrapped ChannelListOrderView,
 * and does nothing while that listener is null.
 */
package com.sysato.comic.layouts

import java.util.ArrayList

class ChannelOrderListenerForwarder(private val view: ChannelListOrderView) : ChannelListOrderView.OnOrderSelectedListener {

    override fun onOrderSelected(tabPosition: Int, contentPosition: Int, selectedOrders: ArrayList<Int>) {
        view.orderSelectedListener?.onOrderSelected(tabPosition, contentPosition, selectedOrders)
    }
}
